/*
 * A plain stand-in for the Facebook sign-in service (com.facebook), which cannot be reached here.
 * A sign-in answers the registered callback at once: onSuccess for the current access token that
 * a run or test set (AccessToken.setCurrentAccessToken), onCancel when none is set, onError before
 * FacebookSdk.sdkInitialize.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {

	private static LoginManager sInstance = null;

	private FacebookCallback<LoginResult> mCallback = null;

	public static synchronized LoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		mCallback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		if (mCallback == null) {
			return;
		}
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (!FacebookSdk.isInitialized()) {
			mCallback.onError(new FacebookException("The SDK has not been initialized"));
		} else if (token != null) {
			mCallback.onSuccess(new LoginResult(token));
		} else {
			mCallback.onCancel();
		}
	}
}
