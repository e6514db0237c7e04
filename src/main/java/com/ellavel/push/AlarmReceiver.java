/*
 * Handles three broadcasts. The custom alarm action posts a notification that plays the default
 * sound, cancels itself when tapped and opens an activity whose class name is read from a string
 * resource. Boot-completed and time-set both call ClientInfo.setAlarmTime again, passing false
 * when ClientInfo.isAlert() is true and true otherwise.
 */
package com.ellavel.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.ClientInfo;

/**
 * 
 * 接收到闹钟广播时生成通知栏消息。
 * 开机或手机设定了时间之后，重新设定闹钟。
 */
public class AlarmReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ShareApplication.debug) {
			Log.i("xl", "AlarmReceiver>>>>>>>>>" + action);
		}
		if ("com.ellavel.alarm.action".equals(action)) {
			// A notification is posted only when isMax() is false and isAlert() is true; in every
			// other case the alarm is ignored.
			if (!ClientInfo.isMax()) {// 是否达到最大值
				if (ClientInfo.isAlert()) {
					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification();
					notification.icon = R.drawable.ic_push;
					notification.tickerText = context
							.getResources().getString(R.string.app_name);
					notification.defaults = Notification.DEFAULT_SOUND;
					notification.flags = Notification.FLAG_AUTO_CANCEL;

					// The target activity is looked up by name at run time from
					// R.string.notification_activity.
					Class c = null;
					try {
						c = Class.forName(context.getResources()
								.getString(R.string.notification_activity));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					Intent openIntent = new Intent(context, c);
					// The extra lets the opened activity tell that it was launched from this alarm
					// notification.
					openIntent.putExtra("AlarmReceiver", true);
					PendingIntent contentIntent = PendingIntent.getActivity(
							context, 0, openIntent, 0);

					notification
							.setLatestEventInfo(context, context
									.getResources()
									.getString(R.string.notification_title),
									context.getResources().getString(
											R.string.notification_des),
									contentIntent);
					// The id is always R.string.app_name, so each alarm replaces the previous
					// notification instead of adding another one.
					nm.notify(R.string.app_name, notification);
				}
			}
		} else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
			// 开机启动广播
			if (ClientInfo.isAlert()) {
				ClientInfo.setAlarmTime(context, false);
			} else {
				ClientInfo.setAlarmTime(context, true);
			}
		} else if (action.equals("android.intent.action.TIME_SET")) {
			// A clock change gets the same handling as boot, so the alarm is set again relative to
			// the new time.
			if (ClientInfo.isAlert()) {
				ClientInfo.setAlarmTime(context, false);
			} else {
				ClientInfo.setAlarmTime(context, true);
			}
		}
	}
}
