package com.utils;

/**
 * A stand-in for the location SDK that this class wraps, which is not here.
 * The caller does not use the result; this asks for no location.
 */
public class GpsUtils {
	public static void getLocation() {
	}
}
