package com.ellavel.apptime;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.utils.cache.DBHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Started by the screens at every launch and stopped when the app ends. Once per start it hands
 * the kept SetApptime records to ApptimePost.post; when the server has taken them, ApptimePost
 * sends what 1 to the given handler, which then drops those records.
 */
public class AppTimeStatisticsService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		new Thread() {
			public void run() {
				try {
					final ArrayList<SetApptime> list = DBHelper.getDBHelper().select(
							"apptime", SetApptime.class, null, 0, 100);
					if (list.size() == 0) {
						return;
					}
					JSONArray result = new JSONArray();
					for (SetApptime t : list) {
						JSONObject o = new JSONObject();
						o.put("kind", t.kind);
						o.put("nid", t.nid);
						o.put("src", t.src);
						o.put("start_time", t.start_time);
						o.put("end_time", t.end_time);
						o.put("flag", t.flag);
						result.put(o);
					}
					ApptimePost.post(result, new Handler(Looper.getMainLooper()) {
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								DBHelper db = DBHelper.getDBHelper();
								for (SetApptime t : list) {
									db.delete_fav("apptime", "c_id=?",
											new String[] { String.valueOf(t.c_id) });
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
