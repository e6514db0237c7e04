/*
 * Shows the help pictures in a horizontally swiping Gallery, with pics feeding a small inline
 * adapter, and closes on the return button.
 */
package com.rennetor.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.rennetor.R;

/**
 * 帮助：左右滑动看几张说明图片。
 */
public class HelpActivity extends Activity {
	/**
	 * The gallery shows these images in this order, so reordering or adding entries changes the
	 * help pages directly.
	 */
	private static final int[] pics = { R.drawable.h_12, R.drawable.h_2, R.drawable.h_3, R.drawable.h_4, R.drawable.h_5 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_help);
		Gallery gallery = (Gallery) findViewById(R.id.help_gallery);
		gallery.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return pics.length;
			}

			@Override
			public Object getItem(int position) {
				// Returns the drawable resource id, boxed as an Integer.
				return pics[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new item view is inflated on every call and convertView is ignored. That is
				// simple and fine for five pages, but it does not recycle views.
				View view = LayoutInflater.from(HelpActivity.this).inflate(R.layout.help_item, parent, false);
				((ImageView) view.findViewById(R.id.help_image)).setImageResource(pics[position]);
				return view;
			}
		});
		// Finishing returns to the settings screen that started this one.
		findViewById(R.id.help_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
