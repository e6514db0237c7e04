/*
 * Wraps the app's SQLite database. Table schemas come from string-array resources, and rows are
 * mapped to and from entity objects by reflection, matching public field names to column names.
 * Callers use the single instance from getDBHelper, which is rebuilt whenever the application
 * instance changes. Generic helpers insert objects and page through tables with LIMIT offset,size.
 * Dedicated methods seed part_list from resources and keep the weibo table, which has one row per
 * sname recording binding state.
 */
package com.utils.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.part;
import com.ellavel.weibo.WeiboUserInfor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库。表结构在R.array.app_sql中，列与实体类的public字段同名，c_id为自增主键，列表按c_id排序。
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ellavel.db";
	private static final int DB_VERSION = 1;
	/**
	 * Cached helper, replaced when its context is no longer the current ShareApplication.shaer.
	 */
	private static DBHelper dbHelper;
	private Context context;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * 当前ShareApplication的唯一实例
	 */
	public static synchronized DBHelper getDBHelper() {
		if (dbHelper == null || dbHelper.context != ShareApplication.shaer)
			dbHelper = new DBHelper(ShareApplication.shaer);
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		execSQL(db, R.array.app_sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper does not call onCreate during an upgrade, so the upgrade statements run
		// first and the create script is then called explicitly.
		execSQL(db, R.array.app_sql_upgrade);
		onCreate(db);
	}

	private void execSQL(SQLiteDatabase db, int id) {
		// SQLiteDatabase.execSQL runs a single statement, so each array entry must hold exactly
		// one.
		for (String sql : context.getResources().getStringArray(id))
			db.execSQL(sql);
	}

	/**
	 * 清除缓存的表（R.array.app_sql_delete）
	 */
	public void deleteall() {
		execSQL(getWritableDatabase(), R.array.app_sql_delete);
	}

	public void insert(List list, String table, Class c) {
		// The column list is read once and reused for every element. Every element is mapped
		// through the fields of c, not through its own runtime class.
		List<String> columns = columns(table);
		for (Object o : list)
			getWritableDatabase().insert(table, null, values(o, c, columns));
	}

	public void insertObject(Object o, String table) {
		getWritableDatabase().insert(table, null,
				values(o, o.getClass(), columns(table)));
	}

	private List<String> columns(String table) {
		// LIMIT "0" returns no rows, but the cursor still reports the table's column names.
		Cursor cursor = getReadableDatabase().query(table, null, null, null,
				null, null, null, "0");
		List<String> columns = Arrays.asList(cursor.getColumnNames());
		cursor.close();
		return columns;
	}

	/**
	 * 表中有的同名字段（c_id由数据库给）
	 */
	private ContentValues values(Object o, Class c, List<String> columns) {
		// Only public fields are read, inherited ones included. Nulls are skipped so the column
		// keeps its default. Every value is stored as its toString(), so Integer 5 is stored as
		// "5".
		ContentValues cv = new ContentValues();
		try {
			for (Field f : c.getFields()) {
				Object v = f.get(o);
				if (v != null && !"c_id".equals(f.getName())
						&& columns.contains(f.getName()))
					cv.put(f.getName(), v.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	/**
	 * 按字段名取列，String和Integer字段，空列保留默认值
	 */
	private <T> T toObject(Cursor cursor, Class<T> c) {
		try {
			// Needs a public no-argument constructor. Any reflection failure is rethrown as
			// RuntimeException.
			T o = c.newInstance();
			for (Field f : c.getFields()) {
				// A field with no matching column (index -1) or a NULL cell keeps the value the
				// constructor gave it.
				int i = cursor.getColumnIndex(f.getName());
				if (i == -1 || cursor.isNull(i))
					continue;
				// Only Integer and String fields are filled. Other types, including primitive int
				// whose simple name is "int", are left untouched.
				if (f.getType().getSimpleName().equals("Integer")) {
					f.set(o, cursor.getInt(i));
				} else if (f.getType().getSimpleName().equals("String")) {
					f.set(o, cursor.getString(i));
				}
			}
			return o;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private <T> ArrayList<T> query(String table, Class<T> c, String where,
			String[] args, String order, int page, int size) {
		// The limit string is "offset,count". Page 2 with size 15 gives "30,15", which is rows 31
		// to 45 in order.
		Cursor cursor = getReadableDatabase().query(table, null, where, args,
				null, null, order, page * size + "," + size);
		ArrayList<T> list = new ArrayList<T>();
		while (cursor.moveToNext())
			list.add(toObject(cursor, c));
		cursor.close();
		return list;
	}

	/**
	 * 第page页（从0起），每页size条
	 */
	public <T> ArrayList<T> select(String table, Class<T> c, String where,
			int page, int size) {
		// args is null, so where must contain its values literally rather than as ? placeholders.
		return query(table, c, where, null, "c_id", page, size);
	}

	/**
	 * 同select，按part_index排序
	 */
	public <T> ArrayList<T> select_col(String table, Class<T> c, String where,
			int page, int size) {
		return query(table, c, where, null, "part_index", page, size);
	}

	/**
	 * 第一条，没有时为null
	 */
	public Object select_Obj_1(String table, Class c, String where) {
		// Reads page 0 with size 1, which is the row with the lowest c_id that matches where.
		ArrayList list = select(table, c, where, 0, 1);
		return list.size() == 0 ? null : list.get(0);
	}

	public Object select_Obj(String table, Class c, String where) {
		return select_Obj_1(table, c, where);
	}

	public long counts(String table, String where) {
		// A null where counts every row of the table.
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), table,
				where);
	}

	public void delete_fav(String table, String where, String[] args) {
		getWritableDatabase().delete(table, where, args);
	}

	/**
	 * 记录已读；已有的记录不重复
	 */
	public void insertRead(String sql) {
		// Only constraint violations are swallowed, so re-inserting an existing read mark does
		// nothing. Other SQL errors still propagate.
		try {
			getWritableDatabase().execSQL(sql);
		} catch (SQLiteConstraintException e) {
		}
	}

	/**
	 * 把nid为key的行的column列改为value
	 */
	public void updateac(String table, String key, String column, String value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		// Always matches on the nid column, whatever table is given.
		getWritableDatabase().update(table, cv, "nid=?", new String[] { key });
	}

	/**
	 * 按R.array.second_names（"名称,类型,标识;…"）写入栏目
	 */
	public void initparts() {
		for (String names : context.getResources().getStringArray(
				R.array.second_names)) {
			// Entries are separated by ';' and fields by ','. An entry with fewer than three
			// fields throws ArrayIndexOutOfBoundsException. part_index restarts at 0 for each
			// array element, so "A,x,1;B,y,2" gives indexes 0 and 1.
			String[] design_data = names.split(";");
			List<part> parts = new ArrayList<part>();
			for (int i = 0; i < design_data.length; i++) {
				String[] fields = design_data[i].split(",");
				part p = new part();
				p.part_name = fields[0];
				p.part_type = fields[1];
				p.part_sa = fields[2];
				p.part_index = i;
				parts.add(p);
			}
			// Each resource element is inserted as its own batch through the reflective insert.
			insert(parts, "part_list", part.class);
		}
	}

	/**
	 * 微博绑定：sname -> {"mark", "username"}；表为空时为null
	 */
	public Map<String, Object> select_weibomar() {
		// Rows are read in c_id order, so a later row with the same sname overwrites an earlier
		// one in the map.
		Cursor cursor = getReadableDatabase().query("weibo", null, null, null,
				null, null, "c_id");
		Map<String, Object> map = null;
		while (cursor.moveToNext()) {
			if (map == null)
				map = new HashMap<String, Object>();
			Map<String, String> m = new HashMap<String, String>();
			// Each inner map holds only mark and username; userid is not included.
			m.put("mark", cursor.getString(cursor.getColumnIndex("mark")));
			m.put("username",
					cursor.getString(cursor.getColumnIndex("username")));
			map.put(cursor.getString(cursor.getColumnIndex("sname")), m);
		}
		cursor.close();
		return map;
	}

	/**
	 * R.string.wb_snames中每个微博一行，未绑定
	 */
	public void insertWeibo() {
		// Adds a row for every name even if one exists. up_app_mark is the variant that checks
		// first.
		for (String sname : context.getString(R.string.wb_snames).split(","))
			insertWeibo(sname);
	}

	/**
	 * 应用更新后R.string.wb_snames中新加的微博补上一行
	 */
	public void up_app_mark() {
		for (String sname : context.getString(R.string.wb_snames).split(","))
			if (select_one(sname) == null)
				insertWeibo(sname);
	}

	private void insertWeibo(String sname) {
		ContentValues cv = new ContentValues();
		cv.put("sname", sname);
		// Unbound defaults: mark is "false", which select_wb_bindmark reads, and userid is the
		// four-letter text, not SQL NULL.
		cv.put("mark", "false");
		cv.put("userid", "null");
		cv.put("username", " ");
		getWritableDatabase().insert("weibo", null, cv);
	}

	public void up_webo(String sname, String mark, String userid) {
		ContentValues cv = new ContentValues();
		cv.put("mark", mark);
		cv.put("userid", userid);
		// Updates every row with this sname. Nothing changes if none exists.
		getWritableDatabase().update("weibo", cv, "sname=?",
				new String[] { sname });
	}

	public void up_webouserinfo(String sname, String username) {
		ContentValues cv = new ContentValues();
		cv.put("username", username);
		getWritableDatabase().update("weibo", cv, "sname=?",
				new String[] { sname });
	}

	public WeiboUserInfor select_one(String sname) {
		// Binds sname as an argument, so names containing quotes need no escaping.
		ArrayList<WeiboUserInfor> list = query("weibo", WeiboUserInfor.class,
				"sname=?", new String[] { sname }, "c_id", 0, 1);
		return list.size() == 0 ? null : list.get(0);
	}

	/**
	 * 是否已绑定
	 */
	public boolean select_wb_bindmark(String sname) {
		// Throws NullPointerException when no row exists for sname, so the weibo rows must be
		// inserted first, by insertWeibo or up_app_mark.
		return "true".equals(select_one(sname).mark);
	}
}
