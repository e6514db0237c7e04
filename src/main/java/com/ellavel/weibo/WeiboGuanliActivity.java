/*
 * Shows the weibo account list and a loading overlay that WeiboGaunliAdapter drives through hand
 * with loading_yes and loading_no. The adapter is built in findview during onCreate, so it exists
 * by onResume. onResume reloads the rows from the database each time the screen comes back, for
 * example after binding in WeiboBangdingActivity.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellavel.R;
import com.utils.cache.PerfHelper;

public class WeiboGuanliActivity extends Activity {
	/**
	 * Message codes the adapter sends to hand: 1 shows the overlay and 2 hides it.
	 */
	public final static int loading_yes = 1;
	public final static int loading_no = 2;
	public ListView listView;
	public View psloading;
	public WeiboGaunliAdapter adapter;
	public ImageView back;
	public String  uid;
	
	public Handler hand = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case loading_yes:
				psloading.setVisibility(View.VISIBLE);
				break;
			case loading_no:
				psloading.setVisibility(View.GONE);
				
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_weiboguanli);
		findview();

	}

	public void findview() {
		setTitle();
		listView = (ListView) findViewById(R.id.weiboguanli_list);
		psloading = findViewById(R.id.vb_guanli_loading);
		uid = PerfHelper.getStringData("set_user");
		adapter = new WeiboGaunliAdapter(WeiboGuanliActivity.this, hand);
		back = (ImageView) findViewById(R.id.common_title_left_btn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		listView.setAdapter(adapter);
		// An empty listener makes the overlay take taps, so rows cannot be pressed during a
		// request.
		psloading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	public void setTitle() {
		ImageView btnBack = (ImageView) findViewById(R.id.common_title_left_btn);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.gengxing();
	}

}
