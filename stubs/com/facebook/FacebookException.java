/*
 * A plain stand-in for the Facebook sign-in service (com.facebook), which cannot be reached here.
 * A failed sign-in.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
