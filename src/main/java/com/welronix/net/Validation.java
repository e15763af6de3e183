package com.welronix.net;

import android.util.Patterns;

/**
 * Checks on text typed into the feedback, newsletter and Twitter dialogs.
 */
public class Validation {
	/** True when s holds more than white space. */
	public static boolean checkString(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static boolean checkEmail(String s) {
		return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}
}
