/*
 * Reuses the Version screen and, after calling the inherited onCreate, overwrites two of its text
 * views with fixed strings.
 */
package com.rennetor.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rennetor.R;
import com.ellavel.setting.Version;

public class SettingVersion extends Version implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView)findViewById(R.id.version_aid)).setText("AM: 1.0.0");
		((TextView)findViewById(R.id.version_email)).setText("admin@app.example");
	}
}
