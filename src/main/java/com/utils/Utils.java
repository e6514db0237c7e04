/*
 * Groups UI helpers that post toasts and a single progress dialog through the main-thread handler
 * h, plus checks for connectivity and API level. h must be set before showToast or
 * dismissProcessDialog is called. All dialog state lives in the static pd.
 */
package com.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.ellavel.app.ShareApplication;

public class Utils {
	/**
	 * 主线程的Handler，在ShareApplication.onCreate中创建
	 */
	public static Handler h;
	/**
	 * The one dialog shown now, or null. showProcessDialog replaces it and dismissProcessDialog
	 * clears it.
	 */
	private static ProgressDialog pd;

	public static void showToast(int id) {
		showToast(ShareApplication.shaer.getString(id));
	}

	/**
	 * 可在任何线程调用，经h在主线程显示
	 */
	public static void showToast(final String text) {
		h.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ShareApplication.shaer, text, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network (null info) counts as unavailable, the same as a network that is not
		// connected.
		return info != null && info.isConnected();
	}

	public static void showProcessDialog(Context context, int id) {
		showProcessDialog(context, context.getString(id));
	}

	/**
	 * 同时只有一个进度框，新的替换旧的
	 */
	public static void showProcessDialog(Context context, String msg) {
		// Unlike dismissProcessDialog, this does not post through h, so it runs on the calling
		// thread.
		if (pd != null)
			pd.dismiss();
		pd = ProgressDialog.show(context, null, msg);
	}

	/**
	 * 可在任何线程调用；没有进度框时什么也不做
	 */
	public static void dismissProcessDialog() {
		h.post(new Runnable() {
			@Override
			public void run() {
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
			}
		});
	}

	public static boolean hasActionBar() {
		// HONEYCOMB is API level 11, so older devices get false.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
