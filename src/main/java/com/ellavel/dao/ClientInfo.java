package com.ellavel.dao;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.info;
import com.ellavel.push.AlarmReceiver;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.MySSLSocketFactory;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ClientInfo {

	/**
	 * 
	 * @return 通知时间用于提醒计算时间
	 */
	public static String getAlarmDate() {
		SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");// 设置要读的时间字符串格式
		Date beginDate = new Date();// 取出当前日期
		Calendar date = Calendar.getInstance();
		date.setTime(beginDate);
		// 设置推送有效期七天
		date.set(Calendar.DATE, date.get(Calendar.DATE) + 7);
		try {
			beginDate = dft.parse(dft.format(date.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Random rand = new Random();
		// 随机分配 21:00 至 22:00 之间的提醒时间
		int h = rand.nextInt(13);
		String hstr = "";
		if (h != 0 && h != 1)
			if (h == 12)
				hstr = " 22:00:00";
			else
				hstr = " 21:" + h * 5 + ":00";
		else
			hstr = " 21:0" + h * 5 + ":00";
		if (ShareApplication.debug)
			Log.i("xl", "提醒时间" + hstr);
		PerfHelper.setInfo("Alarmalert",
				dft.format(beginDate) + hstr);
		PerfHelper
				.setInfo("notify", dft.format(beginDate) + hstr);
		return dft.format(beginDate) + hstr;
	}

	public static boolean isMax() {
		boolean set_push = true;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// 通知提醒时间
		String Warningtime = PerfHelper
				.getStringData("Alarmalert");
		String notifiy = PerfHelper
				.getStringData("set_notification_time");
		if (Warningtime != null && !"".equals(Warningtime)) {
			String ss = Warningtime.substring(10);
			Warningtime = Warningtime.substring(0, 16);
			if (notifiy != null && !"".equals(notifiy)) {
				notifiy = notifiy.substring(0, 16);
				String systemTime = sdf.format(new Date()).toString();
				Date begin = null;
				Date end = null;
				Date noti = null;
				try {
					end = sdf.parse(Warningtime);
					begin = sdf.parse(systemTime);
					noti = sdf.parse(notifiy);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (begin.getTime() > end.getTime()) {
					PerfHelper
							.setInfo("Alarmalert",
									systemTime.split(" ")[0]
											+ ss);
					set_push = true;
				} else if (begin.getTime() >= noti.getTime()
						&& begin.getTime() < end.getTime()) {
					PerfHelper
							.setInfo("Alarmalert",
									systemTime.split(" ")[0]
											+ ss);
					set_push = false;
				} else
					set_push = false;
			}
		}
		return set_push;
	}

	public static void setAlarmTime(Context context, boolean istrue) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent mIntent = new Intent("com.ellavel.alarm.action");
		mIntent.setClass(context, AlarmReceiver.class);
		PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, 0,
				mIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
		// AlarmManager.RTC_WAKEUP 这个参数很重要 会在你手机闲置十几分钟之后准时触发定时器
		int week = 24 * 60 * 60 * 1000 * 7;// 服务循环时间 一周
		// 程序重新定机器时间和推送时间的提醒
		long settime = getTimeDifference(istrue);
		// 时间差为负数就加一周
		if (settime < 0)
			settime += week;
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ settime, week, mAlarmSender);
	}

	/**
	 * 
	 *            通知时间是否变了
	 */
	public static boolean isAlert() {
		boolean sw = true;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// 通知提醒时间
		String notifiy = PerfHelper.getStringData("set_notification_time");
		if (notifiy == null || "".equals(notifiy))
			return true;
		else {
			notifiy = notifiy.substring(0, 16);
			String systemTime = sdf.format(new Date()).toString();
			Date begin = null;
			Date noti = null;
			try {
				begin = sdf.parse(systemTime);
				noti = sdf.parse(notifiy);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (begin.getTime() < noti.getTime())
				PerfHelper.setInfo("Alarmalert",
						PerfHelper.getStringData("notify"));
			if (getTimeDifference(false) % (1000 * 60 * 60 * 24 * 7) == 0)
				sw = true;
			else
				sw = false;
		}
		return sw;
	}

	public static long getTimeDifference(boolean istrue) {
		long settime = 1992;
		String sd = "yyyy-MM-dd HH:mm";
		// 如果切换推送时间
		String set = PerfHelper
				.getStringData("set_notification_time");
		if (set != null && !"".equals(set)) {
			// 通知时间与当前时间进行比较 时间差
			set = set.substring(0, 16);
			if (istrue) {
				sd = "yyyy-MM-dd HH:mm:ss";
				set += ":00";
			}
			SimpleDateFormat sdf = new SimpleDateFormat(sd);
			String systemTime = sdf.format(new Date()).toString();
			Date begin = null;
			Date end = null;
			try {
				end = sdf.parse(set);
				begin = sdf.parse(systemTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			settime = end.getTime() - begin.getTime();
		} 
		return settime;
	}

	/**
	 * 给服务器发送用户信息，uid
	 * 
	 * @param pid
	 * @param ac
	 * @throws Exception
	 */
	public static void sendClient_UserInfo(String pid, Activity ac)
			throws Exception {
		String device_id = Settings.Secure.getString(ac.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		PerfHelper.setInfo("push_switcher",
				true);
		WifiManager mWifiManager = (WifiManager) ac
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		device_id = mWifiInfo.getMacAddress() + pid + device_id;
		if (device_id.length() > 40) {
			device_id = device_id.substring(0, 40);
		}
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pid", pid));
		param.add(new BasicNameValuePair("device_id", device_id));
		param.add(new BasicNameValuePair("platform", "a"));
		param.add(new BasicNameValuePair("mobile", android.os.Build.MODEL));
		HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();// 创建默认的http客户端
		HttpPost hp = new HttpPost(
				"http://app-backend.example/api/dbms2.php?action=dbms.getuid");
		try {
			hp.setEntity(new UrlEncodedFormEntity(param, "utf-8"));// 设置数据
			HttpResponse response = httpclient.execute(hp);// 提交数据
			String json = EntityUtils.toString(response.getEntity(), "utf-8");// 返回数据
			JSONObject jo = new JSONObject(json);
			if (jo.getString("code").equals("1")) {
				String uid = jo.getString("uid");
				PerfHelper.setInfo("set_user", uid);
			} else {
				Utils.showToast(R.string.server_error);
			}
		} catch (Exception e) {
			throw new RuntimeException("UID ERROR");
		}
	}

	public static void senduser_feedback(final String email,
			final String comment, final Handler handler) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("suggest", comment));
		param.add(new BasicNameValuePair("os_ver", android.os.Build.VERSION.RELEASE));
		param.add(new BasicNameValuePair("email", email));
		new Thread() {
			@Override
			public void run() {
				try {
					param.add(new BasicNameValuePair("client_ver", ShareApplication.shaer
							.getVersionName()));
					String jsonstr = ClientInfo.getinfo(Urls.suggest_url, param);

					JSONObject jo = new JSONObject(jsonstr);
					info i = new info();
					i.code = jo.getString("code");
					i.msg = jo.getString("msg");
					if ("0".equals(i.code)) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	public static String getinfo(String url, List<NameValuePair> param)
			throws Exception {
		param.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
		param.add(new BasicNameValuePair("platform", "a"));
		param.add(new BasicNameValuePair("mobile", android.os.Build.MODEL));
		param.add(new BasicNameValuePair("pid", FinalVariable.pid));
		param.add(new BasicNameValuePair("e", JniUtils.getkey()));
		HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();// 创建默认的http客户端
		HttpPost hp = new HttpPost(url);
		String str = url;
		Log.e("地址：-----------", url);
		for (NameValuePair bp : param) {
			BasicNameValuePair b = ((BasicNameValuePair) bp);
			str += "&" + b.getName() + "=" + b.getValue();
		}
		hp.setEntity(new UrlEncodedFormEntity(param, "utf-8"));// 设置数据
		HttpResponse response = httpclient.execute(hp);// 提交数据
		return EntityUtils.toString(response.getEntity(), "utf-8");// 返回数据
	}
}
