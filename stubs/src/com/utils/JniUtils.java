package com.utils;

/**
 * A stand-in for the maker's native key library (loaded through JNI), which is not here.
 * It makes up no key: every request goes out with an empty "e".
 */
public class JniUtils {
	public static String getkey() {
		return "";
	}
}
