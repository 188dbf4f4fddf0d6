/*
 * A small replacement of com.hintdesk.core.util.StringUtil, which no registry serves. Only the
 * member the app calls.
 */
package com.hintdesk.core.util;

public class StringUtil {

	/** True for null, the empty string and a string of white space only. */
	public static boolean isNullOrWhitespace(String s) {
		return s == null || s.trim().length() == 0;
	}
}
