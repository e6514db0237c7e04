/*
 * Reads and writes the app's settings in one private preferences file. Typed setters commit
 * synchronously, and getters fall back to defaults. The context remembered by
 * getPerferences(Context) is used only when ShareApplication.shaer is null.
 */
package com.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellavel.app.ShareApplication;

/**
 * 用SharedPreferences保存设置；未设置时取""、0、false
 */
public class PerfHelper {
	public static final String phone_w = "phone_w";
	public static final String phone_h = "phone_h";
	private static final String NAME = "ellavel";
	private static Context context;

	public static SharedPreferences getPerferences(Context c) {
		// Stores the application context, so the static field never holds an activity.
		context = c.getApplicationContext();
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 在工作线程和静态初始化中也可用：先用ShareApplication.shaer
	 */
	private static SharedPreferences getPerferences() {
		// Throws NullPointerException if neither shaer nor a remembered context exists, so one of
		// them must be set first.
		return (ShareApplication.shaer != null ? ShareApplication.shaer
				: context).getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void setInfo(String key, String value) {
		// commit writes to disk before returning. Its success flag is ignored.
		getPerferences().edit().putString(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		getPerferences().edit().putBoolean(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		getPerferences().edit().putInt(key, value).commit();
	}

	public static String getStringData(String key) {
		return getPerferences().getString(key, "");
	}

	public static boolean getBooleanData(String key) {
		return getPerferences().getBoolean(key, false);
	}

	public static int getIntData(String key) {
		return getPerferences().getInt(key, 0);
	}
}
