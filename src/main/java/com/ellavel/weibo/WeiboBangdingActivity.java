/*
 * Runs an in-app web flow that links a social account such as sina, qq, renren or kaixin, chosen
 * by the "sname" extra, and records the result in the local database. onCreate sets up the views,
 * installs a WebViewClient that watches page starts for the special cancel and bind addresses,
 * then clears cookies on a worker thread and loads the start URL on the UI thread. A toggle
 * decides whether each page start also sends a recommendation request through WeiboDao. Results
 * from WeiboDao return to the handler, which stores profile data or resets the binding and then
 * closes the screen.
 */
package com.ellavel.weibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboBangdingActivity extends Activity {

	private WebView webView;
	private String bdurl = "";
	private String sname = "";
	private DBHelper db = DBHelper.getDBHelper();
	private JSONObject jo;
	private ImageView tuijian_switch_imageview;
	private View tuijian_view;
	private boolean tuijian_switch = true;
	private View loading;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_bangding);
		bdurl = getIntent().getStringExtra("m_mainurl");
		// The "sname" extra must be present, since findView and the WebViewClient call equals on
		// it.
		sname = getIntent().getStringExtra("sname");
		if ("renren".equals(sname)) {
			((TextView) findViewById(R.id.wb_tuijian_title)).setText("推荐此应用到我的人人");
		}
		// findView must run before addListener, which uses the switch image that findView looks
		// up.
		findView();
		addListener();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				if (handler != null)
					handler.cancel(); // Refuse pages with invalid SSL certificates
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (url.startsWith("http://weibo_bind_canceled")) {
					WeiboBangdingActivity.this.finish();
				} else {
					// While the switch is on, a recommendation request goes out on every page
					// start other than the cancel address, not just once.
					if (tuijian_switch) {
						try {
							WeiboDao.weibo_tuijian(sname, "1",
									ShareApplication.shaer.getVersionName(), handler);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (url.startsWith("http://weibo_binded/")) {
						db.up_webo(sname, "true", url.substring(url.lastIndexOf("=") + 1));
						webView.clearCache(true);
						webView.clearHistory();
						webView.loadUrl("file:///android_asset/bangdingsuccess.html");
						// Only sina and qq fetch a profile before closing; the handler finishes
						// the screen once that reply arrives, while other services show the toast
						// and finish here.
						if (!sname.equals("sina") && !sname.equals("qq")) {
							Utils.showToast(R.string.account_binding_success);
							WeiboBangdingActivity.this.finish();
						} else {
							try {
								WeiboDao.weibo_get_userinfo(sname,
										url.substring(url.lastIndexOf("=") + 1), handler);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The spinner is shown on link navigation and hidden again in onPageFinished;
				// returning the default result lets the WebView load the link itself.
				loading.setVisibility(View.VISIBLE);
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		
		new Thread(){
			@Override
			public void run() {
				CookieManager cm = CookieManager.getInstance();  
				// Clearing cookies first means the provider pages open without any session stored
				// from an earlier sign-in.
				cm.removeAllCookie();  
				Log.e("测试：",bdurl + "&date=" +new Date()+ ShareApplication.mainurl);
				// The start URL gets "&date=" plus the Date's text form, then
				// ShareApplication.mainurl, so bdurl is expected to already carry a query string.
				final String url = bdurl + "&date=" +new Date()+ ShareApplication.mainurl;
				// The web view is loaded on the UI thread, the only one it takes calls from.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(url);
					}
				});
			}
		}.start();
	}

	public void findView() {
		webView = (WebView) findViewById(R.id.wb_bangding_webview);
		tuijian_switch_imageview = (ImageView) findViewById(R.id.wb_tuijian_switch);
		if (tuijian_switch) {
			tuijian_switch_imageview.setBackgroundResource(R.drawable.wb_tuijian_open);
		} else {
			tuijian_switch_imageview.setBackgroundResource(R.drawable.wb_tuijian_close);
		}
		tuijian_view = findViewById(R.id.wb_tuijian);
		loading = findViewById(R.id.loading);
		// The spinner starts visible, so it covers the first load until onPageFinished hides it.
		loading.setVisibility(View.VISIBLE);
		TextView tvModuleName = (TextView) findViewById(R.id.wb_bangding_titletext);//模块的名字
		if (sname.equals("sina")) {
			tvModuleName.setText(getResources().getString(R.string.weibo_bd_sina));
		} else if (sname.equals("qq")) {
			tvModuleName.setText(getResources().getString(R.string.weibo_bd_qq));
		} else if (sname.equals("renren")) {
			tvModuleName.setText(getResources().getString(R.string.weibo_bd_renren));
		} else if (sname.equals("kaixin")) {
			tvModuleName.setText(getResources().getString(R.string.weibo_bd_kaixin));
		}else if (sname.equals("sinazhuc")) {
			tvModuleName.setText(getResources().getString(R.string.weibo_sina_zc_b));
			tuijian_view.setVisibility(View.GONE);
			tuijian_switch=false;
		}

		ImageView btnBack = (ImageView) findViewById(R.id.wb_bangding_fanhui);//左上部返回
		btnBack.setOnClickListener(new View.OnClickListener() {// 返回键的点击事件

					@Override
					public void onClick(View v) {
						WeiboBangdingActivity.this.finish();
					}
				});

	}

	public void addListener() {
		tuijian_switch_imageview.setOnClickListener(new View.OnClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						if (tuijian_switch) {
							tuijian_switch_imageview
									.setBackgroundResource(R.drawable.wb_tuijian_close);
							tuijian_switch = false;
						} else {
							tuijian_switch_imageview
									.setBackgroundResource(R.drawable.wb_tuijian_open);
							tuijian_switch = true;
						}
					}
				});

	}

	/**
	 * Back always closes the screen instead of stepping back through WebView history.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			WeiboBangdingActivity.this.finish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * Created during construction on the main thread, so WeiboDao replies are handled there and
	 * may touch views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WeiboDao.vb_get_userinfor:// 获取用户成功
				jo = (JSONObject) msg.obj;
				Log.e("测试1：", "" + jo);
				try {
					// A missing "name" or "profile_image_url" key throws JSONException, which
					// skips the saves, but the toast and finish below still run.
					String username = jo.getString("name");
					String img = jo.getString("profile_image_url");
					PerfHelper.setInfo(sname + "_img", img);
					db.up_webouserinfo(sname, username);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Utils.showToast("绑定成功");
				finish();
				break;
			case WeiboDao.vb_error:// 绑定失败
				String str = String.valueOf(msg.obj);
				// msg.obj is expected as "service,message", e.g. "qq,timeout" resets qq and shows
				// "timeout,绑定失败"; this parsed name, not the activity's field, picks the rows to
				// reset.
				String sname = str.substring(0, str.indexOf(","));
				db.up_webo(sname, "false", "null");
				if (sname.equals("sina")) {
					db.up_webouserinfo("sina", " ");
				} else if (sname.equals("qq")) {
					db.up_webouserinfo("qq", " ");
				} else if (sname.equals("renren")) {
					db.up_webouserinfo("renren", " ");
				} else if (sname.equals("163")) {
					db.up_webouserinfo("163", " ");
				} else if (sname.equals("sohu")) {
					db.up_webouserinfo("sohu", " ");
				} else if (sname.equals("kaixin")) {
					db.up_webouserinfo("kaixin", " ");
				}
				// Everything after the first comma becomes the text shown to the user.
				Utils.showToast(str.substring(str.indexOf(",") + 1) + ",绑定失败");
				finish();
				break;
			}
		}
	};

}
