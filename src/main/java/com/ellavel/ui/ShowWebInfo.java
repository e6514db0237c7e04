/*
 * Opens the page named by the "url" extra in a full-screen WebView with JavaScript on, and closes
 * the screen when the return button is pressed.
 */
package com.ellavel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellavel.R;

/**
 * 在WebView里打开extra "url"的网页。
 */
public class ShowWebInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showwebinfo);
		WebView webview = (WebView) findViewById(R.id.webview);
		// Without JavaScript enabled, pages that build their content by script would show blank.
		webview.getSettings().setJavaScriptEnabled(true);
		// 网页里的链接仍在这里打开
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
		// Finishing returns to the screen that opened this page, whatever page the WebView has
		// reached.
		findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
