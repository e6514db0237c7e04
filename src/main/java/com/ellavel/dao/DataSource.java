package com.ellavel.dao;

import android.database.DatabaseUtils;

import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.PicListItem;
import com.ellavel.weibo.WeiboDao;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class DataSource {

	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public static long count(String tablename, String where) {
		DBHelper db = DBHelper.getDBHelper();
		return db.counts(tablename, where);
	}

	public static List getXmlPicDataByNet(String url, String type, int page,
			int length) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		ArrayList al = db.select("listitempicitem", PicListItem.class,
				"nid=" + sqlLiteral(type), page, length);
		if (al.size() == 0)
			al = JsonDao.getJsonString_pic(url + type + "&offset=" + page
					* length + "&count=" + length, type);
		return al;
	}

	public static List getPicItem(String url, String type, int page,
			int length, int cid, String DATABASE_TABLE, Class c)
			throws Exception {
		DBHelper db = DBHelper.getDBHelper();

		try {
			ArrayList list = db.select(DATABASE_TABLE, c, "nid=" + sqlLiteral(url),
					page, 10);
			if (list.size() != 0)
				return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Data getListDataByNet(String url, String type, int page,
			int length, boolean isfirstload) throws Exception {
		return JsonDao.getJsonString(url + type + "&offset=" + page * length
				+ "&count=" + length, type, isfirstload);
	}

	public static Data getPicListDataByDB(String DATABASE_TABLE, String type,
			int page, int length, Class c) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		if (type.startsWith("AbsFavoritesActivity"))
			return null;
		try {
			ArrayList al = db.select(DATABASE_TABLE, c, "cid=" + sqlLiteral(type),
					page, length);
			if (al.size() != 0) {
				Data data = new Data();
				data.list = al;
				return data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Data getPicListByNet(String url, String type, int page,
			int length, boolean isfirstload) throws Exception {
		Data data = null;
		if (type.startsWith("AbsFavoritesActivity")) {
			DBHelper db = DBHelper.getDBHelper();
			ArrayList al = db.select(type.replace("AbsFavoritesActivity", ""),
					PicItem.class, null, page, length);
			data = new Data();
			data.list = al;
			return data;
		} else {
			String urls = url + type + "&offset=" + page * length + "&count="
					+ length;
			data = JsonDao.getJsonPic(urls, type, isfirstload);
		}
		return data;
	}

	public static Data weilist_FromNet(String url, String type, int page,
			int length) throws Exception {
		String urls = "http://app-backend.example/weibo_list.php?page=" + page;
		Data d = new Data();
		d.list = WeiboDao.getJsonString_weibo(urls);
		return d;
	}

	public static List getPicItemListByNet(String url, String type, int page,
			int length, int cid, String DATABASE_TABLE) throws Exception {
		return null;
	}

	public static void delete(String type, String where, String[] values) {
		DBHelper db = DBHelper.getDBHelper();
		db.delete_fav(type, where, values);
	}

	public static void insertRead(String nid) {
		DBHelper db = DBHelper.getDBHelper();
		// 转义单引号，防止拼接 SQL 出错
		String safeNid = nid == null ? null : nid.replace("'", "''");
		db.insertRead("insert into readitem (nid) values('" + safeNid + "');");
	}

	public static void updateac(String tablename, String url, String column,
			String value) {
		DBHelper db = DBHelper.getDBHelper();
		db.updateac(tablename, url, column, value);
	}

	public static Data list_Fromnet(String listUrl, String oldtype, int page,
			int length, boolean isfirstload, String part_type) throws Exception {
		if (oldtype.startsWith("AbsFavoritesActivity")) {
			DBHelper db = DBHelper.getDBHelper();
			ArrayList al = db.select(
					oldtype.replace("AbsFavoritesActivity", ""), Listitem.class,
					null, page, length);
			Data data = new Data();
			data.list = al;
			return data;
		} else
			return JsonDao.getJsonString(listUrl + oldtype + "&offset=" + page
					* length + "&count=" + length, oldtype, isfirstload);
	}

	/**
	 * 获得列表header、body
	 * 
	 * @param oldtype
	 * @return
	 * @throws Exception
	 */
	public static Data list_fromDB(String oldtype, int page, int length)
			throws Exception {
		Data d = null;
		ArrayList al = null;
		DBHelper db = DBHelper.getDBHelper();
		if (oldtype.startsWith("AbsFavoritesActivity"))
			return null;
		Listitem head = (Listitem) db.select_Obj_1("listitemhead",
				Listitem.class, "cid=" + sqlLiteral(oldtype));
		al = db.select("listitemarticle", Listitem.class, "cid="
				+ sqlLiteral(oldtype), page, length);
		if (al.size() != 0) {
			d = new Data();
			// 条目列表
			d.list = al;
			// 头条
			d.obj = head;
		}
		return d;
	}

	public static Data getXmlHomeDataByDB(int page, int length)
			throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		ArrayList al = db.select("listitemhome", Listitem.class, null, page,
				length);

		if (al.size() != 0) {
			Data d = new Data();
			d.list = al;
			return d;
		}
		return null;
	}

	public static Data getXmlHomeDataByNet(String url, int page, int length,
			boolean isfirstload, int adcount) throws Exception {
		return JsonDao.getJsonHomeString(url + "&offset=" + (page * length - adcount)
				+ "&count=" + length, isfirstload);
	}

}
