/*
 * A plain stand-in for the Facebook sign-in service (com.facebook), which cannot be reached here.
 * The signed-in user's token; a run or test sets the current one (setCurrentAccessToken) in place
 * of a sign-in with the service.
 */
package com.facebook;

public final class AccessToken {

	private static AccessToken sCurrent = null;

	private final String mUserId;

	public AccessToken(String userId) {
		mUserId = userId;
	}

	public String getUserId() {
		return mUserId;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		sCurrent = accessToken;
	}
}
