/*
 * Renders each settings row from one Object[] of datas, whose columns are read as: [0] an icon
 * resource id (0 hides the icon, 3 marks the push-switch row), [1] the title, [2] "0" to hide the
 * right-hand text, [3] the String "1" to show the arrow, [4] the click action, and [5] a
 * background resource id. getView builds the row and wires a click either to an in-place push
 * toggle or to addListener. addListener then shows a cache-clearing dialog, does nothing, or
 * starts an activity. The isClose field holds the push state between binding and clicks.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.utils.FileUtils;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;

public class SetListAdapter extends BaseAdapter {
	public Activity ac;
	public Object[][] datas;
	public ListView lv;
	boolean hashead, hasAdview;
	View head = null, adview;

	public SetListAdapter(Activity ac, Object[][] datas, ListView lv) {
		this.ac = ac;
		this.datas = datas;
		this.lv = lv;
		// Runs before getView reads any PerfHelper value.
		PerfHelper.getPerferences(ac);
	}

	public int getCount() {
		return datas.length;
	}

	public Object getItem(int position) {
		return datas[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean isClose = true;

	public View getView(final int position, View v, ViewGroup parent) {
		final Object[] li = datas[position];
		// A new row is inflated on every call and the recycled v is discarded, so each bind
		// attaches fresh listeners.
		v = LayoutInflater.from(ac).inflate(R.layout.set_main_list_item, null);
		// toString then parseInt accepts either an Integer or a numeric String; any other value
		// throws NumberFormatException.
		v.setBackgroundResource(Integer.parseInt(li[5].toString()));
		ImageView set_list_item_logo = (ImageView) v
				.findViewById(R.id.set_list_item_logo);
		if (Integer.parseInt(li[0].toString()) == 0) {
			set_list_item_logo.setVisibility(View.GONE);
		} else {
			set_list_item_logo.setImageResource(Integer.parseInt(li[0]
					.toString()));
		}
		TextView title = (TextView) v.findViewById(R.id.setting_tv_textsize);
		title.setText(li[1].toString());
		final TextView textsize = (TextView) v.findViewById(R.id.textsize);
		if ("0".equals(li[2].toString())) {
			textsize.setVisibility(View.GONE);
		} else {
			textsize.setVisibility(View.VISIBLE);
			String textSizeValue = PerfHelper.getStringData("set_text");
			// Any stored value other than "s", "m" or "b" leaves the layout's default text.
			if ("s".equals(textSizeValue)) {
				textsize.setText("小");
			} else if ("m".equals(textSizeValue)) {
				textsize.setText("中");
			} else if ("b".equals(textSizeValue)) {
				textsize.setText("大");
			}
		}
		ImageView arrow = (ImageView) v
				.findViewById(R.id.set_list_jiantou);
		// This compares objects, so an Integer 1 in column 3 hides the arrow; only the String "1"
		// shows it.
		if ("1".equals(li[3])) {
			arrow.setVisibility(View.VISIBLE);
		} else {
			arrow.setVisibility(View.GONE);
		}
		// On the push row the text view becomes the switch and the row gets no click listener, so
		// addListener never runs for it.
		if (3 == Integer.parseInt(li[0].toString())) {
			// isClose is reloaded from the preference each time the push row is bound, and each
			// tap flips both the preference and the field.
			isClose = PerfHelper.getBooleanData("push_switcher");
			if (isClose) {
				textsize.setBackgroundResource(R.drawable.tuisong_on);
			} else {
				textsize.setBackgroundResource(R.drawable.tuisong_off);
			}
			textsize.setText("");
			textsize.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isClose) {
						PerfHelper.setInfo("push_switcher", false);
						textsize.setBackgroundResource(R.drawable.tuisong_off);
						isClose = false;
					} else {
						PerfHelper.setInfo("push_switcher", true);
						textsize.setBackgroundResource(R.drawable.tuisong_on);
						isClose = true;
					}
				}
			});
		}else {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// datas[position] is read at click time, so a replaced datas array yields
					// whatever row is now at that index.
					addListener(v, datas[position]);
				}
			});
		}
		return v;
	}

	public void addListener(View v, Object[] li) {
		try {
			// A column 0 that does not parse as an int ends the click with no action.
			Integer.parseInt(li[0].toString());
		} catch (Exception e) {
			return;
		}
		if (ShareApplication.debug) {
			System.out.println("[:]" + datas.length + " : " + li[0] + " "
					+ li[1] + " " + li[2] + " " + li[3]);
		}

		if ("0".equals(li[4].toString())) {
			new AlertDialog.Builder(ac)
					.setMessage("是否清除缓存？")
					.setPositiveButton("是", new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Utils.showProcessDialog(ac, "正在清除缓存...");
							// The database wipe and the recursive file deletion run off the main
							// thread; the progress dialog and toast calls are made from that
							// worker.
							new Thread() {
								@Override
								public void run() {
									DBHelper db = DBHelper.getDBHelper();
									db.deleteall();
									deleteFilesInfo(FileUtils.sdPath);
									Utils.dismissProcessDialog();
									Utils.showToast(R.string.setting_cleanup);
								}
							}.start();
						}
					})
					.setNegativeButton("否", new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

		} else if ("1".equals(li[4].toString())) {
		} else {
			// Any column 4 value other than "0" or "1" must be a Class, or the cast throws
			// ClassCastException; the title travels under the extra key "titel".
			Intent intent = new Intent(ac, (Class<?>) li[4]);
			intent.putExtra("titel", li[1].toString());
			ac.startActivity(intent);
		}
	}

	/**
	 * 删除指定目录及其子目录下的所有文件（目录本身保留）
	 * 
	 * @param path 目录路径
	 */
	public void deleteFilesInfo(String path) {
		File f = new File(path);
		File[] fs = f.listFiles();
		// listFiles returns null for a missing path or a plain file, which ends that branch
		// quietly.
		if (fs == null) {
			return;
		}
		for (File file : fs) {
			if (file.isDirectory()) {
				deleteFilesInfo(file.getAbsolutePath());
			} else {
				file.delete();
			}
		}
	}
}
