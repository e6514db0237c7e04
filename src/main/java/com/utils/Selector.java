/*
 * Declares only a constructor, which takes a Context and does nothing with it.
 */
package com.utils;

import android.content.Context;

public class Selector {
	public Selector(Context context) {
	}
}
