/*
 * Pairs a url string with a Drawable.
 */
package com.ellavel.entity;

import android.graphics.drawable.Drawable;

public class DataTransport {
	public String url;
	public Drawable bit;
}
