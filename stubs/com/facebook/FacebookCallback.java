/*
 * A plain stand-in for the Facebook sign-in service (com.facebook), which cannot be reached here.
 * Receives the outcome of a sign-in.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
