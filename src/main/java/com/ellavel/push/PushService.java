/*
 * Registers a repeating wake-up alarm when the service is created. The alarm sends a broadcast to
 * PushReceiver every 15 minutes (15*60*1000 = 900000 ms), and the first one fires right away on
 * the elapsed-realtime clock.
 */
package com.ellavel.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.Calendar;

public class PushService extends Service{
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void push(){
		Intent intent = new Intent();
		intent.setClass(this, PushReceiver.class);
		// Request code 0 and flags 0 give back a matching existing PendingIntent, so re-creating
		// the service replaces the same alarm instead of adding a second one.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		
		long firstTime = SystemClock.elapsedRealtime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 1);
		int timer = 15*60*1000;//15分钟检查一次
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
                timer, sender);
	}
	
	@Override
	public void onCreate() {
		push();
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
