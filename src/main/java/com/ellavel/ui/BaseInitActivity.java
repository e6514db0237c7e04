/*
 * Full-screen start screen that loads settings and the database, stores the screen size and asks
 * for a location. A worker thread then either registers a new user or waits four seconds, and
 * signals the main-thread handler. On success the handler builds the shared URL suffix, starts the
 * statistics service and opens the main activity, and on failure it closes with a network error
 * toast.
 */
package com.ellavel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.AppTimeStatisticsService;
import com.ellavel.dao.ClientInfo;
import com.utils.FinalVariable;
import com.utils.GpsUtils;
import com.utils.JniUtils;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.net.URLEncoder;

public class BaseInitActivity extends FragmentActivity {
	/**
	 * Created on the main thread, so the worker's messages are handled there: 4 closes the screen
	 * with a toast, any other value opens the main activity.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				finish();
				Utils.showToast(R.string.network_error);
			} else {
				begin_StartActivity();
			}

		};
	};

	/**
	 * 网络加载前要加载的
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// Window features are requested before super.onCreate and before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		PerfHelper.getPerferences(getApplicationContext());
		DBHelper.getDBHelper();
		PerfHelper.setInfo(PerfHelper.phone_w, getResources()
				.getDisplayMetrics().widthPixels);
		PerfHelper.setInfo(PerfHelper.phone_h, getResources()
				.getDisplayMetrics().heightPixels);
		GpsUtils.getLocation();
		initDataUserInfo();
	}

	public void begin_StartActivity() {
		// Builds the shared query suffix; the device model is URL-encoded, so a model name with a
		// space gets a plus sign in its place.
		ShareApplication.mainurl = "&uid="+PerfHelper.getStringData("set_user") + "&e=" + JniUtils.getkey()+
				"&platform=a&pid=" +FinalVariable.pid+"&mobile="+URLEncoder.encode(android.os.Build.MODEL);
		startService(new Intent(BaseInitActivity.this,
				AppTimeStatisticsService.class));
		Intent intent = new Intent();
		// The target activity's class name comes from a string resource; finish drops this screen
		// from the back stack.
		intent.setClassName(this, getResources().getString(R.string.push_main));
		startActivity(intent);
		overridePendingTransition(R.anim.init_in, R.anim.init_out);
		finish();
	}

	public void initparts() throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		db.initparts();
	}

	public void initNetPart() {

	}

	public void initDataUserInfo() {
		new Thread(new Runnable() {
			public void run() {
				// An empty stored user means first run: register, set up parts and defaults, then
				// send 1; any failure sends 4 and returns, skipping initNetPart.
				if ("".equals(PerfHelper.getStringData("set_user"))) {
					try {
						ClientInfo.sendClient_UserInfo(
								FinalVariable.pid,BaseInitActivity.this);
						initparts();
						// 设置一些默认选项
						PerfHelper.setInfo("push_switcher", true);
						PerfHelper.setInfo("set_text", "m");
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						handler.sendEmptyMessage(4);
						e.printStackTrace();
						return;
					}
				} else {
					try {
						Thread.sleep(4000);
						handler.sendEmptyMessage(1);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				initNetPart();
			}
		}).start();
	}
}
