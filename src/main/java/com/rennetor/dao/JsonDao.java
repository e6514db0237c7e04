/*
 * Fetches JSON through the inherited getInfo, turns it into part, Listitem or PicItem objects,
 * writes them to DBHelper tables and returns them. Both menu methods also save the raw response in
 * PerfHelper under "zhuanlan_menu", so the later call overwrites the earlier. Old rows are deleted
 * only when the response has items, and for lists only on a first load. An empty response
 * therefore keeps the old cache, and later pages are added after the first.
 */
package com.rennetor.dao;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.part;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDao extends com.ellavel.dao.JsonDao{

	/**
	 * 获取分类列表
	 * @param url
	 * @param type
	 */
	
	public static List<part> getInformationNames(String url,String type)
			throws Exception {
		DBHelper dbHelper = DBHelper.getDBHelper();
		String strs = getInfo(url);
		PerfHelper.setInfo("zhuanlan_menu", strs);
		List<part> zhuanlans = new ArrayList<part>();
		// A fixed first entry with sa "focus" takes index 0, and server entries follow at i+1, so
		// three server items give indices 0 to 3.
		part o = new part();
		o.part_type = type;
		o.part_index = 0;
		o.part_name = "聚焦";
		o.part_sa = "focus";
		zhuanlans.add(o);
		JSONArray json = new JSONObject(strs).getJSONArray("list");
		int count = json.length();
		for (int i = 0; i < count; i++) {
			o = new part();
			JSONObject obj = json.getJSONObject(i);
			o.part_type = type;
			o.part_index = i + 1;
			o.part_name = obj.getString("title");
			o.part_sa = obj.getString("id");
			zhuanlans.add(o);
		}
		// A size of 1 means the server list was empty: the method returns null and stored parts
		// stay as they were.
		if (zhuanlans.size() == 1) {
			zhuanlans = null;
		} else {
			if (count > 0) {
				// Parts for this type are replaced, not merged, so part_list holds one set per
				// type.
				DataSource.delete("part_list", "part_type=?", new String[]{type});
			}
			dbHelper.insert(zhuanlans, "part_list", part.class);
		}
		return zhuanlans;
	}

	/**
	 * 根据分类获取咨询列表
	 * @param url
	 * @param type
	 * @param isfirstload
	 */
	public static Data getJsonString(String url, String type, boolean isfirstload) throws Exception {
		DBHelper dbHelper = DBHelper.getDBHelper();
		String strs = getInfo(url);
		JSONObject root = new JSONObject(strs);
		Data d = new Data();
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		try {
			// Heads are parsed only for the cid "information_focus". Any failure here, such as a
			// missing "head" array, is caught so the article list still loads with d.obj unset.
			if ("information_focus".equals(type)) {
				JSONArray json = root.getJSONArray("head");
				ArrayList<Listitem> heads = new ArrayList<Listitem>();
				int count = json.length();
				if (isfirstload && count > 0) {
					DataSource.delete("listitemhead", "cid=?", new String[]{type});
				}
				// At most five heads are kept, whatever the response holds.
				for (int i = 0; i < json.length() && i < 5; i++) {
					JSONObject head = json.getJSONObject(i);
					Listitem headItem = new Listitem();
					headItem.cid = type;
					headItem.nid = head.getString("id");
					// ASCII apostrophes in titles and descriptions are stored as the ‘ character.
					headItem.title = head.getString("title").replaceAll("'", "‘");
					try {
						headItem.icon = head.getString("icon");
					} catch (Exception e) {
						e.printStackTrace();
					}
					headItem.getMark();
					headItem.ishead = "true";
					heads.add(headItem);
					// Each head is inserted as soon as it is parsed, so earlier heads stay stored
					// if a later one fails.
					dbHelper.insertObject(headItem, "listitemhead");
				}
				d.obj = heads;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// "list" is required; if it is missing, the exception leaves the method.
		JSONArray json = root.getJSONArray("list");
		int count = json.length();
		if (isfirstload && count > 0) {
			DataSource.delete("listitemarticle", "cid=?", new String[]{type});
		}
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = json.getJSONObject(i);
			o.cid = type;
			o.nid = obj.getString("id");
			o.title = obj.getString("title").replaceAll("'", "‘");
			// des and adddate are read only when present. A missing icon throws inside this try
			// and is ignored, so the item is kept after its des and date are set.
			try {
				if (obj.has("des")) {
					o.des = obj.getString("des").replaceAll("'", "‘");
				}
				if (obj.has("adddate")) {
					o.u_date = obj.getString("adddate");
				}
				o.icon = obj.getString("icon");
			} catch (Exception e) {
			}
			o.getMark();
			al.add(o);
		}
		d.list = al;
		// Articles are stored in one batch only after the whole list parses; a missing id or title
		// throws before this insert.
		dbHelper.insert(al, "listitemarticle", Listitem.class);
		return d;
	}

	/**
	 * Expects a bare JSON array and adds no fixed "focus" entry, so indices start at 1; the parts
	 * are stored and nothing is returned.
	 */
	public static void getTopicNames(String url, String type)
			throws Exception {
		DBHelper dbHelper = DBHelper.getDBHelper();
		String strs = getInfo(url);
		PerfHelper.setInfo("zhuanlan_menu", strs);
		List<part> ps = new ArrayList<part>();
		JSONArray json = new JSONArray(strs);
		int count = json.length();
		for (int i = 0; i < count; i++) {
			part o = new part();
			JSONObject obj = json.getJSONObject(i);
			o.part_type = type;
			o.part_index = i + 1;
			o.part_name = obj.getString("title");
			o.part_sa = obj.getString("id");
			ps.add(o);
		}
		if (ps.size() > 0) {
			DataSource.delete("part_list", "part_type=?", new String[]{type});
		}
		// The insert runs even when the array is empty.
		dbHelper.insert(ps, "part_list", part.class);
	}

	/**
	 * 获取图片列表
	 * @param url
	 * @param stype
	 * @param isfirstload
	 */
	public static Data getJsonPic(String url, String stype,
			boolean isfirstload) throws Exception {
		DBHelper dbHelper = DBHelper.getDBHelper();
		String strs = getInfo(url);
		if (ShareApplication.debug)
			System.out.println(strs);
		JSONArray json = new JSONObject(strs).getJSONArray("list");
		ArrayList<PicItem> al = new ArrayList<PicItem>();
		int count = json.length();
		Data d = new Data();
		if (isfirstload && count > 0) {
			DataSource.delete("listitempic", "cid=?", new String[]{stype});
		}
		// Every picture needs id, title, icon and thumb; thumb is stored in the other field.
		for (int i = 0; i < count; i++) {
			PicItem o = new PicItem();
			JSONObject obj = json.getJSONObject(i);
			o.nid = obj.getString("id");
			o.title = obj.getString("title").replaceAll("'", "‘");
			o.icon = obj.getString("icon");
			o.cid = stype;
			o.other = obj.getString("thumb");
			o.getMark();
			al.add(o);
		}
		d.list = al;
		dbHelper.insert(al, "listitempic", PicItem.class);
		return d;
	}

}
