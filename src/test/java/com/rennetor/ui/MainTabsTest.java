/*
 * Robolectric tests that walk the main screen tab by tab from a first launch, against the
 * replacement server of ServerTest. start runs InitActivity until the topic sections are stored,
 * then opens MainActivity and lets its slide finish; tab, started, rows and click are the steps
 * the tests chain. Lists are judged by row counts and by the footer, which stays after a full page
 * and falls away after a short one. Tests that stop the server check cached data or the
 * network-error toast and start a new server in finally.
 */
package com.rennetor.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.dao.DataSource;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.fragment.ListFragment;
import com.ellavel.view.HomeGallery;
import com.ellavel.weibo.WeiboItemInfor;
import com.rennetor.R;
import com.rennetor.ServerTest;
import com.rennetor.server.ReplacementServer;
import com.rennetor.setting.SettingBabyInfo;
import com.rennetor.utils.MyPerfHelper;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The five tabs of the main screen and its settings button, reached from the start. */
public class MainTabsTest extends ServerTest {
	/**
	 * Kept so topicTab can call initNetPart again after deleting the stored topics.
	 */
	InitActivity init;

	/** A first start: InitActivity registers and fetches the sections, then the main screen opens. */
	MainActivity start() throws Exception {
		init = Robolectric.buildActivity(InitActivity.class).setup().get();
		// Waits for a stored topic section, fetched during registration; without one the topic tab
		// only toasts that it is loading, as topicTab shows.
		waitFor(() -> DataSource.count("part_list", "part_type='topic'") > 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		slide();
		return main;
	}

	/** Lets the tab slides run to their end. */
	static void slide() {
		// Advances the main looper's clock by 500 ms, running the delayed steps that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Returns the same screen so calls chain, as tab(start(), ...) does.
	 */
	static MainActivity tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
		slide();
		return main;
	}

	static Intent started(android.app.Activity a, Class<?> c) {
		// Checks the target class without building the screen; with nothing started it fails with
		// a NullPointerException.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Rows of the fragment's list, -1 while it has none. */
	static int rows(ListFragment<?> f) {
		// -1 keeps "no adapter yet" apart from a list of 0, so a wait on a count cannot pass
		// before the first load.
		ListFragment<?>.ListAdapter a = f.list_adapter;
		return a == null ? -1 : a.getCount();
	}

	static void click(ListFragment<?> f, int row) {
		// The list's own positions include headers, so their count is added to the adapter row; no
		// view is passed and the id is 0.
		f.listview.performItemClick(null, row + f.listview.getHeaderViewsCount(), 0);
	}

	@Test
	public void newsTab() throws Exception {
		MainActivity main = start();
		final ListFragment<?> news = (ListFragment<?>) main.frag;
		// The first section has 6 rows, row 0 being the focus head with 3 pictures; the section
		// bar has 4 entries.
		waitFor(() -> rows(news) == 6);
		assertEquals(4, news.second_items.getChildCount());
		assertEquals("育儿", ((TextView) news.second_items.getChildAt(2)).getText().toString());
		View head = news.list_adapter.getView(0, null, news.listview);
		assertEquals(3, ((HomeGallery) head.findViewById(R.id.gallery)).getAdapter().getCount());

		news.second_items.getChildAt(2).performClick();
		slide();
		// The third section's first page is a full 15, so its footer stays.
		waitFor(() -> "2".equals(news.oldtype) && rows(news) == 15 && news.listview.getFooterViewsCount() == 1);
		news.footer_info.performClick();
		// The footer brings the last 2, 17 in all, and is removed since fewer than 15 came.
		waitFor(() -> rows(news) == 17);
		assertEquals(0, news.listview.getFooterViewsCount());
		// From the top, a touch dragged 2000 px down starts a pull refresh that reloads only the
		// first page, 17 back to 15.
		news.listview.scrollListBy(-10000);
		slide();
		long t = SystemClock.uptimeMillis();
		news.listview.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		news.listview.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 2000, 0));
		news.listview.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 2000, 0));
		waitFor(() -> rows(news) == 15);

		// Row 1 starts in the unread colour; once its article has finished, a rebuilt row must use
		// the read colour.
		TextView title = (TextView) news.list_adapter.getView(1, null, news.listview).findViewById(R.id.item_title);
		assertEquals(main.getResources().getColorStateList(R.color.list_item_title_n).getDefaultColor(), title.getCurrentTextColor());
		click(news, 1);
		Intent i = started(main, ArticleActivity.class);
		assertEquals("辅食添加的顺序", ((Listitem) i.getSerializableExtra("item")).title);
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, i).setup().get();
		// The shadow WebView finishes no page by itself, so the finish is reported by hand with
		// the address the article loaded.
		shadowOf(article.wv).getWebViewClient().onPageFinished(article.wv, shadowOf(article.wv).getLastLoadedUrl());
		title = (TextView) news.list_adapter.getView(1, null, news.listview).findViewById(R.id.item_title);
		assertEquals(main.getResources().getColorStateList(R.color.list_item_title_r).getDefaultColor(), title.getCurrentTextColor());

		// A new main screen with the server down still shows the 6 cached rows and toasts the
		// network error.
		server.stop();
		try {
			MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
			slide();
			final ListFragment<?> cached = (ListFragment<?>) offline.frag;
			waitFor(() -> rows(cached) == 6);
			waitFor(() -> main.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server = ReplacementServer.start();
		}
	}

	@Test
	public void focusHeadReloadedWithFewerPicturesThanTheSelectedOneShowsTheFirst() throws Exception {
		MainActivity main = start();
		final ListFragment<?> news = (ListFragment<?>) main.frag;
		waitFor(() -> rows(news) == 6);
		HomeGallery g = (HomeGallery) news.list_adapter.getView(0, null, news.listview).findViewById(R.id.gallery);
		// Selects index 2 of the 3 pictures.
		g.getOnItemSelectedListener().onItemSelected(g, null, 2, 2);
		// Deleting every head row but nid 101 leaves one picture, fewer than the stored selection
		// of index 2, for the reload made with the server down.
		DataSource.delete("listitemhead", "nid<>?", new String[] { "101" });
		server.stop();
		try {
			news.main_view.findViewById(R.id.loading_text).performClick();
			waitFor(() -> main.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server = ReplacementServer.start();
		}
		View head = news.list_adapter.getView(0, null, news.listview);
		assertEquals("孕早期要注意什么", ((TextView) head.findViewById(R.id.Gallery_text)).getText().toString());
	}

	/** The news tab on its third section: a full first page and the footer. */
	ListFragment<?> thirdSection() throws Exception {
		// The footer tests begin here, with the footer in place and 2 rows left to make 17.
		final ListFragment<?> news = (ListFragment<?>) start().frag;
		waitFor(() -> rows(news) == 6);
		news.second_items.getChildAt(2).performClick();
		slide();
		waitFor(() -> rows(news) == 15 && news.listview.getFooterViewsCount() == 1);
		return news;
	}

	@Test
	public void footerLoadsAgainAfterANetworkError() throws Exception {
		final ListFragment<?> news = thirdSection();
		server.stop();
		try {
			// Offline the footer's load fails with the network-error toast; once a new server runs
			// the same footer must still fetch the last 2 rows.
			news.footer_info.performClick();
			waitFor(() -> news.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server = ReplacementServer.start();
		}
		news.footer_info.performClick();
		waitFor(() -> rows(news) == 17);
	}

	@Test
	public void footerLoadsAgainAfterATabSwitchDropsItsPage() throws Exception {
		final ListFragment<?> news = thirdSection();
		// The 100 ms sleep gives the footer's thread time to reach its blocked read before the
		// first section is chosen.
		synchronized (DBHelper.class) { // the page's load waits in its database read while the tab changes
			news.footer_info.performClick();
			Thread.sleep(100);
			news.second_items.getChildAt(0).performClick();
			slide();
		}
		Thread.sleep(1000); // the load finds its tab gone and drops the page
		// Back on the third section, a page dropped this way must not stop the footer loading
		// again.
		news.second_items.getChildAt(2).performClick();
		slide();
		news.footer_info.performClick();
		waitFor(() -> rows(news) == 17);
	}

	@Test
	public void topicTab() throws Exception {
		MainActivity main = start();
		// With no topic sections stored the tab cannot open; initNetPart fetches them and the
		// second press opens it.
		DataSource.delete("part_list", "part_type=?", new String[] { "topic" });
		tab(main, R.id.main_part2);
		assertEquals("正在加载二级栏目", ShadowToast.getTextOfLatestToast());
		init.initNetPart();
		tab(main, R.id.main_part2);
		final ListFragment<?> grid = (ListFragment<?>) main.frag;
		// The topic grid pages differently: 8 rows with a footer, then 9 without.
		waitFor(() -> rows(grid) == 8 && grid.listview.getFooterViewsCount() == 1);
		grid.footer_info.performClick();
		waitFor(() -> rows(grid) == 9);
		assertEquals(0, grid.listview.getFooterViewsCount());

		// The first row's icon starts TopicActivity with the topic as a PicItem under "content".
		grid.list_adapter.getView(0, null, grid.listview).findViewById(R.id.image_icon).performClick();
		Intent i = started(main, TopicActivity.class);
		PicItem topic = (PicItem) i.getSerializableExtra("content");
		assertEquals("宝宝辅食添加", topic.title);
		TopicActivity screen = Robolectric.buildActivity(TopicActivity.class, i).setup().get();
		final ListFragment<?> list = (ListFragment<?>) screen.getSupportFragmentManager().findFragmentById(R.id.content);
		// The topic list holds 3 rows; row 0's picture must load and row 2 opens its article.
		waitFor(() -> rows(list) == 3);
		final ImageView picture = (ImageView) list.list_adapter.getView(0, null, list.listview).findViewById(R.id.head_image);
		waitFor(() -> picture.getDrawable() != null);
		click(list, 2);
		assertEquals("辅食添加的顺序", ((Listitem) started(screen, ArticleActivity.class).getSerializableExtra("item")).title);

		server.stop();
		try {
			// Offline, a new topic screen from the same intent shows 2 rows, one fewer than
			// online.
			final ListFragment<?> cached = (ListFragment<?>) Robolectric.buildActivity(TopicActivity.class, i).setup().get()
					.getSupportFragmentManager().findFragmentById(R.id.content);
			waitFor(() -> rows(cached) == 2);
		} finally {
			server = ReplacementServer.start();
		}
	}

	@Test
	public void topicOpensAgainAfterRotation() throws Exception {
		start();
		PicItem topic = new PicItem();
		topic.nid = "11";
		ActivityController<TopicActivity> c = Robolectric.buildActivity(TopicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class).putExtra("content", topic)).setup();
		// recreate destroys and rebuilds the screen as a rotation does; the content frame must
		// then hold one view, not one per creation, and the list must still load.
		c.recreate();
		final ListFragment<?> list = (ListFragment<?>) c.get().getSupportFragmentManager().findFragmentById(R.id.content);
		waitFor(() -> rows(list) > 0);
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.content)).getChildCount());
	}

	@Test
	public void babyTabWithBabyInfo() throws Exception {
		MainActivity main = start();
		// With babyinfo stored as 1 the tab opens the article screen at once.
		MyPerfHelper.setInfo("babyinfo", 1);
		main.findViewById(R.id.main_part3).performClick();
		BabyArticleActivity baby = Robolectric.buildActivity(BabyArticleActivity.class, started(main, BabyArticleActivity.class)).setup().get();
		WebView wv = (WebView) baby.findViewById(R.id.article_webview);
		String url = baby.getString(R.string.baby_article_url);
		// The first page asks for pageflag 0 and days 0 at font size m, with the stored uid.
		waitFor(() -> shadowOf(wv).getLastLoadedUrl().startsWith(url + "&pageflag=0&days=0&fontsize=m&uid=" + PerfHelper.getStringData("set_user")));
		// Two steps back give days 2 with pageflag 1, one forward gives days 1, and refresh
		// returns to pageflag 0, days 0.
		page(baby, R.id.article_preve_btn);
		page(baby, R.id.article_preve_btn);
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith(url + "&pageflag=1&days=2&"));
		page(baby, R.id.article_next_btn);
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith(url + "&pageflag=1&days=1&"));
		page(baby, R.id.article_refresh_btn);
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith(url + "&pageflag=0&days=0&"));
		// At days 0 a further forward step shows the last_page notice.
		baby.findViewById(R.id.article_next_btn).performClick();
		assertEquals(View.VISIBLE, baby.findViewById(R.id.last_page).getVisibility());
		// These buttons run script in the page instead of loading one: nightMode(), then
		// fontSize('b') where the page opened with m.
		baby.findViewById(R.id.article_date_btn).performClick();
		assertEquals("javascript:nightMode()", shadowOf(wv).getLastLoadedUrl());
		baby.findViewById(R.id.article_textsize_btn).performClick();
		assertEquals("javascript:fontSize('b')", shadowOf(wv).getLastLoadedUrl());
	}

	/**
	 * Runs the looper's tasks after the click, so any load it posts has happened before the
	 * address is read.
	 */
	static void page(BabyArticleActivity baby, int button) {
		baby.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void babyTabWithoutBabyInfo() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.main_part3).performClick();
		// Without babyinfo no screen starts; the dialog's positive button opens SettingBabyInfo.
		assertNull(shadowOf(main).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = started(main, SettingBabyInfo.class);
		SettingBabyInfo setting = Robolectric.buildActivity(SettingBabyInfo.class, i).setup().get();
		// Stored as 2, back returns result 101; handing main that result must start the article
		// screen.
		MyPerfHelper.setInfo("babyinfo", 2);
		setting.findViewById(R.id.back).performClick();
		assertEquals(101, shadowOf(setting).getResultCode());
		shadowOf(main).receiveResult(i, 101, null);
		started(main, BabyArticleActivity.class);
	}

	@Test
	public void searchTab() throws Exception {
		MainActivity main = tab(start(), R.id.main_part4);
		final ListFragment<?> search = (ListFragment<?>) main.frag;
		// The search tab's second button lists 8 rows; row 0 searches its word, "辅食", filling the
		// box and showing 3 results.
		search.main_view.findViewById(R.id.main_part2).performClick();
		slide();
		waitFor(() -> rows(search) == 8);
		click(search, 0);
		slide();
		waitFor(() -> rows(search) == 3);
		EditText word = (EditText) search.main_view.findViewById(R.id.text_search);
		assertEquals("辅食", word.getText().toString());
		word.setText("宝宝");
		search.main_view.findViewById(R.id.img_search).performClick();
		slide();
		// "宝宝" gives a full 15 with footer, then 16; row 15 opens its article.
		waitFor(() -> rows(search) == 15 && search.listview.getFooterViewsCount() == 1);
		search.footer_info.performClick();
		waitFor(() -> rows(search) == 16);
		click(search, 15);
		assertEquals("宝宝咳嗽的护理", ((Listitem) started(main, ArticleActivity.class).getSerializableExtra("item")).title);
		// A single-space search is refused with the hint toast and leaves the 16 rows.
		word.setText(" ");
		search.main_view.findViewById(R.id.img_search).performClick();
		slide();
		assertEquals(main.getString(R.string.search_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(16, search.list_adapter.getCount());

		// The first button lists both words searched, in the order used.
		search.main_view.findViewById(R.id.main_part1).performClick();
		slide();
		waitFor(() -> rows(search) == 2);
		assertEquals("辅食", ((Listitem) search.list_adapter.getItem(0)).title);
		assertEquals("宝宝", ((Listitem) search.list_adapter.getItem(1)).title);
	}

	@Test
	public void weiboTab() throws Exception {
		MainActivity main = tab(start(), R.id.main_part5);
		final ListFragment<?> weibo = (ListFragment<?>) main.frag;
		// 15 posts with footer; row 0 shows a picture and row 1 a forward with its forwarded text.
		waitFor(() -> rows(weibo) == 15 && weibo.listview.getFooterViewsCount() == 1);
		View post = weibo.list_adapter.getView(0, null, weibo.listview);
		assertEquals(View.VISIBLE, post.findViewById(R.id.myimageview).getVisibility());
		View retweet = weibo.list_adapter.getView(1, null, weibo.listview);
		assertEquals(View.VISIBLE, retweet.findViewById(R.id.wv_retweeted).getVisibility());
		assertEquals("辅食添加要由少到多。", ((TextView) retweet.findViewById(R.id.wb_status)).getText().toString());
		weibo.footer_info.performClick();
		// The footer brings 3 more, 18 in all, and is removed.
		waitFor(() -> rows(weibo) == 18);
		assertEquals(0, weibo.listview.getFooterViewsCount());
		// Row 1 opens the post screen with its item under "weoboInfo".
		click(weibo, 1);
		WeiboItemInfor info = (WeiboItemInfor) started(main, MyWeiboInfoActivity.class).getSerializableExtra("weoboInfo");
		assertEquals("转发一下，很有用。", info.getText());
	}

	@Test
	public void aRecreatedScreenShowsOneListOnTabsOneAndTwo() throws Exception {
		start();
		// A second main screen is built so its controller can recreate it.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.recreate();
		slide();
		// After each recreate, on tab 1 and on tab 2, and after later tab changes, the content
		// frame must hold a single view.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.content)).getChildCount());
		tab(c.get(), R.id.main_part2);
		c.recreate();
		slide();
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.content)).getChildCount());
		tab(c.get(), R.id.main_part4);
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.content)).getChildCount());
		tab(c.get(), R.id.main_part2);
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.content)).getChildCount());
	}

	@Test
	public void settingsButton() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.setting_btn).performClick();
		// The button shows the yinying shade with the popup; dismissing the popup must hide it.
		assertEquals(View.VISIBLE, main.yinying.getVisibility());
		assertTrue(main.popupWindow.isShowing());
		main.popupWindow.dismiss();
		assertEquals(View.GONE, main.yinying.getVisibility());
	}
}
