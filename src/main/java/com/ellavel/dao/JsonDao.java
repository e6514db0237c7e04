/*
 * Turns JSON replies from the server into entity objects and, for most calls, caches them in local
 * tables. Each list method fetches text through getInfo, which passes the URL with an empty
 * parameter list to ClientInfo.getinfo. It then reads fixed keys and throws when a required one is
 * missing. On a first load with a non-empty reply, the cached rows of that table or category are
 * deleted before the new rows are inserted.
 */
package com.ellavel.dao;

import com.ellavel.entity.Data;
import com.ellavel.entity.Items;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.PicListItem;
import com.ellavel.entity.part;
import com.utils.MySSLSocketFactory;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDao {
	/**
	 * 用于获取评论的数量
	 * 
	 * @param url
	 */
	public static int getCommentsCount(String url) throws Exception {
		// The reply must be a JSON object with an integer "count"; any other reply throws a
		// JSONException.
		String strs = getInfo(url);
		return new JSONObject(strs).getInt("count");
	}

	/**
	 * Maps each "list" entry to an Items, with name as title, content as des and adddate as other.
	 * Nothing is cached, and a missing key in any entry throws.
	 */
	public static Data getJsonStringAbreast(String url) throws Exception {// 去数据
		Data d = new Data();
		String strs = getInfo(url);
		JSONArray json = new JSONObject(strs).getJSONArray("list");
		ArrayList al = new ArrayList();
		int count = json.length();
		for (int i = 0; i < count; i++) {
			JSONObject obj = json.getJSONObject(i);
			Items o = new Items();
			o.title = obj.getString("name");
			o.des = obj.getString("content").replaceAll("'", "‘");
			o.other = obj.getString("adddate");
			al.add(o);
		}
		d.list = al;
		return d;
	}

	public static Data getJsonHomeString(String url, boolean isfirstload) throws Exception {// 去数据
		DBHelper db = DBHelper.getDBHelper();
		String strs = getInfo(url);
		// A reply that is no list and holds "无" is treated as no data: returns null and leaves
		// the cached home rows alone. A list is read whatever its titles hold.
		if (strs.trim().startsWith("[") || strs.indexOf("无") == -1) {
			JSONArray json = new JSONArray(strs);
			Data d = new Data();
			ArrayList<Listitem> al = new ArrayList<Listitem>();
			int count = json.length();
			// Old home rows are deleted only on a first load that brought items, so an empty array
			// keeps the cache.
			if (count > 0 && isfirstload)
				DataSource.delete("listitemhome", null, null);
			for (int i = 0; i < count; i++) {
				Listitem o = new Listitem();
				JSONObject obj = json.getJSONObject(i);
				o.nid = obj.getString("id");
				o.title = obj.getString("title");
				o.des = obj.getString("des").replaceAll("'", "‘");
				o.icon = obj.getString("icon");
				o.u_date = obj.getString("adddate");
				// sugfrom and author are optional: when absent or of the wrong type, sugfrom keeps
				// its default 0 and author stays null.
				try {
					o.sugfrom = obj.getInt("sugfrom");
				} catch (Exception e) {
				}
				try {
					o.author = obj.getString("author");
				} catch (Exception e) {
				}
				o.getMark();
				al.add(o);
			}
			d.list = al;
			db.insert(al, "listitemhome", Listitem.class);
			return d;
		}
		return null;
	}

	public static Data getJsonString(String url, String cid, boolean isfirstload) throws Exception {// 去数据
		DBHelper db = DBHelper.getDBHelper();
		String strs = getInfo(url);
		System.out.println("uuuuuuuuuuuuuuuuuuu:" + url + "            " + strs);
		JSONObject root = new JSONObject(strs);
		JSONArray json = root.getJSONArray("list");
		Data d = new Data();
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		int count = json.length();
		// The head row and the article rows of this cid are cleared together, and only when the
		// reply has list entries.
		if (isfirstload && count > 0) {
			DataSource.delete("listitemhead", "cid=?", new String[] { cid });
			DataSource.delete("listitemarticle", "cid=?", new String[] { cid });
		}
		// Any failure while reading the head, including a missing "head" key, is printed and
		// skipped. Then d.obj stays unset, no head row is stored, and the list is still read.
		try {
			JSONObject head = root.getJSONObject("head");
			Listitem headItem = new Listitem();
			headItem.cid = cid;
			headItem.nid = head.getString("id");
			headItem.title = head.getString("title").replaceAll("'", "‘");
			headItem.des = head.getString("des");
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
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = json.getJSONObject(i);
			o.cid = cid;
			// id and title are required; a missing one throws out of the method before any article
			// row is inserted.
			o.nid = obj.getString("id");
			o.title = obj.getString("title").replaceAll("'", "‘");
			// One try covers des, adddate and icon, so a missing icon leaves icon null after des
			// and date are set, and the item is still kept.
			try {
				if (obj.has("des")) {
					o.des = obj.getString("des").replaceAll("'", "‘");
				}
				if (obj.has("adddate")) {
					o.u_date = obj.getString("adddate");
				}
				o.icon = obj.getString("icon");
			} catch (Exception e) {
				;
			}
			o.getMark();
			al.add(o);
		}
		d.list = al;
		db.insert(al, "listitemarticle", Listitem.class);
		return d;
	}
	public static Data getJsonPic(String url, String cid, boolean isfirstload) throws Exception {// 去数据
		DBHelper db = DBHelper.getDBHelper();
		String strs = getInfo(url);
		JSONArray json = new JSONObject(strs).getJSONArray("list");
		ArrayList<PicItem> al = new ArrayList<PicItem>();
		int count = json.length();
		Data d = new Data();
		if (isfirstload && count > 0) {
			DataSource.delete("listitempic", "cid=?", new String[] { cid });
		}
		for (int i = 0; i < count; i++) {
			PicItem o = new PicItem();
			JSONObject obj = json.getJSONObject(i);
			o.nid = obj.getString("id");
			o.title = obj.getString("title").replaceAll("'", "‘");
			o.icon = obj.getString("icon");
			// The mark joins category and item id, e.g. cid "3" and id "42" give "3_42".
			o.n_mark = cid + "_" + o.nid;
			if (obj.has("des")) {
				o.des = obj.getString("des");
			}
			o.cid = cid;
			o.getMark();
			al.add(o);
		}
		d.list = al;
		db.insert(al, "listitempic", PicItem.class);
		return d;
	}

	/**
	 * Reads a bare array of pictures that all belong to one item, so each gets cid as its nid.
	 * Rows are added to listitempicitem without clearing old ones, and the plain list is returned
	 * instead of a Data.
	 */
	public static ArrayList getJsonString_pic(String url, String cid) throws Exception {// 去数据
		DBHelper db = DBHelper.getDBHelper();
		String strs = getInfo(url);
		JSONArray json = new JSONArray(strs);
		ArrayList al = new ArrayList();
		int count = json.length();
		for (int i = 0; i < count; i++) {
			PicListItem o = new PicListItem();
			JSONObject obj = json.getJSONObject(i);
			o.nid = cid;
			o.des = obj.getString("des").replaceAll("'", "‘");
			o.icon = obj.getString("icon");
			if (obj.has("author"))
				o.author = obj.getString("author").replaceAll("'", "‘");
			o.title = obj.getString("title").replaceAll("'", "‘");
			// The mark is the icon followed by cid, e.g. icon "a.jpg" and cid "7" give "a.jpg7".
			o.n_mark = o.icon + cid;
			al.add(o);
		}
		db.insert(al, "listitempicitem", PicListItem.class);
		return al;
	}

	/**
	 * Posts the pairs as a UTF-8 form and builds c through its no-argument constructor. Each
	 * public Integer or String field is read from the JSON key equal to its lower-cased name, so
	 * field "Count" reads "count". Fields of other types keep their defaults, and a missing key
	 * throws.
	 */
	public static Object getJsonObject(String url, List<NameValuePair> nameValuePairs, Class c) throws Exception {
		HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
		HttpResponse response = httpclient.execute(httppost);
		String strs = EntityUtils.toString(response.getEntity(), "utf-8");
		Object o = c.newInstance();
		Field[] fs = c.getFields();
		JSONObject obj = new JSONObject(strs);
		for (Field f : fs) {
			if (f.getType().getSimpleName().equals("Integer")) {
				// get returns the raw JSON value, and set throws IllegalArgumentException unless
				// that value is an Integer.
				f.set(o, obj.get(f.getName().toLowerCase()));
			} else if (f.getType().getSimpleName().equals("String")) {
				f.set(o, obj.getString(f.getName().toLowerCase()));
			}
		}
		httpclient.getConnectionManager().shutdown();
		return o;
	}

	/**
	 * Stores the raw reply in PerfHelper under "zhuanlan_menu" before parsing, so it is kept even
	 * if parsing fails. A non-empty array replaces the part_list rows whose part_type is cid. Each
	 * part records its array position as part_index, and the raw text is returned.
	 */
	public static String getNames(String url, String cid) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = getInfo(url);
		PerfHelper.setInfo("zhuanlan_menu", strs);
		List<part> parts = new ArrayList<part>();
		JSONArray ajson = new JSONArray(strs);
		int count = ajson.length();
		if (count > 0) {
			DataSource.delete("part_list", "part_type=?", new String[] { cid });

		}
		for (int i = 0; i < count; i++) {
			part o = new part();
			JSONObject obj = ajson.getJSONObject(i);
			o.part_type = cid;
			o.part_index = i;
			o.part_name = obj.getString("name");
			o.part_sa = obj.getString("sa");
			parts.add(o);
		}
		db.insert(parts, "part_list", part.class);
		return strs;
	}

	public static String getInfo(String url) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		return ClientInfo.getinfo(url, param);
	}
}
