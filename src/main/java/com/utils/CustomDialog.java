/*
 * Builds and shows a dialog around a given view in one call. Tapping the content dismisses it, and
 * the dialog is returned already showing.
 */
package com.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class CustomDialog {
	/**
	 * 以view为内容、style为样式显示对话框，点击内容关闭
	 */
	public static Dialog getDialog(Activity activity, View view, int style) {
		final Dialog dialog = new Dialog(activity, style);
		dialog.setContentView(view);
		// The listener is set on the view itself, so clicks consumed by its children do not close
		// the dialog.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}
}
