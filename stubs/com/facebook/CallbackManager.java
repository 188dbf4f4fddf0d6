/*
 * A plain stand-in for the Facebook sign-in service (com.facebook), which cannot be reached here.
 * The stand-in opens no sign-in screen, so no activity result is ever its own.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	/** Returns whether the result belonged to a sign-in; with this stand-in never. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
