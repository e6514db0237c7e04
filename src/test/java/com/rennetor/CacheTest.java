/*
 * Exercises the local store through DataSource, DBHelper and the two settings helpers, with list
 * data fetched from the replacement server. Cached lists are keyed by type and category joined
 * with an underscore, and are read back by page. A fetch with the boolean true replaces the cached
 * rows. deleteall leaves the favourites table in place. The settings test checks the unset
 * defaults and that MyPerfHelper and PerfHelper read the same stored values.
 */
package com.rennetor;

import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.rennetor.dao.DataSource;
import com.rennetor.utils.MyPerfHelper;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The local store as the app's data source and settings use it. */
public class CacheTest extends ServerTest {
	@Test
	public void listsAreCachedByCategoryAndPageAndClearingKeepsFavourites() throws Exception {
		String url = RuntimeEnvironment.getApplication().getString(R.string.list_url);
		List<Listitem> first = DataSource.list_Fromnet(url, "2", 0, 10, true, "information").list;
		List<Listitem> second = DataSource.list_Fromnet(url, "2", 1, 10, false, "information").list;
		// Pages 0 and 1 both land under cid 'information_2'. Reading page 1 with size 5 starts at
		// the sixth cached row, first.get(5). Page 1 with size 10 starts at second.get(0).
		assertEquals(first.size() + second.size(), DataSource.count("listitemarticle", "cid='information_2'"));
		assertEquals(first.get(5).nid, ((Listitem) DataSource.list_fromDB("information_2", 1, 5).list.get(0)).nid);
		assertEquals(second.get(0).nid, ((Listitem) DataSource.list_fromDB("information_2", 1, 10).list.get(0)).nid);
		// Refetching page 0 with true leaves only that page's rows, so the count drops to
		// first.size(). A category never fetched reads as null rather than as empty data.
		DataSource.list_Fromnet(url, "2", 0, 10, true, "information");
		assertEquals(first.size(), DataSource.count("listitemarticle", "cid='information_2'"));
		assertNull(DataSource.list_fromDB("information_3", 0, 10));

		// The focus fetch is read through the other package's DataSource. Its obj holds a head
		// item marked ishead "true", while a category with no focus fetch gives a null obj.
		DataSource.list_Fromnet(RuntimeEnvironment.getApplication().getString(R.string.focus_list_url), "focus", 0, 10, true, "information");
		Data focus = com.ellavel.dao.DataSource.list_fromDB("information_focus", 0, 10);
		assertEquals("true", ((Listitem) focus.obj).ishead);
		assertNull(com.ellavel.dao.DataSource.list_fromDB("information_2", 0, 10).obj);

		// The favourite is inserted before clearing. After deleteall the list cache reads null,
		// but listitemfa still returns the favourite until delete_fav removes it by nid.
		DBHelper db = DBHelper.getDBHelper();
		db.insertObject(first.get(0), "listitemfa");
		db.deleteall();
		assertNull(DataSource.list_fromDB("information_2", 0, 10));
		assertEquals(first.get(0).title, ((Listitem) db.select_Obj_1("listitemfa", Listitem.class, null)).title);
		db.delete_fav("listitemfa", "nid=?", new String[] { first.get(0).nid });
		assertNull(db.select_Obj_1("listitemfa", Listitem.class, null));
	}

	@Test
	public void settingsKeepValuesAndGiveEmptyZeroFalseWhenUnset() {
		// Unset keys read as "", 0 and false. Values written through MyPerfHelper are read back
		// unchanged through PerfHelper.
		assertEquals("", MyPerfHelper.getStringData("baby_birth"));
		assertEquals(0, MyPerfHelper.getIntData("babyinfo"));
		assertFalse(MyPerfHelper.getBooleanData("full_screen"));
		MyPerfHelper.setInfo("baby_birth", "2024-05-06");
		MyPerfHelper.setInfo("babyinfo", 2);
		MyPerfHelper.setInfo("full_screen", true);
		assertEquals("2024-05-06", PerfHelper.getStringData("baby_birth"));
		assertEquals(2, PerfHelper.getIntData("babyinfo"));
		assertTrue(PerfHelper.getBooleanData("full_screen"));
	}
}
