/*
 * Drives a baby-information settings form that lives inside a host Activity's view: a name field,
 * a sex toggle, a birth or due date chosen on three wheels, and a province/city chosen on two
 * wheels. The object must be built, then initData must run once to bind views and listeners;
 * refreshLayout can then be called again to switch the form type, which resets the form and
 * reloads saved values. Picking a date or place fills the static date and addr fields.
 * babyInfoCommit checks them and sends them on a background thread. Its handler then saves them to
 * preferences on success or reports failure. The type, from, date, addr, name and sex fields are
 * static, so every instance shares them.
 */
package com.rennetor.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennetor.R;
import com.rennetor.ui.MainActivity;
import com.rennetor.utils.CityUtils;
import com.rennetor.utils.DateUtils;
import com.rennetor.utils.MyFinalVariable;
import com.rennetor.utils.MyJsonDao;
import com.rennetor.utils.MyPerfHelper;
import com.rennetor.wheelview.CityWheelAdapter;
import com.rennetor.wheelview.NumericWheelAdapter;
import com.rennetor.wheelview.OnWheelChangedListener;
import com.rennetor.wheelview.WheelView;
import com.ellavel.push.PushService;
import com.utils.FileUtils;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BabyInfoActivity {
	public Activity context;
	public View main_view;

	/**
	 * Static, so shared by all instances. The handler below calls it directly, with 1 after a
	 * successful save and 2 after a failure, so setmHandler must be called before a reply arrives.
	 */
	private static Handler mHandler;
	/**
	 * Nothing in this class reads or writes it except these two accessors.
	 */
	private static boolean isAlarmReceiver;
	
	/**
	 * Only stores references. Other methods use views that findView binds, so initData must run
	 * before any of them.
	 */
	public BabyInfoActivity(Activity ac,View main_view, int from) {
		context = ac;
		this.main_view = main_view;
		BabyInfoActivity.from = from;
	}
	
	/**
	 * Binds views and listeners once, then lays out the form for the given type.
	 */
	public void initData(int type,int from){
		BabyInfoActivity.from = from;
		findView();
		refreshLayout(type,from);
		
	}
	
	/**
	 * Sets the shared type and from before initView, because initView and both pickers branch on
	 * them or read saved values that depend on them.
	 */
	public void refreshLayout(int type,int from) {
		BabyInfoActivity.from = from;
		BabyInfoActivity.type = type;
		initView();
		showDateTimePicker();
		showCityPicker();
	}

	public static boolean isAlarmReceiver() {
		return isAlarmReceiver;
	}

	public static void setAlarmReceiver(boolean isAlarmReceiver) {
		BabyInfoActivity.isAlarmReceiver = isAlarmReceiver;
	}

	public static Handler getmHandler() {
		return mHandler;
	}

	public static void setmHandler(Handler mHandler) {
		BabyInfoActivity.mHandler = mHandler;
	}

	/**
	 * Besides enabling or disabling input, this closes both pickers, the bottom toolbar and the
	 * soft keyboard, so a locked form shows no half-open selector.
	 */
	public void setClickable(boolean isClickable) {
		name_text.setEnabled(isClickable);
		name_text.setClickable(isClickable);
		birth_text.setClickable(isClickable);
		addr_text.setClickable(isClickable);
		baby_sex.setClickable(isClickable);
		name_clear.setClickable(isClickable);
		// The clear icon reappears only when the name field already has text, matching the rule in
		// textWatcher.
		if (isClickable) {
			String n_txt = name_text.getText().toString().trim();
			if (n_txt.length() > 0) {
				name_clear.setVisibility(View.VISIBLE);
			}
		} else {
			name_clear.setVisibility(View.GONE);
		}
		if (calendlayout.getVisibility() != View.GONE) {
			calendlayout.setVisibility(View.GONE);
		}
		if (addrlayout.getVisibility() != View.GONE) {
			addrlayout.setVisibility(View.GONE);
		}
		if (tools_bottom.getVisibility() != View.GONE) {
			tools_bottom.setVisibility(View.GONE);
		}
		hideInput();
	}

	/**
	 * Looks up every widget, wires listeners, then sizes the wheels as fractions of the stored
	 * screen width (PerfHelper.phone_w), using a 480-wide reference.
	 */
	public void findView() {
		main_view.findViewById(R.id.babyinfo_birth).setVisibility(View.VISIBLE);
		loading = main_view.findViewById(R.id.loading);
		calendlayout = (FrameLayout) main_view
				.findViewById(R.id.babyinfo_calendlayout);
		pickerLayout = (LinearLayout) main_view.findViewById(R.id.timePicker1);
		yearLayout = (LinearLayout) main_view.findViewById(R.id.yearLayout);
		monthLayout = (LinearLayout) main_view.findViewById(R.id.monthLayout);
		dayLayout = (LinearLayout) main_view.findViewById(R.id.dayLayout);
		tools_bottom = (LinearLayout) main_view.findViewById(R.id.tools_bottom);
		wv_year = (WheelView) main_view.findViewById(R.id.year);
		wv_month = (WheelView) main_view.findViewById(R.id.month);
		wv_day = (WheelView) main_view.findViewById(R.id.day);
		addrlayout = (FrameLayout) main_view
				.findViewById(R.id.babyinfo_addrlayout);
		addrPickerLayout = (LinearLayout) main_view
				.findViewById(R.id.addrPicker1);
		provLayout = (LinearLayout) main_view.findViewById(R.id.provLayout);
		cityLayout = (LinearLayout) main_view.findViewById(R.id.cityLayout);
		wv_province = (WheelView) main_view.findViewById(R.id.province);
		wv_city = (WheelView) main_view.findViewById(R.id.city);

		name_clear = (ImageView) main_view.findViewById(R.id.baby_name_clear);
		name_text = (EditText) main_view.findViewById(R.id.baby_name_text);
		birth_lable = (TextView) main_view.findViewById(R.id.babyinfo_birth_lable);
		birth_text = (TextView) main_view.findViewById(R.id.baby_birth_text);
		addr_text = (TextView) main_view.findViewById(R.id.baby_addr_text);
		baby_sex = (ImageView) main_view.findViewById(R.id.babyinfo_sex);
		
		// Must come after the lookups above, since it attaches listeners to the fields just
		// assigned.
		setListener();
		
		// ----wheelview
		int pWidth = PerfHelper.getIntData(PerfHelper.phone_w);
		// Integer division truncates. For a 720 px width, the margins are 720*33/480 = 49 and
		// 720*35/480 = 52.
		int leftWidth = pWidth * 33 / 480;
		int rightWidth = pWidth * 35 / 480;
		// Fixed 300 px height with 12 px top and bottom margins, whatever the screen width.
		pickerParam = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 300);
		pickerParam.setMargins(leftWidth, 12, rightWidth, 12);
		pickerParam.gravity = Gravity.CENTER_HORIZONTAL;
		pickerLayout.setLayoutParams(pickerParam);

		// For a 720 px width, the columns are 247, 168 and 172 px. All three together with the
		// margins fill 460 of the 480 reference units.
		int yearWidth = pWidth * 165 / 480;
		yearParam = new LinearLayout.LayoutParams(yearWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		yearLayout.setLayoutParams(yearParam);
		int monthWidth = pWidth * 112 / 480;
		monthParam = new LinearLayout.LayoutParams(monthWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		monthLayout.setLayoutParams(monthParam);
		int dayWidth = pWidth * 115 / 480;
		dayParam = new LinearLayout.LayoutParams(dayWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dayLayout.setLayoutParams(dayParam);

		int cityWidth = pWidth * 196 / 480;
		cityParam = new LinearLayout.LayoutParams(cityWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// One params object is shared by both columns, so province and city always get the same
		// width (294 px at 720).
		provLayout.setLayoutParams(cityParam);
		cityLayout.setLayoutParams(cityParam);
		// ----wheelview

	}

	/**
	 * Closes all pickers, shows or hides rows by type, clears the texts and the shared date, addr
	 * and name fields, then restores saved values.
	 */
	private void initView() {
		calendlayout.setVisibility(View.GONE);
		addrlayout.setVisibility(View.GONE);
		tools_bottom.setVisibility(View.GONE);
		if(BabyInfoActivity.type==MyFinalVariable.BABYINFO_HUAIYUN){
			birth_lable.setText(R.string.setting_babyinfo_yunqi);
			main_view.findViewById(R.id.babyinfo_birth).setVisibility(
					View.VISIBLE);
			main_view.findViewById(R.id.babyinfo_name).setVisibility(
					View.GONE);
			main_view.findViewById(R.id.babyinfo_sex).setVisibility(
					View.GONE);
		}else if (BabyInfoActivity.type==MyFinalVariable.BABYINFO_HAS) {
			birth_lable.setText(R.string.setting_babyinfo_birth);
			main_view.findViewById(R.id.babyinfo_name).setVisibility(
					View.VISIBLE);
			main_view.findViewById(R.id.babyinfo_birth).setVisibility(
					View.VISIBLE);
			main_view.findViewById(R.id.babyinfo_sex).setVisibility(
					View.VISIBLE);
		} else {
			main_view.findViewById(R.id.babyinfo_name).setVisibility(
					View.GONE);
			main_view.findViewById(R.id.babyinfo_birth).setVisibility(
					View.GONE);
			main_view.findViewById(R.id.babyinfo_sex).setVisibility(
					View.GONE);
		}

		name_text.setText("");
		birth_text.setText("");
		addr_text.setText("");
		BabyInfoActivity.addr = "";
		BabyInfoActivity.name = "";
		BabyInfoActivity.date = "";
		// Saved values are restored only when the saved form type equals the current one.
		// Switching type therefore starts from an empty form.
		int old_type = MyPerfHelper.getIntData("babyinfo");
		if (old_type == BabyInfoActivity.type) {// 恢复已保存的宝宝信息
			String text = MyPerfHelper.getStringData("baby_addr");
			BabyInfoActivity.addr = text;
			// The address is stored as "province-city" but shown with a space, for example "A-B"
			// shows as "A B".
			text = text.replace("-", " ");
			addr_text.setText(text);
			if (BabyInfoActivity.type != MyFinalVariable.BABYINFO_NO) {
				BabyInfoActivity.date = MyPerfHelper.getStringData("baby_birth");
				// The saved date is expected as yyyy-MM-dd. For "2015-03-08" the substrings 0-4,
				// 5-7 and 8-10 give 2015, 03 and 08, joined with the year, month and day
				// characters.
				String birth = BabyInfoActivity.date.substring(0, 4) + "年"
						+ BabyInfoActivity.date.substring(5, 7) + "月"
						+ BabyInfoActivity.date.substring(8, 10) + "日";
				birth_text.setText(birth);
			}
			if (BabyInfoActivity.type == MyFinalVariable.BABYINFO_HAS) {
				name_text.setText(MyPerfHelper.getStringData("baby_name"));
				isGirl = MyPerfHelper.getBooleanData("baby_sex");
				if (isGirl) {
					baby_sex.setImageResource(R.drawable.st_babyinfo_female);
					isGirl = true;
				} else {
					baby_sex.setImageResource(R.drawable.st_babyinfo_male);
					isGirl = false;
				}
			}
			
		}
		// Passing null leaves every field transparent, so no field appears selected.
		hideTextBg(null);
	}

	private LinearLayout dayLayout;
	private LinearLayout monthLayout;
	private LinearLayout yearLayout;
	private LinearLayout.LayoutParams dayParam;
	private LinearLayout.LayoutParams monthParam;
	private LinearLayout.LayoutParams yearParam;

	private LinearLayout provLayout;
	private LinearLayout cityLayout;
	private LinearLayout.LayoutParams cityParam;

	private LinearLayout tools_bottom;

	private void setListener() {
		name_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the clear icon while the trimmed name has any characters and hides it when
				// the name is empty.
				textWatcher(name_text.getText().toString().trim(), name_clear);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		name_text.setOnClickListener(listener);
		birth_text.setOnClickListener(listener);
		addr_text.setOnClickListener(listener);
		name_clear.setOnClickListener(listener);
		baby_sex.setOnClickListener(listener);
		main_view.findViewById(R.id.st_babyinfo_ok_btn).setOnClickListener(listener);
	}

	/**
	 * One click handler for all form controls, dispatched by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Tapping the name closes any open picker so the keyboard and wheels never show
			// together.
			if (id == R.id.baby_name_text) {
				hideTextBg(name_text);
				if (calendlayout.getVisibility() == View.VISIBLE
						|| addrlayout.getVisibility() == View.VISIBLE) {
					calendlayout.setVisibility(View.GONE);
					addrlayout.setVisibility(View.GONE);
					tools_bottom.setVisibility(View.GONE);
				}
			} else if (id == R.id.baby_name_clear) {
				name_text.setText("");
				name_clear.setVisibility(View.GONE);
			} else if (id == R.id.baby_birth_text) {
				hideTextBg(birth_text);
				if (calendlayout.getVisibility() != View.VISIBLE) {
					calendlayout.setVisibility(View.VISIBLE);
					tools_bottom.setVisibility(View.VISIBLE);
				}
				if (addrlayout.getVisibility() != View.GONE) {
					addrlayout.setVisibility(View.GONE);
				}
				hideInput();
			} else if (id == R.id.baby_addr_text) {
				hideTextBg(addr_text);
				if (addrlayout.getVisibility() != View.VISIBLE) {
					addrlayout.setVisibility(View.VISIBLE);
					tools_bottom.setVisibility(View.VISIBLE);
				}
				if (calendlayout.getVisibility() != View.GONE) {
					calendlayout.setVisibility(View.GONE);
				}
				hideInput();
			} else if (id == R.id.babyinfo_sex) {
				if (isGirl) {
					MyPerfHelper.setInfo("baby_sex", false);
					baby_sex.setImageResource(R.drawable.st_babyinfo_male);
					isGirl = false;
				} else {
					MyPerfHelper.setInfo("baby_sex", true);
					baby_sex.setImageResource(R.drawable.st_babyinfo_female);
					isGirl = true;
				}
			} else if (id == R.id.st_babyinfo_ok_btn) {
				if (calendlayout.getVisibility() == View.VISIBLE) {
					// 选择时间
					DecimalFormat decimal = new DecimalFormat("00");
					String y = String.valueOf(wv_year.getCurrentItem()
							+ START_YEAR);
					String m = decimal.format(wv_month.getCurrentItem()
							+ 1);
					String d = decimal.format(wv_day.getCurrentItem() + 1);
					date = y + "-" + m + "-" + d;
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					String today = dateFormat.format(new Date(System
							.currentTimeMillis()));
					// Passed today first and the chosen date second, in days. The range checks
					// below depend on that order.
					int interval = DateUtils.calInterval(today, date, "d");
					// For a due date, an interval outside 0..251 is rejected. For a birth date, an
					// interval outside -6570..0 is rejected.
					if(type==MyFinalVariable.BABYINFO_HUAIYUN){//预产期
						if(interval<0||interval>=252){
							Toast.makeText(context,
									context.getString(R.string.setting_yuchanqi_err), 3000).show();
							// Emptying date makes a later babyInfoCommit fail its ten-character
							// date check.
							date = "";
							return;
						}
					}else if(type==MyFinalVariable.BABYINFO_HAS){
						if(interval>0||interval<-6570){
							Toast.makeText(context,
									context.getString(R.string.setting_birth_err), 3000).show();
							date = "";
							return;
						}
					}
					
					String birth = y + "年" + m + "月" + d + "日";
					birth_text.setText(birth);
					calendlayout.setVisibility(View.GONE);
					tools_bottom.setVisibility(View.GONE);
					birth_text.setBackgroundColor(Color.parseColor("#00000000"));
				} else if (addrlayout.getVisibility() == View.VISIBLE) {
					String p = proList.get(wv_province.getCurrentItem())
							.trim();
					String c = cityList.get(wv_city.getCurrentItem())
							.trim();
					// Stored with a hyphen, the same format showCityPicker later splits on.
					addr = p + "-" + c;
					addr_text.setText(p + " " + c);
					addrlayout.setVisibility(View.GONE);
					tools_bottom.setVisibility(View.GONE);
					addr_text.setBackgroundColor(Color
							.parseColor("#00000000"));
				}
			}
		}
	};

	/**
	 * Shows the given icon only for non-empty text.
	 */
	private void textWatcher(String text, ImageView iv) {
		int len = text.length();
		if (len > 0) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
	}

	/**
	 * Receives the reply passed to MyJsonDao.sendBabyInfo. What 1 and 4 mean follows from the
	 * branches below.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Saves locally before notifying mHandler, so listeners that react to message 1
				// read the new values.
				saveBabyInfo();
				mHandler.sendEmptyMessage(1);
				Toast.makeText(context, "设置成功", 1000).show();
				// Only on first-time setup does success also start PushService and open
				// MainActivity on part 0, then close the host Activity.
				if (from == MyFinalVariable.FROM_INIT) {
					Intent service = new Intent();
					service.setClass(context, PushService.class);
					context.startService(service);
					Intent it = new Intent(context, MainActivity.class);
					it.putExtra("init_part", 0);
					context.startActivity(it);
					context.finish();
				}
				break;
			case 4:
				// Failure notifies mHandler with 2 and hides the loading view. Nothing is saved.
				mHandler.sendEmptyMessage(2);
				saveError();
				break;
			}
		};
	};

	public View loading;
	/**
	 * Static form state written by the pickers, initView and babyInfoCommit, and read by
	 * saveBabyInfo. It is shared across instances.
	 */
	private static boolean isGirl = true;
	private static String date = "";
	private static String addr = "";
	private static String name = "";
	private static int type;
	private static int from;

	/**
	 * Hides the loading view, clears cached files under the baby html directory, records the form
	 * type, then writes the fields that type uses.
	 */
	public void saveBabyInfo() {
		loading.setVisibility(View.GONE);
		deleteFilesInfo(FileUtils.sdPath + "html/baby/");
		MyPerfHelper.setInfo("babyinfo", type);// 记录设置输入的是哪种信息
		// In the pregnancy branch baby_sex is not written, so any earlier value stays. The unknown
		// branch writes an empty birth date and resets sex to true.
		if (type == MyFinalVariable.BABYINFO_HUAIYUN) {// 怀孕
			MyPerfHelper.setInfo("baby_birth", date);
			MyPerfHelper.setInfo("baby_addr", addr);
			MyPerfHelper.setInfo("baby_name", "");
		} else if (type == MyFinalVariable.BABYINFO_HAS) {
			MyPerfHelper.setInfo("baby_birth", date);
			MyPerfHelper.setInfo("baby_addr", addr);
			MyPerfHelper.setInfo("baby_name", name);
			MyPerfHelper.setInfo("baby_sex", isGirl);
		} else {// 未知
			MyPerfHelper.setInfo("baby_birth", "");
			MyPerfHelper.setInfo("baby_addr", addr);
			MyPerfHelper.setInfo("baby_name", "");
			MyPerfHelper.setInfo("baby_sex", true);
		}
	}

	/**
	 * Recursively deletes the contents of path. The directory itself is kept.
	 */
	private void deleteFilesInfo(String path) {
		File f = new File(path);
		// listFiles returns null when the path is missing or not a directory, which ends the
		// recursion.
		if (f.listFiles() == null) {
			return;
		}
		for (File file : f.listFiles()) {
			// A subdirectory is emptied first, because File.delete removes a directory only when
			// it is empty.
			if (file.isDirectory()) {
				deleteFilesInfo(file.getAbsolutePath());
			}
			file.delete();
		}
	}

	/**
	 * Called from the handler on failure. It only hides the spinner and shows a network error
	 * toast.
	 */
	public void saveError() {
		loading.setVisibility(View.GONE);
		Toast.makeText(context, "发送失败，请检查网络！", 1000).show();

	}

	// 隐藏文本框背景，v为当前布局的控件
	public void hideTextBg(TextView v) {
		// Makes all three fields transparent, then gives v alone a light grey background. null
		// leaves none highlighted.
		name_text.setBackgroundColor(Color.parseColor("#00000000"));
		birth_text.setBackgroundColor(Color.parseColor("#00000000"));
		addr_text.setBackgroundColor(Color.parseColor("#00000000"));
		if (v != null)
			v.setBackgroundColor(Color.parseColor("#e9e9e9"));

	}

	/**
	 * Returns false when it closed an open picker, so the back press is consumed. Returns true
	 * when nothing was open, so the caller may go back.
	 */
	public boolean back() {
		if (calendlayout.getVisibility() == View.VISIBLE
				|| addrlayout.getVisibility() == View.VISIBLE) {
			calendlayout.setVisibility(View.GONE);
			addrlayout.setVisibility(View.GONE);
			tools_bottom.setVisibility(View.GONE);
			hideTextBg(null);
			return false;
		}
		return true;
	}

	/**
	 * Returns true once the request thread has started, not when saving succeeds. Saving happens
	 * later in the handler.
	 */
	public boolean babyInfoCommit() {
		hideInput();
		hideTextBg(null);
		// The name is read from the field at commit time, while date and addr come only from the
		// OK button on the pickers.
		name = name_text.getText().toString().trim();
		if (BabyInfoActivity.type == MyFinalVariable.BABYINFO_HAS) {
			if (name.length() <= 0) {
				Toast.makeText(context, "宝宝昵称设置无效！请重新设置！", 2000).show();
				name = "";
				return false;
			}
		}
		// Any type except no-baby needs a full yyyy-MM-dd date, ten characters long.
		if (BabyInfoActivity.type != MyFinalVariable.BABYINFO_NO) {
			if (date.length() != 10) {
				Toast.makeText(context, "日期设置无效！请重新设置！", 2000).show();
				date = "";
				return false;
			}
		}
		// Every type needs an address, including the no-baby type.
		if (addr.length() <= 0) {
			Toast.makeText(context, "居住地信息无效！", 3000).show();
			return false;
		}
		if (!Utils.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络连接异常！", 3000).show();
			return false;
		}
		// The loading view stays up until the handler calls saveBabyInfo or saveError.
		loading.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				String url = context.getResources().getString(R.string.baby_info_url);
				// Girl is sent as "0" and boy as "1".
				String sex = isGirl ? "0" : "1";
				// Only the name goes through Uri.encode. hometown and birthday are appended as
				// they are.
				url += "&hometown=" + addr;
				// status is 2 for the pregnancy form, 1 for a born baby and 0 otherwise. Each
				// status sends only the fields that form uses.
				if (BabyInfoActivity.type == MyFinalVariable.BABYINFO_HUAIYUN) {
					url += "&birthday=" + date + "&status=" + 2;
				} else if (BabyInfoActivity.type == MyFinalVariable.BABYINFO_HAS) {
					url += "&name=" + Uri.encode(name) + "&birthday=" + date + "&sex=" + sex + "&status=" + 1;
				} else {
					url += "&status="+0;
				}

				MyJsonDao.sendBabyInfo(url, handler);
			}
		}.start();
		return true;
	}

	/**
	 * Moves focus to the name field so its window token can be used to close the keyboard, and
	 * clears its highlight.
	 */
	private void hideInput() {
		name_text.requestFocus();
		name_text.setBackgroundColor(Color.parseColor("#00000000"));
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(name_text.getWindowToken(), 0);
	}

	/**
	 * The year wheel covers 1990 through 2100, 111 entries, and its index plus START_YEAR gives
	 * the year.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;

	private LinearLayout pickerLayout;
	private FrameLayout calendlayout;

	private WheelView wv_day;
	private WheelView wv_month;
	private WheelView wv_year;

	private FrameLayout.LayoutParams pickerParam;
	private LinearLayout addrPickerLayout;
	private WheelView wv_province;
	private WheelView wv_city;
	private TextView birth_lable;
	private EditText name_text;
	private ImageView baby_sex;
	private TextView addr_text;
	private TextView birth_text;
	private FrameLayout addrlayout;
	private ImageView name_clear;
	private static int textSize = 30;

	// 默认年月日为当前时间
	private void showDateTimePicker() {
		// When no valid ten-character date is saved, the wheels start at today. Otherwise they
		// start at the saved date.
		String dateSet = MyPerfHelper.getStringData("baby_birth");
		Calendar calendar = null;
		int day = 0;
		int month = 0;
		int year = 0;
		if (dateSet.length() != 10) {
			calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		} else {
			year = Integer.parseInt(dateSet.substring(0, 4));
			// Calendar months and the month wheel index are both zero-based, so the parsed month
			// is reduced by one.
			month = Integer.parseInt(dateSet.substring(5, 7)) - 1;
			day = Integer.parseInt(dateSet.substring(8, 10));
		}
		// 添加大小月月份并将其转换为list,方便之后的判断
		String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		String[] months_little = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		// 年
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		// For 2015 the year index is 25.
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示

		// 月
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// Month index 2 shows March. The day adapter below is chosen from month + 1.
		wv_month.setCurrentItem(month);

		// 日
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		// The day wheel starts at index 0 for day 1, so day 8 is index 7.
		wv_day.setCurrentItem(day - 1);

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Rebuilds the day range when the year changes, because February's length depends
				// on it. Index 10 gives 2000, a leap year, so February gets 29 days. Index 110
				// gives 2100, which is not, so it gets 28.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month
						.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month
						.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Rebuilds the day range for the new month, using the current year only to decide
				// February.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					// Gregorian leap rule: divisible by 4 and not by 100, or divisible by 400.
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// The day wheel is resized only through these listeners. The day wheel itself has no
		// listener.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);

		// The same text size is used for all three date wheels.
		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;

	}

	/**
	 * Static and replaced when the province changes. The OK handler indexes them with the wheel
	 * positions, so they must match the adapters.
	 */
	private static List<String> proList;
	private static List<String> cityList;

	private void showCityPicker() {
		// 获取地址信息
		String addr = MyPerfHelper.getStringData("baby_addr");
		// The saved address is split at its first hyphen into province and city, as written by the
		// OK handler.
		String pro = "";
		String city = "";
		if (addr.length() > 0) {
			pro = addr.substring(0, addr.indexOf("-"));
			city = addr.substring(addr.indexOf("-") + 1, addr.length());
		}

		// 获取所有省列表
		proList = CityUtils.getProvinces(context);
		// Provinces are loaded once for each showCityPicker call. Cities are reloaded from the
		// chosen province.
		wv_province.setAdapter(new CityWheelAdapter(proList));
		wv_province.setCyclic(false);

		// A saved province that is not in the list falls back to the first one, and the city falls
		// back the same way.
		int pindex = proList.indexOf(pro);
		if (pindex < 0) {
			pindex = 0;
		}
		wv_province.setCurrentItem(pindex);

		// 获取选定省的所有城市列表
		cityList = CityUtils.getCities(context, proList.get(pindex));
		wv_city.setAdapter(new CityWheelAdapter(cityList));
		wv_city.setCyclic(false);

		int cindex = cityList.indexOf(city);
		if (cindex < 0) {
			cindex = 0;
		}
		wv_city.setCurrentItem(cindex);

		// 添加省监听
		OnWheelChangedListener wheelListener_province = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Replaces cityList before changing the adapter, so the OK handler reads names
				// from the new province.
				String pro = proList.get(newValue);
				cityList = CityUtils.getCities(context, pro);
				wv_city.setAdapter(new CityWheelAdapter(cityList));
				wv_city.setCyclic(false);
				// Keeps the city index inside the new list. With index 9 and a new list of 4
				// cities, the wheel moves to 3.
				if (wv_city.getCurrentItem() >= cityList.size()) {
					wv_city.setCurrentItem(cityList.size() - 1);
				}
			}
		};

		wv_province.addChangingListener(wheelListener_province);

		// The same text size is used for both address wheels.
		wv_province.TEXT_SIZE = textSize;
		wv_city.TEXT_SIZE = textSize;

	}

}
