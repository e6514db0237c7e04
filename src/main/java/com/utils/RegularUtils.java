/*
 * Checks email strings against one precompiled, immutable Pattern that every call reuses.
 */
package com.utils;

import java.util.regex.Pattern;

public class RegularUtils {
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * 邮箱格式是否正确
	 */
	public static boolean getEmail(String email) {
		// matches() requires the whole string to fit the pattern, and a null email throws
		// NullPointerException.
		return EMAIL.matcher(email).matches();
	}
}
