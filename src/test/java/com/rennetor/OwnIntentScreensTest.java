/*
 * Drives the home screen, the picture-set viewer and the comment screens against the replacement
 * server. Each screen opens with the intent the previous screen started, as Robolectric records
 * it. Helpers do four things: build a HomeActivity whose top gallery has loaded five entries,
 * click a view and drain the main looper, read a TextView's text, and open the viewer from the
 * gallery. The tests check paging, the intents and extras each tap produces, ShareApplication's
 * shared lists, DBHelper rows, toasts and dialogs. They also check that a recreated activity adds
 * its content only once.
 */
package com.rennetor;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.ui.AbsArticleCommentsActivity;
import com.ellavel.ui.AbsCommentActivity;
import com.ellavel.weibo.WeibofenxiangActivity;
import com.rennetor.fragment.TestWeiboListFragment;
import com.rennetor.ui.ArticleActivity;
import com.rennetor.ui.ArticleCommentsActivity;
import com.rennetor.ui.HomeActivity;
import com.rennetor.ui.ImageDetailActivity;
import com.rennetor.ui.MainActivity;
import com.utils.cache.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: the screens that only their own intent opens, against the replacement server. */
public class OwnIntentScreensTest extends ServerTest {

	/**
	 * waitFor drains the main looper until the gallery's adapter holds five entries, so every
	 * caller starts from a loaded first page.
	 */
	private static HomeActivity home() throws Exception {
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final Gallery g = (Gallery) h.findViewById(R.id.top_Gallery);
		waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() == 5);
		return h;
	}

	/**
	 * Idling after the click runs the messages the click posted, so checks that follow see its
	 * effect.
	 */
	private static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The picture set as the home gallery's second item (set 1) opens it. */
	private static ImageDetailActivity pictures() throws Exception {
		// The viewer is built from the intent the home activity recorded. Waiting for "1/3" means
		// the set's three pictures are loaded and the first is shown.
		HomeActivity h = home();
		((Gallery) h.findViewById(R.id.top_Gallery)).performItemClick(null, 1, 1);
		final ImageDetailActivity d = Robolectric.buildActivity(ImageDetailActivity.class, shadowOf(h).getNextStartedActivity()).setup().get();
		waitFor(() -> "1/3".equals(text(d, R.id.item_index)));
		return d;
	}

	@Test
	public void homeShowsItsPagesAndOpensTilesArticlesAndPictures() throws Exception {
		HomeActivity h = home();
		final Gallery g = (Gallery) h.findViewById(R.id.top_Gallery);
		assertEquals("编辑部", ((TextView) g.getSelectedView().findViewById(R.id.head_item_author)).getText().toString());
		// On the first page the right button only shows the end toast. The left button then swaps
		// in a different five-entry adapter, and comparing object identity proves a new page was
		// loaded.
		click(h.findViewById(R.id.right));
		waitFor(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		final Object first = g.getAdapter();
		click(h.findViewById(R.id.left));
		waitFor(() -> g.getAdapter() != first && g.getAdapter().getCount() == 5);
		// The main_part5 tile starts MainActivity with its own view id as the "type" extra. After
		// half a second of looper time, that extra selects TestWeiboListFragment.
		click(h.findViewById(R.id.main_part5));
		Intent i = shadowOf(h).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(R.id.main_part5, i.getIntExtra("type", 0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(main.frag instanceof TestWeiboListFragment);
		// The gallery mixes articles and picture sets, each indexed within its own shared list.
		// Entry 2 is article 201 at index 1 of the three in ShareApplication.items. Entry 3 is set
		// 2 at index 1 of the two in draw_items.
		g.performItemClick(null, 2, 2);
		i = shadowOf(h).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("201", ((Listitem) i.getSerializableExtra("item")).nid);
		assertEquals(1, i.getIntExtra("current_index", -1));
		assertEquals(3, ShareApplication.items.size());
		g.performItemClick(null, 3, 3);
		i = shadowOf(h).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", ((PicItem) i.getSerializableExtra("content")).nid);
		assertEquals(1, i.getIntExtra("current_index", -1));
		assertEquals(2, ShareApplication.draw_items.size());
		// After recreation home_content must hold a single child, so the content is not added
		// twice.
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get();
		assertEquals(1, ((ViewGroup) again.findViewById(R.id.home_content)).getChildCount());
	}

	@Test
	public void pictureSetShowsSwipesTogglesItsBarsAndIsMarkedRead() throws Exception {
		ImageDetailActivity d = pictures();
		assertEquals("满月", text(d, R.id.draw_title));
		// The read mark is stored under nid "null_1", and no row exists under "1".
		assertEquals(1, DBHelper.getDBHelper().counts("readitem", "nid='null_1'"));
		assertEquals(0, DBHelper.getDBHelper().counts("readitem", "nid='1'"));
		d.mPager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/3", text(d, R.id.item_index));
		assertEquals("三个月学会翻身。", text(d, R.id.draw_content));
		// A down and an up at one point, 50 ms apart, make a tap on the pager. Half a second later
		// the top and bottom bars must both be gone.
		long t = SystemClock.uptimeMillis();
		d.mPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		d.mPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, d.top.getVisibility());
		assertEquals(View.GONE, d.bottom_bar.getVisibility());
	}

	@Test
	public void pictureSetOpensAgainAfterRotation() throws Exception {
		// The viewer is rebuilt from the gallery's intent and then recreated, as a rotation does.
		// It must load the set again and show the first of three pictures.
		ActivityController<ImageDetailActivity> c = Robolectric.buildActivity(ImageDetailActivity.class, pictures().getIntent()).setup();
		c.recreate();
		final ImageDetailActivity d = c.get();
		waitFor(() -> "1/3".equals(text(d, R.id.item_index)));
	}

	@Test
	public void pictureIsSavedFavouritedAndShared() throws Exception {
		final ImageDetailActivity d = pictures();
		// Saving uses the bitmap from the memory cache under its full URL, so the test waits for
		// it before tapping download.
		waitFor(() -> d.mImageWorker.mImageCache.getBitmapFromMemCache("http://app.example/upload/pic/1_1.png") != null);
		click(d.findViewById(R.id.draw_download));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));
		// Two taps on the favourite button add and then remove the listitempicfa row.
		click(d.findViewById(R.id.draw_fav));
		assertEquals(1, DBHelper.getDBHelper().counts("listitempicfa", "nid='1'"));
		click(d.findViewById(R.id.draw_fav));
		assertEquals(0, DBHelper.getDBHelper().counts("listitempicfa", "nid='1'"));
		// In the share dialog, item 1 sends mail with the image as a stream and the shown title as
		// the subject. Item 2 opens WeibofenxiangActivity with the picture's server-relative path
		// and the title as shortID.
		click(d.findViewById(R.id.draw_forward));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent mail = shadowOf(d).getNextStartedActivity();
		assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(text(d, R.id.draw_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		click(d.findViewById(R.id.draw_forward));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(WeibofenxiangActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("/upload/pic/1_1.png", i.getStringExtra("shareURL"));
		assertEquals("满月", i.getStringExtra("shortID"));
	}

	@Test
	public void nextAndPreviousSetWalkTheHomePictures() throws Exception {
		final ImageDetailActivity d = pictures();
		// Next moves to the following set, which has two pictures, so the index reads "1/2". Next
		// at that last set only shows the end toast. Previous returns to the first set's three
		// pictures.
		click(d.findViewById(R.id.draw_next));
		waitFor(() -> "1/2".equals(text(d, R.id.item_index)));
		assertEquals("南瓜泥", text(d, R.id.draw_title));
		click(d.findViewById(R.id.draw_next));
		assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
		click(d.findViewById(R.id.draw_previous));
		waitFor(() -> "1/3".equals(text(d, R.id.item_index)));
	}

	@Test
	public void articleCommentsActivityLoadsItsList() throws Exception {
		// Without extras the list loads three rows after its headers. The first row's text is read
		// by asking the adapter for a fresh view at the first non-header position.
		final ArticleCommentsActivity a = Robolectric.buildActivity(ArticleCommentsActivity.class).setup().get();
		final ListView list = a.findViewById(R.id.infomationlist);
		waitFor(() -> list.getCount() == list.getHeaderViewsCount() + 3);
		assertEquals("怀孕时能喝咖啡吗", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.article_comment_title)).getText().toString());
		// Back must finish the screen. A recreated copy must have exactly one child in
		// R.id.content.
		click(a.findViewById(R.id.comment_back));
		assertTrue(a.isFinishing());
		ActivityController<ArticleCommentsActivity> c = Robolectric.buildActivity(ArticleCommentsActivity.class).setup().recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.content)).getChildCount());
	}

	@Test
	public void aCommentListRefreshesItsOwnArticleAfterAnotherOneOpens() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AbsArticleCommentsActivity.class).putExtra("id", "101");
		// A list for article 101 is opened, then a second one for 201. Clearing how_text and
		// pulling the first list down by 2000 pixels makes it reload. "(2)" shows it reloaded
		// article 101 and not the one opened last.
		final AbsArticleCommentsActivity c = Robolectric.buildActivity(AbsArticleCommentsActivity.class, i).setup().get();
		waitFor(() -> "(2)".equals(c.how_text.getText().toString()));
		Robolectric.buildActivity(AbsArticleCommentsActivity.class, new Intent(i).putExtra("id", "201")).setup();
		c.how_text.setText("");
		ListView list = c.findViewById(R.id.infomationlist);
		long t = SystemClock.uptimeMillis();
		// The three events go straight to onTouchEvent with one timestamp, forming a single
		// downward drag.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 2000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 2000, 0));
		waitFor(() -> c.how_text.length() > 0);
		assertEquals("(2)", c.how_text.getText().toString());
	}

	@Test
	public void commentListCountsAndACommentIsPostedButNotAnEmptyOne() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AbsArticleCommentsActivity.class).putExtra("id", "101");
		final AbsArticleCommentsActivity c = Robolectric.buildActivity(AbsArticleCommentsActivity.class, i).setup().get();
		waitFor(() -> "(2)".equals(c.how_text.getText().toString()));
		// Tapping comment_view starts the composer. Sending empty text must only show the
		// empty-content toast. insertWeibo runs before the real send, which must end in the
		// success toast. A recreated list must then count three comments and hold one content
		// child.
		click(c.comment_view);
		AbsCommentActivity p = Robolectric.buildActivity(AbsCommentActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
		click(p.findViewById(R.id.send_btn));
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		DBHelper.getDBHelper().insertWeibo();
		((EditText) p.findViewById(R.id.comment_article)).setText("写得好");
		click(p.findViewById(R.id.send_btn));
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		final AbsArticleCommentsActivity again = Robolectric.buildActivity(AbsArticleCommentsActivity.class, i).setup().recreate().get();
		waitFor(() -> "(3)".equals(again.how_text.getText().toString()));
		assertEquals(1, ((ViewGroup) again.findViewById(R.id.content)).getChildCount());
	}
}
