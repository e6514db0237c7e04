/*
 * Start-up screen that decides in onResume whether to open the settings, ask about a reminder
 * date, or go straight on to MainActivity, and keeps that choice in change. Background threads
 * from initData and initDataUserInfo post message 1 to handler after a two-second loading pause or
 * after first-time client registration. handler's startActivity() then builds the shared query
 * string and jumps on only in mode 3, while message 4 closes the screen with a network error. In
 * modes 1 and 2 the load dialog stays up, and the user's tap either opens SettingBabyInfo or
 * stores a reminder date and jumps. Day counts come from daysBetween and stored dates from
 * getAfterDate, both in yyyy-MM-dd.
 */
package com.rennetor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.rennetor.R;
import com.rennetor.dao.JsonDao;
import com.rennetor.setting.SettingBabyInfo;
import com.rennetor.utils.MyFinalVariable;
import com.rennetor.utils.MyPerfHelper;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.ClientInfo;
import com.ellavel.push.PushService;
import com.ellavel.ui.BaseInitActivity;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageCache;
import com.utils.cache.ImageFetcher;
import com.utils.cache.PerfHelper;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InitActivity extends BaseInitActivity {

	DBHelper db = DBHelper.getDBHelper();
	/**
	 * 转换 (1)首次进入设置 (2)显示提醒对话框 (3)直接进入主界面
	 */
	int change = -1;
	public static final String IMAGE_CACHE_DIR = "images";
	/**
	 * Thumbnail size in pixels from R.dimen.image_thumbnail_size, read only when the shared image
	 * fetcher is first built.
	 */
	public int mImageThumbSize;

	/**
	 * Six choices, date2 to date7, each showing a number of days; tapping one sets the reminder
	 * that many days ahead.
	 */
	TextView[] dates;
	View change_date;
	TextView load_date;
	TextView load_date_text;
	View load_dialog;
	ImageView load_dialog_left;
	ImageView load_dialog_right;
	View load_dialog_right_date;
	TextView load_dialog_text;
	View loading;
	/**
	 * Raised when the user leaves for SettingBabyInfo from the load dialog; being static, it stays
	 * set after this activity finishes.
	 */
	public static boolean seetTag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so the no-title and fullscreen
		// setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// handler is assigned before super.onCreate so it already exists while the base class's
		// onCreate runs.
		initHandler();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.init_ui);

		JPushInterface.setDebugMode(false); // 关闭调试日志
		JPushInterface.init(InitActivity.this);

		ShareApplication.dis = getWindowManager().getDefaultDisplay();
		// 初始化图片缓存

		if (ShareApplication.mImageWorker == null) {

			// The ImageFetcher lives in a static ShareApplication field, so it is built once per
			// process and reused when this activity is created again.
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
					IMAGE_CACHE_DIR);
			mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
			ImageFetcher mImageWorker = new ImageFetcher(this, mImageThumbSize);
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(this,
					cacheParams));
			ShareApplication.mImageWorker = mImageWorker;

		}

		// A missing network only shows a toast here; start-up carries on, and a failed
		// registration is handled later through message 4.
		if (!Utils.isNetworkAvailable(InitActivity.this)) {
			Utils.showToast(getResources().getString(
					R.string.network_error));
		}

		findView();
		addListener();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 4 means first-time registration failed; any other message goes to
				// startActivity().
				if (msg.what == 4) {
					finish();
					Utils.showToast(R.string.network_error);
				} else
					startActivity();
			}
		};
	}

	private void findView() {
		load_dialog = findViewById(R.id.load_dialog);
		change_date = findViewById(R.id.change_date);
		loading = findViewById(R.id.loading);
		// Stays hidden until a mode-3 thread shows it during the two-second pause.
		loading.setVisibility(View.GONE);
		load_dialog_right_date = findViewById(R.id.load_dialog_right_date);
		load_dialog_left = (ImageView) findViewById(R.id.load_dialog_left);
		load_dialog_right = (ImageView) findViewById(R.id.load_dialog_right);
		load_dialog_text = (TextView) findViewById(R.id.load_dialog_text);
		load_date = (TextView) findViewById(R.id.load_date);
		load_date_text = (TextView) findViewById(R.id.load_date_text);
		dates = new TextView[6];
		dates[0] = (TextView) findViewById(R.id.date2);
		dates[1] = (TextView) findViewById(R.id.date3);
		dates[2] = (TextView) findViewById(R.id.date4);
		dates[3] = (TextView) findViewById(R.id.date5);
		dates[4] = (TextView) findViewById(R.id.date6);
		dates[5] = (TextView) findViewById(R.id.date7);
	}

	private void addListener() {
		load_dialog_left.setOnClickListener(onclick);
		load_dialog_right.setOnClickListener(onclick);
		load_dialog_text.setOnClickListener(onclick);
		load_date.setOnClickListener(onclick);
		load_date_text.setOnClickListener(onclick);
		for (TextView t : dates) {
			t.setOnClickListener(onclick);
		}
	}

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both dialog images open SettingBabyInfo, but only once set_user is stored; before
			// that the tap just gives a toast and can be repeated.
			if (v.getId() == R.id.load_dialog_left
					|| v.getId() == R.id.load_dialog_right) {
				if ("".equals(PerfHelper.getStringData("set_user"))) {
					Utils.showToast("正在加载信息...");
				} else {
					seetTag = true;
					Intent i = new Intent();
					i.setClass(InitActivity.this, SettingBabyInfo.class);
					i.putExtra("from", MyFinalVariable.FROM_INIT);
					// Passes on whether this screen was launched with the AlarmReceiver flag,
					// false when the extra is absent.
					i.putExtra("AlarmReceiver",
							getIntent().getBooleanExtra("AlarmReceiver", false));
					load_dialog.setVisibility(View.GONE);
					startActivity(i);
					finish();
				}
			} else if (v.getId() == R.id.load_date) {
				// load_date toggles the day picker and swaps its own background to match.
				if (change_date.getVisibility() == View.VISIBLE) {
					change_date.setVisibility(View.GONE);
					load_date.setBackgroundResource(R.drawable.load_dialog_right_date_h);
				} else {
					change_date.setVisibility(View.VISIBLE);
					load_date.setBackgroundResource(R.drawable.load_dialog_right_date_n);
				}
			} else if (v.getId() == R.id.date2 || v.getId() == R.id.date3
					|| v.getId() == R.id.date4 || v.getId() == R.id.date5
					|| v.getId() == R.id.date6 || v.getId() == R.id.date7) {
				// The tapped TextView's text is the day count; e.g. tapping "3" stores today plus
				// three days as notifiy_date before jumping.
				int d = Integer.parseInt(((TextView) v).getText().toString());
				load_date.setText(d + "");
				change_date.setVisibility(View.GONE);
				if ("".equals(PerfHelper.getStringData("set_user"))) {
					Utils.showToast("正在加载信息...");
				} else {
					MyPerfHelper.setInfo("notifiy_date", getAfterDate(d));
					jump();
				}
			} else if (v.getId() == R.id.load_date_text) {
				if ("".equals(PerfHelper.getStringData("set_user"))) {
					Utils.showToast("正在加载信息...");
				} else {
					// The text choice stores tomorrow as the reminder date.
					MyPerfHelper.setInfo("notifiy_date", getAfterDate(1));
					jump();
				}
			}
		}
	};

	private void startActivity() {
		// mainurl is a query-string tail holding the user id, the key from JniUtils, pid and the
		// URL-encoded device model, rebuilt each time a start message arrives.
		ShareApplication.mainurl = "&uid="
				+ PerfHelper.getStringData("set_user") + "&e="
				+ JniUtils.getkey() + "&platform=a&pid=" + FinalVariable.pid
				+ "&mobile=" + URLEncoder.encode(Build.MODEL);
		// Only mode 3 moves on by itself, once (both start threads may send 1); modes 1 and 2
		// wait for a choice in the dialog.
		if (change == 3 && !isFinishing()) {
			jump();
		}
	}

	private void jump() {
		Intent itx = new Intent();
		// The push service is started before MainActivity opens, and finish() takes this screen
		// off the back stack.
		itx.setClass(this, PushService.class);// 启动推送
		startService(itx);
		Intent i = new Intent();
		i.setClass(this, MainActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void begin_StartActivity() {
		// change is still -1 only before the first onResume has picked a mode, so the root stays
		// visible then.
		if (change != 3 && change != -1) // 除第三种情况都要隐藏
			findViewById(R.id.mainroot).setVisibility(View.GONE);

		startActivity();
	}

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		
		}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// babyinfo BABYINFO_HUAIYUN checks the due date, 0 means first launch, and any other value
		// goes straight in.
		int babyinfo = MyPerfHelper.getIntData("babyinfo");
		// Reset on each resume, so coming back to this screen works out the mode again from the
		// current preferences.
		change = -1;
		if (babyinfo == MyFinalVariable.BABYINFO_HUAIYUN) {
			String baby_date = MyPerfHelper.getStringData("baby_birth");
			try {
				// Days from now until the due date, where today or a past date gives 0. With under
				// 29 days left, the reminder date decides: a future date keeps mode 3, and a date
				// that has come or a missing one shows the dialog in mode 2. With 29 or more days,
				// or a date that fails to parse, change stays -1 and becomes 3 below.
				long days = daysBetween(baby_date);
				if (days < 29) {
					String notify = MyPerfHelper.getStringData("notifiy_date");
					if (notify != null && !"".equals(notify)) {
						days = daysBetween(notify);
						if (days > 0) {
							change = 3;
						} else {
							change = 2;
						}
					} else {
						change = 2;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (babyinfo == 0) { // 第一次打开进去设置
			change = 1;
		} else {
			change = 3;
		}
		if (change == -1) {
			change = 3;
		}
		// initData must run after change is final, because its thread reads change to decide
		// whether to show loading and send message 1.
		initData();
		if (change == 1) {
			// Mode 1 shows the dialog as laid out; mode 2 replaces the text, hides the right image
			// and shows the left image and the date button.
			load_dialog.setVisibility(View.VISIBLE);
		} else if (change == 2) {
			load_dialog.setVisibility(View.VISIBLE);
			load_dialog_text.setText(getResources().getString(
					R.string.load_dialog_text2));
			load_dialog_right.setVisibility(View.GONE);
			load_dialog_left.setVisibility(View.VISIBLE);
			load_dialog_right_date.setVisibility(View.VISIBLE);
		}
	}

	public void initData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Only mode 3 waits: the loading view is shown on the UI thread, the thread sleeps
				// two seconds, then message 1 reaches handler.
				if (change == 3) {
					try {
						runOnUiThread(new Runnable() {
							public void run() {
								loading.setVisibility(View.VISIBLE);
							}
						});
						Thread.sleep(2000);
						handler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}
		}).start();
	}

	@Override
	public void initDataUserInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// With no set_user stored, the client info is sent and default push and text
				// settings are saved before message 1. Any exception sends 4 and returns, which
				// skips initNetPart.
				if ("".equals(PerfHelper.getStringData("set_user"))) {

					try {
						ClientInfo.sendClient_UserInfo(FinalVariable.pid,
								InitActivity.this);
						initparts();
						PerfHelper.setInfo("push_switcher", true);
						PerfHelper.setInfo("set_text", "m");
						handler.sendEmptyMessage(1);

					} catch (Exception e) {
						handler.sendEmptyMessage(4);
						e.printStackTrace();
						return;
					}
				} else if (change == 3) {
					try {
						runOnUiThread(new Runnable() {
							public void run() {
								loading.setVisibility(View.VISIBLE);
							}
						});
						Thread.sleep(2000);
						handler.sendEmptyMessage(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				// The category and topic name lists are fetched after either branch, but not after
				// a failed registration.
				initNetPart();
			}
		}).start();
	}

	@Override
	public void initNetPart() {
		try {
			// Runs on the worker thread; a failure is only logged, and if the information request
			// throws, the topic list is not fetched.
			JsonDao.getInformationNames(Urls.main+"/api_v2.php?action=cat_list", "information");
			JsonDao.getTopicNames(Urls.main+"/api_v2.php?action=subject_list", "topic");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: a dialog asks first, OK finishes the activity and Cancel just closes
		// the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(InitActivity.this)
					.setTitle(R.string.exit)
					.setMessage(R.string.exit_message)
					.setPositiveButton(R.string.done,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									InitActivity.this.finish();

								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from a started activity closes this screen.
		finish();
	}

	/**
	 * Returns today plus d days as yyyy-MM-dd. A day past the month end rolls over because
	 * Calendar is lenient by default, e.g. the 30th plus 3 in a 31-day month gives the 2nd of the
	 * next month. The parse drops the time of day, and if it fails the result is today.
	 */
	public String getAfterDate(int d) {
		SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
		Date beginDate = new Date();
		Calendar date = Calendar.getInstance();
		date.setTime(beginDate);
		date.set(Calendar.DATE, date.get(Calendar.DATE) + d);
		Date endDate = beginDate;
		try {
			endDate = dft.parse(dft.format(date.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dft.format(endDate);
	}

	/**
	 * Counts whole-day steps from now until the parsed date at midnight, moving the current time
	 * forward one day while it is still before the end. E.g. at 15:00 with end set to tomorrow,
	 * one step reaches tomorrow 15:00, which is no longer before the end, so the result is 1; an
	 * end of today or earlier gives 0. Throws if end does not parse.
	 */
	public long daysBetween(String end) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date end_date = sdf.parse(end);
		Calendar end_cal = Calendar.getInstance(); // 获得Calendar实例
		end_cal.setTime(end_date);
		Calendar start_cal = Calendar.getInstance();
		start_cal.setTime(new Date());

		Calendar date = (Calendar) start_cal.clone();
		long daysBetween = 0;

		// 循环获取天数
		while (date.before(end_cal)) {
			date.add(Calendar.DAY_OF_MONTH, 1);

			daysBetween++;
		}
		return daysBetween;

	}
}
