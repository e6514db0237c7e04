/*
 * Loads one page of list items, either from the local database or from the network. A type that
 * starts with "AbsFavoritesActivity" is read from a local table named by the rest of the type. Any
 * other type is turned into a paged URL and handed to JsonDao, which parses the response and
 * caches it. list_fromDB reads that cache back for offline display.
 */
package com.rennetor.dao;

import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.utils.cache.DBHelper;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class DataSource extends com.ellavel.dao.DataSource{

	/**
	 * 网络获取列表
	 * @param baseurl
	 * @param type
	 * @param p
	 * @param cnum
	 * @param isfirstload
	 * @param lastpath
	 */
	public static Data list_Fromnet(String baseurl, String type, int p,
			int cnum, boolean isfirstload,String lastpath) throws Exception {
		Data data = null;
        //如果是收藏列表就读取本地
		if (type.startsWith("AbsFavoritesActivity")) {
			DBHelper dbHelper = DBHelper.getDBHelper();
			ArrayList<Listitem> head_list = dbHelper.select(
					"listitemhead",
					Listitem.class,
					"cid='" + lastpath + "_" + type + "'", 0, 5);
			// The table name is what remains after the prefix is removed, for example
			// "AbsFavoritesActivitylistitemarticle" becomes "listitemarticle".
			String t_type = type.replace("AbsFavoritesActivity", "");
			ArrayList<Listitem> list = dbHelper.select(t_type, Listitem.class, null, p, cnum);
			data = new Data();
			data.list = list;
			if (head_list == null) {
				data.obj = null;
			} else {
				data.obj = head_list;
			}
		} else {
			// Paging is turned into an offset, so p=2 with cnum=10 gives "&offset=20&count=10".
			// The parameters start with '&', so baseurl plus type must already open the query
			// string.
			String url = baseurl + type + "&offset=" + p * cnum + "&count="
					+ cnum;
			data = JsonDao.getJsonString(url, lastpath + "_" + type, isfirstload);
		}
		return data;
	}

	

	/**
	 * 本地数据库查询
	 * @param type
	 * @param p
	 * @param cnum
	 */
	public static Data list_fromDB(String type, int p, int cnum)
			throws Exception {
		DBHelper dbHelper = DBHelper.getDBHelper();
		Data data = null;
		// 收藏列表
		if (type.startsWith("AbsFavoritesActivity")) {
			// Favorites are never read from the cache here; callers get null for them.
			data = null;
		} else {
			ArrayList<Listitem> head_list = dbHelper.select(
					"listitemhead",
					Listitem.class,
					"cid='" + type + "'", 0, 100);
			ArrayList<Listitem> list = dbHelper.select(
					"listitemarticle",
					Listitem.class,
					"cid='" + type + "'", p, cnum);
			// If no article rows are found, data stays null even when head rows exist, and the
			// caller sees no cached page.
			if (list.size() != 0) {
				data = new Data();
				data.list = list;
				if (head_list == null) {
					data.obj = null;
				} else {
					data.obj = head_list;
				}
			}
		}
		return data;
	}

	/**
	 * 获取图片列表
	 * @param baseurl
	 * @param type
	 * @param p
	 * @param cnum
	 * @param isfirst
	 */
	public static Data getPicListByNet(String baseurl, String type,
			int p, int cnum, boolean isfirst) throws Exception {
		Data data;
		// 收藏列表
		if (type.startsWith("AbsFavoritesActivity")) {
			DBHelper dbHelper = DBHelper.getDBHelper();
			String t_type = type.replace("AbsFavoritesActivity", "");
			ArrayList<PicItem> list = dbHelper.select(t_type, PicItem.class ,null, p, cnum);
			data = new Data();
			data.list = list;
		} else {
			String url = baseurl + type + "&offset=" + p * cnum + "&count="
					+ cnum;
			// Picture lists are cached under type alone, without the lastpath prefix that article
			// lists use.
			data = JsonDao.getJsonPic(url, type, isfirst);
		}
		return data;
	}

}
