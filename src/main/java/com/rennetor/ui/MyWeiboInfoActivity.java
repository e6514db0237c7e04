/*
 * Reformats a weibo post's creation time as "yyyy-MM-dd  HH:mm " and shows it in wb_time after the
 * base init runs.
 */
package com.rennetor.ui;

import com.ellavel.weibo.WeiboInfoActivity;

import java.text.SimpleDateFormat;

public class MyWeiboInfoActivity extends WeiboInfoActivity {
	
	@Override
	public void init() {
		super.init();
		df = new SimpleDateFormat("yyyy-MM-dd  HH:mm ");
		time = df.format(weiboinfo.getCreated_at());
		wb_time.setText(time);
	}

}
