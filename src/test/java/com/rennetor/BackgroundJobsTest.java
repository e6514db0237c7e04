/*
 * Checks four jobs that run outside a screen: the weekly reminder alarm, the push poll, the
 * sending of stored usage times and the sending of crash reports. Each test drives the app through
 * its own entry points, such as activity setup, service creation, broadcasts and pending intents.
 * It then reads the results from Robolectric's alarm and notification shadows, the PerfHelper
 * settings, the DBHelper tables and the requests the replacement server keeps. The fields share
 * one application and its shadows. The minute format compares stored times to the whole minute.
 */
package com.rennetor;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.AppTimeStatisticsService;
import com.ellavel.entity.Listitem;
import com.ellavel.push.PushReceiver;
import com.ellavel.push.PushService;
import com.rennetor.ui.ArticleActivity;
import com.rennetor.ui.InitActivity;
import com.rennetor.ui.MainActivity;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weekly reminder, the push poll, the usage times and the crash reports. */
public class BackgroundJobsTest extends ServerTest {
	Application app = RuntimeEnvironment.getApplication();
	ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	/**
	 * The pattern has no seconds, so parse(format(now)) gives the start of the current minute.
	 * Stored times written back with ":00" appended still parse, because DateFormat.parse(String)
	 * ignores trailing text.
	 */
	SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Test
	public void weeklyReminderIsSetAgainAfterBootAndPostedAtItsTime() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The stored reminder time must match the scheduled alarm within one second. It must also
		// lie more than six days ahead, which is 518,400,000 ms.
		long at = minute.parse(PerfHelper.getStringData("set_notification_time")).getTime();
		assertEquals(at, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 1000);
		assertTrue(at - System.currentTimeMillis() > 6 * 24 * 3600 * 1000L);
		for (String action : new String[] { Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED }) {
			((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.peekNextScheduledAlarm().operation);
			app.sendBroadcast(new Intent(action));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(action, at, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 60000);
		}
		// The clock reaches the alarm's minute: every stored time moves back by as much.
		while (Calendar.getInstance().get(Calendar.SECOND) > 50)
			Thread.sleep(1000);
		// shift is the distance from the current minute to the alarm. For example, an alarm at
		// 10:00 seven days ahead with now at 09:30 gives seven days and 30 minutes. Subtracting it
		// from all three stored times brings the alarm's minute to now. The sleep loop above keeps
		// the seconds at 50 or less, so the minute does not roll over before the alarm fires.
		long shift = at - minute.parse(minute.format(new Date())).getTime();
		for (String key : new String[] { "set_notification_time", "Alarmalert", "notify" })
			PerfHelper.setInfo(key, minute.format(new Date(minute.parse(PerfHelper.getStringData(key)).getTime() - shift)) + ":00");
		// Sending the pending intent directly fires the alarm. After the looper idles, the
		// notification under id R.string.app_name must open InitActivity with the AlarmReceiver
		// extra set.
		alarms.peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = notifications.getNotification(R.string.app_name);
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(InitActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue(opens.getBooleanExtra("AlarmReceiver", false));
	}

	@Test
	public void pushPollShowsTheNewestItemOnlyWithNetworkAndSwitchOn() throws Exception {
		// Creating PushService schedules a repeating poll every 900,000 ms (15 minutes). Its first
		// firing happens before push_switcher is turned on.
		Robolectric.buildService(PushService.class).create();
		ShadowAlarmManager.ScheduledAlarm poll = alarms.peekNextScheduledAlarm();
		assertEquals(15 * 60 * 1000, poll.getIntervalMs());
		poll.operation.send();
		PerfHelper.setInfo("push_switcher", true);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the poll must post nothing and leave last_push_id as the empty
		// default. The one-second sleep and the idle give any posted work time to run before the
		// check.
		shadowOf(cm).setActiveNetworkInfo(null);
		poll.operation.send();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notifications.size());
		assertEquals("", PerfHelper.getStringData("last_push_id"));
		// Restoring the saved network info lets the next poll reach the server. The test waits for
		// the TO_DO_TASK notification, then expects last_push_id "3" and a tap intent to
		// ArticleActivity carrying the item with nid "301".
		shadowOf(cm).setActiveNetworkInfo(network);
		poll.operation.send();
		waitFor(() -> notifications.getNotification(PushReceiver.TO_DO_TASK) != null);
		assertEquals("3", PerfHelper.getStringData("last_push_id"));
		Notification n = notifications.getNotification(PushReceiver.TO_DO_TASK);
		assertEquals("宝宝发烧怎么护理", shadowOf(n).getContentText());
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ArticleActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("301", ((Listitem) opens.getSerializableExtra("item")).nid);
	}

	@Test
	public void usageTimesAreSentAndDropped() throws Exception {
		// Pausing MainActivity must write one apptime row and start AppTimeStatisticsService. The
		// test creates that service from the recorded intent, waits until the table is empty, and
		// checks the first appdata request the server kept.
		Robolectric.buildActivity(MainActivity.class).setup().pause();
		assertEquals(1, DBHelper.getDBHelper().counts("apptime", null));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AppTimeStatisticsService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(AppTimeStatisticsService.class, started).create();
		waitFor(() -> DBHelper.getDBHelper().counts("apptime", null) == 0);
		JSONObject record = server.kept("appdata").get(0).getJSONObject("record");
		assertEquals("app", record.getString("kind"));
		assertEquals("1", record.getString("flag"));
	}

	@Test
	public void crashReportIsKeptAndSentAtTheNextStart() throws Exception {
		// An uncaught exception on a plain thread must leave exactly one ".cr" file in the files
		// directory. Calling onCreate again plays the next start, which must upload the report as
		// crash_report with the exception text and then delete the file.
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		worker.start();
		worker.join();
		assertEquals(1, app.getFilesDir().listFiles((d, name) -> name.endsWith(".cr")).length);
		((ShareApplication) app).onCreate();
		waitFor(() -> app.getFilesDir().listFiles((d, name) -> name.endsWith(".cr")).length == 0);
		assertTrue(server.kept("crash_report").get(0).getString("data").contains("IllegalStateException: boom"));
	}
}
