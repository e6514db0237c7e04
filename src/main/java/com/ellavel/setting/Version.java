/*
 * Shows an about screen with the stored user id, a fixed app marker, a contact address and the
 * application's version name, and the back view finishes it. showTime toasts the stored reminder
 * time, cutting the clock part out of the value that AbsHomeActivity saves.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

public class Version extends Activity implements View.OnClickListener {
	TextView t_version, t_uid, t_aid, t_mail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_version);
		t_uid = (TextView) findViewById(R.id.version_uid);
		t_uid.setText("UID: " + PerfHelper.getStringData("set_user"));
		t_aid = (TextView) findViewById(R.id.version_aid);
		t_aid.setText("A M: " + 1 + ".0.0");
		t_mail = (TextView) findViewById(R.id.version_email);
		t_mail.setText("E-MAIL: " + "contact@mail.example");

		t_version = (TextView) findViewById(R.id.version_code);
		t_version.setText("版本号: "
				+ ShareApplication.shaer.getVersionName());
		
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	public void showTime(View v) {
		String time = PerfHelper.getStringData("set_notification_time");
		if (null != time && !"".equals(time)) {
			// The value must be space-separated with a second part of at least five characters: "x
			// 08:30:00" splits to "08:30:00" and shows "08:30"; a value without a space throws
			// ArrayIndexOutOfBoundsException.
			Utils.showToast("提醒时间：" + time.split(" ")[1].substring(0, 5));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
		
	}
}
