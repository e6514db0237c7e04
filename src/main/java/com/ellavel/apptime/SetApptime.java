package com.ellavel.apptime;

import com.utils.cache.DBHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 统计应用使用时间和稿件阅读时间. One record is one row of the table "apptime", found by kind, nid
 * and start_time: kind "app" (nid "0") for a use of the app, "article" for the reading of an
 * article, src telling where it came from. Every up_end_time keeps the latest end time with its
 * flag: "1" when the screen was paused, "0" when it ended. AppTimeStatisticsService sends the rows.
 */
public class SetApptime {
	public Integer c_id;
	public String kind;
	public String nid;
	public String src;
	public String start_time;
	public String end_time;
	public String flag;

	/**
	 * For rows read back from the database.
	 */
	public SetApptime() {
	}

	public SetApptime(Date start, String kind, String id, String src) {
		this.start_time = format(start);
		this.kind = kind;
		this.nid = id;
		this.src = src;
	}

	public void up_end_time(Date start, Date end, String flag) {
		up_end_time(start, end, nid, flag);
	}

	public void up_end_time(Date start, Date end, String nid, String flag) {
		this.start_time = format(start);
		this.end_time = format(end);
		this.nid = nid;
		this.flag = flag;
		try {
			DBHelper db = DBHelper.getDBHelper();
			db.delete_fav("apptime", "kind=? and nid=? and start_time=?",
					new String[] { kind, nid, start_time });
			db.insertObject(this, "apptime");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
