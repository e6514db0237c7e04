/*
 * Base settings screen that shows a table of rows in a list through SetListAdapter and refreshes
 * the list each time the screen resumes.
 */
package com.ellavel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.ellavel.R;
import com.ellavel.setting.SetListAdapter;
import com.utils.cache.PerfHelper;

/**
 * 设置界面
 */
public class AbsSettingActivity extends Activity {

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.set_main_activity);
			PerfHelper.getPerferences(this);
			// initdata runs before findview, so a subclass must fill data there for the adapter to
			// receive it.
			initdata();
			findview();
			addListener();
		}
		public void initdata(){
			
		}
		private void addListener() {
		}

		public ListView listView = null;
		public Object[][] data = null;
		public SetListAdapter adapter = null;

		public void findview() {
			listView = (ListView) findViewById(R.id.set_main_ListView);
			adapter = new SetListAdapter(this, data, listView);
			listView.setAdapter(adapter);

		}


		@Override
		protected void onResume() {
			// data must be set by now, since its length is read here; an empty array just
			// refreshes the adapter.
			for (int i = 0; i < data.length; i++) {
				try {
					Integer.parseInt(data[i][0].toString());
				} catch (Exception e) {
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			super.onResume();
		}

}
