/*
 * Shows a remote recommendation page in a WebView and hands each link the page opens to an
 * external viewer through an ACTION_VIEW intent. onCreate wires the back button and views, then
 * showAppDetails installs a WebViewClient. From a worker thread it clears cookies and posts the
 * page load back to the UI thread. A load error swaps in a local error page and turns the loading
 * text into a retry control, whose click runs showAppDetails again.
 */
package com.rennetor.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennetor.R;
import com.ellavel.app.ShareApplication;
import com.utils.Urls;
import com.utils.Utils;

/**应用推荐
 */
public class AppRecommendList extends Activity {
	private Activity context;
	private WebView webView = null;
	/**
	 * Base request URL; ShareApplication.mainurl is appended to it at load time.
	 */
	public static final String app_url = Urls.main + "/api_v2.php?action=more_app";
	private View loading;
	private TextView reload;
	private ProgressBar processbar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_app_recommend);
		context = this;
		setTitle();
		findView();
	}

	private void setTitle() {
		ImageView btnBack = (ImageView)findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}});
	}

	/**
	 * 初始化控件
	 */
	public void findView() {
		webView = (WebView) findViewById(R.id.app_webview);
		loading = findViewById(R.id.loading);
		reload = (TextView) findViewById(R.id.loading_text);
		processbar = (ProgressBar) findViewById(R.id.processbar);
		reload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Retry is disabled while a load runs and only onReceivedError makes it clickable
				// again, so taps during a load are ignored.
				reload.setClickable(false);
				processbar.setVisibility(View.VISIBLE);
				reload.setText(context.getResources().getString(R.string.loading));
				showAppDetails();	
			}});
		showAppDetails();
	}

	/**
	 * 获取数据并跟新UI
	 */
	public void showAppDetails() {
		loading.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true); 
		// Each call installs a fresh client, replacing the one from an earlier attempt.
		webView.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// Returning true keeps the WebView from loading the link itself; if starting
					// the viewer throws, a toast is shown and the default result is returned
					// instead.
					Intent openUrl = new Intent(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					openUrl.setData(content_url);
					AppRecommendList.this.startActivity(openUrl);
				} catch (Exception e) {
					Utils.showToast("打开失败：请确认是否已安装浏览器！");
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// The loading overlay is hidden for every finished page, the local error page
				// included.
				loading.setVisibility(View.GONE);
				if("file:///android_asset/errorzh.html".equals(url)){
					return;
				}
				super.onPageFinished(view, url);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
    				String description, String failingUrl) {
				// Shows the bundled error page, hides the spinner and resets the loading text to a
				// retry label.
				webView.loadUrl("file:///android_asset/errorzh.html");
				reload.setClickable(true);
				processbar.setVisibility(View.GONE);
				reload.setText(context.getResources().getString(R.string.loadAgain));
    			super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		new Thread(){
			public void run() {
				CookieManager cm = CookieManager.getInstance();
				cm.removeAllCookie();
				// The web view is only called on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						webView.loadUrl(app_url+ShareApplication.mainurl);
					}
				});
			};
		}.start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
