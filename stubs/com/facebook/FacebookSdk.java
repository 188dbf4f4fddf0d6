/*
 * A plain stand-in for the Facebook sign-in service (com.facebook), which cannot be reached here.
 * Only the members the app calls; a sign-in before sdkInitialize fails.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static Context sApplicationContext = null;

	public static synchronized void sdkInitialize(Context applicationContext) {
		sApplicationContext = applicationContext;
	}

	public static synchronized boolean isInitialized() {
		return sApplicationContext != null;
	}
}
