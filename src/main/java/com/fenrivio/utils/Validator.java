package com.fenrivio.utils;

import android.util.Patterns;

/**
 * Field checks of the sign-in, sign-up and forgot-password forms
 */
public class Validator {

	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * True when the text is longer than length, so isLengthValid(password, 5) asks for at least 6
	 * characters
	 */
	public static boolean isLengthValid(String text, int length) {
		return text.length() > length;
	}
}
