/*
 * Fetches JSON text through JsonDao.getInfo and turns it into Listitem and Data objects or side
 * effects. getJsonString also replaces the cached rows for a cid in DBHelper tables. sendBabyInfo
 * reports its outcome as a Handler message instead of a return value. getInitPic downloads two
 * images and keeps the server timestamp in PerfHelper so it can be sent with the next request.
 */
package com.rennetor.utils;

import android.os.Handler;
import android.util.Log;

import com.rennetor.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.utils.JniUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageLoadUtils;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyJsonDao {
	/**
	 * Path appended to the main_url string resource when getInitPic builds its request.
	 */
	public static String init_url = "/default_cover.php";

	/**
	 * 宝宝信息保存
	 * 
	 * @param url
	 * @param handler
	 */
	public static void sendBabyInfo(String url, Handler handler) {
		String strs;
		try {
			strs = JsonDao.getInfo(url);
			if (ShareApplication.debug) {
				Log.i("devlog", "宝宝信息保存  url:" + url);
				Log.i("devlog", "宝宝信息保存  json:" + strs);
			}
			JSONObject json = new JSONObject(strs);
			// A code of 1 sends message 1. Any other code, and any failure from the request, the
			// parsing or a missing "code" key, sends message 4, so every call sends exactly one
			// message.
			if (json.getInt("code") == 1) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(4);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}
	}

	/** 最热关注 **/
	public static List<Listitem> ListHotWord(String url) throws Exception{
		String strs = JsonDao.getInfo(url);
		if (ShareApplication.debug) {
			Log.i("devlog", "最热关注  url:" + url);
			Log.i("devlog", "最热关注  json:" + strs);
		}
		JSONObject json = new JSONObject(strs);
		List<Listitem> list = new ArrayList<Listitem>();
		JSONArray js = json.getJSONArray("list");
		for (int i = 0; i < js.length(); i++) {
			Listitem item = new Listitem();
			item.title = js.getJSONObject(i).getString("word");
			list.add(item);
		}
		return list;
	}
	
	/** 关键字搜索 **/
	public static List<Listitem> ListSearchResult(String url,String keyword) throws Exception{
		// The keyword is appended to url unchanged, as a keyword parameter.
		String strs = JsonDao.getInfo(url+"&keyword="+keyword);
		if (ShareApplication.debug) {
			Log.i("devlog", "关键字搜索  url:" + url+"&keyword="+keyword);
			Log.i("devlog", "关键字搜索  json:" + strs);
		}
		JSONObject json = new JSONObject(strs);
		List<Listitem> list = new ArrayList<Listitem>();
		JSONArray js = json.getJSONArray("list");
		for (int i = 0; i < js.length(); i++) {
			JSONObject obj = js.getJSONObject(i);
			Listitem item = new Listitem();
			item.nid = obj.getString("id");
			item.title = obj.getString("title");
			item.icon = obj.getString("icon");
			item.des = obj.getString("des");
			// n_mark is the id with a fixed prefix, so id "12" gives "search_result12".
			item.n_mark = "search_result" + item.nid;
			list.add(item);
		}
		return list;
	}

	public static Data getJsonString(String url, String cid,
			boolean isfirstload) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = JsonDao.getInfo(url);
		JSONObject root = new JSONObject(strs);
		JSONArray json = root.getJSONArray("list");
		Data d = new Data();
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		int count = json.length();
		// Cached rows for this cid are deleted only on a first load whose list has at least one
		// item, so an empty first response leaves the old cache in place.
		if (isfirstload && count > 0) {
			DataSource.delete("listitemhead", "cid=?", new String[] { cid });
			DataSource.delete("listitemarticle", "cid=?", new String[] { cid });
		}
		// The head block is optional. Any failure while reading or storing it is printed and
		// skipped, which leaves d.obj unset while the list below is still parsed.
		try {
			JSONObject head = root.getJSONObject("head");
			Listitem headItem = new Listitem();
			headItem.cid = cid;
			headItem.nid = head.getString("id");
			// Apostrophes in titles and descriptions are replaced with ‘ before the values are
			// stored.
			headItem.title = head.getString("title").replaceAll("'", "‘");
			// A missing icon is ignored and leaves the field at its default.
			try {
				headItem.icon = head.getString("icon");
			} catch (Exception e) {
			}
			headItem.getMark();
			headItem.ishead = "true";
			d.obj = headItem;
			db.insertObject(headItem, "listitemhead");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// id and title are required for each item. A missing one throws out of the method after
		// the old rows may already have been deleted and before anything is inserted.
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = json.getJSONObject(i);
			o.cid = cid;
			o.nid = obj.getString("id");
			o.title = obj.getString("title").replaceAll("'", "‘");
			if (obj.has("des")) {
				o.des = obj.getString("des").replaceAll("'", "‘");
			}

			// pubdate takes precedence over adddate. If neither is present, u_date stays unset.
			if (obj.has("pubdate")) {
				o.u_date = obj.getString("pubdate");
			} else if (obj.has("adddate")) {
				o.u_date = obj.getString("adddate");
			}
			try {
				o.icon = obj.getString("icon");
			} catch (Exception e) {
			}
			o.getMark();
			al.add(o);
		}
		d.list = al;
		// All items are inserted in one call after the loop, and the returned Data holds the same
		// list.
		db.insert(al, "listitemarticle", Listitem.class);
		return d;
	}

	public static Data getInitPic() throws Exception {

		// The URL is main_url + init_url + "?timestamp=" + the stored init_timestamp + "&e=" + the
		// value from JniUtils.getkey().
		String url = ShareApplication.shaer.getResources().getString(
				R.string.main_url)
				+ init_url
				+ "?timestamp="
				+ PerfHelper.getStringData("init_timestamp")
				+ "&e=" + JniUtils.getkey();
		String strs = JsonDao.getInfo(url);
		JSONObject json = new JSONObject(strs);

		// Only code 1 triggers the downloads. The new timestamp is saved after both download
		// calls, and the next request sends it.
		if (1 == json.getInt("code")) {
			String path_back = json.getString("default_url");
			String face_back = json.getString("cover_url");
			ImageLoadUtils.downloadFile(path_back, null);
			ImageLoadUtils.downloadFile(face_back, null);

			String timestamp = json.getString("timestamp");
			PerfHelper.setInfo("init_timestamp", timestamp);
		}
		// Returns null on every path that does not throw, so callers get nothing back apart from
		// the side effects.
		return null;

	}
}
