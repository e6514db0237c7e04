/*
 * Robolectric tests for the items of the settings popup, against the replacement server of
 * ServerTest. tap builds the main screen and opens the popup on its first call, then clicks an
 * item and returns the intent it started, which the test builds into that screen; last reads what
 * the server kept for a kind of request. pickDate and pickCity drive the wheel pickers of the
 * baby-info screen, whose saved state is read back through MyPerfHelper. Some tests fill the
 * database through DBHelper first, so favourites and clear-cache have rows to show or remove.
 */
package com.rennetor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;
import com.ellavel.setting.FeedBack;
import com.rennetor.R;
import com.rennetor.ServerTest;
import com.rennetor.setting.AppRecommendList;
import com.rennetor.setting.HelpActivity;
import com.rennetor.setting.SettingBabyInfo;
import com.rennetor.setting.SettingQuestion;
import com.rennetor.setting.SettingVersion;
import com.rennetor.setting.TextSize;
import com.rennetor.utils.MyPerfHelper;
import com.rennetor.wheelview.WheelView;
import com.utils.FileUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each item of the settings popup that the main screen's settings button opens. */
public class SettingsTest extends ServerTest {
	/**
	 * Null until the first tap; kept so later taps in a test reuse the open popup.
	 */
	MainActivity main;

	/** Opens the popup on the main screen and taps one item; returns the screen it starts. */
	Intent tap(int item) {
		// Later taps skip this; questionsAndHelpShowTheirPages clicks the settings button itself
		// before its second tap.
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.setting_btn).performClick();
		}
		main.popupWindow.getContentView().findViewById(item).performClick();
		// Null when the item starts no screen, as full screen does.
		return shadowOf(main).getNextStartedActivity();
	}

	static JSONObject last(String kind) {
		// With none kept, get(-1) throws IndexOutOfBoundsException.
		return server.kept(kind).get(server.kept(kind).size() - 1);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the date wheels to the day that lies `days` from today and takes it with OK. */
	static void pickDate(SettingBabyInfo screen, int days) {
		// Calendar rolls month and year as needed; the year wheel counts from 1990, the month
		// wheel takes Calendar's zero-based month as is, and the day wheel starts at 1, so the 5th
		// of a month is index 4.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		screen.findViewById(R.id.baby_birth_text).performClick();
		((WheelView) screen.findViewById(R.id.year)).setCurrentItem(day.get(Calendar.YEAR) - 1990);
		((WheelView) screen.findViewById(R.id.month)).setCurrentItem(day.get(Calendar.MONTH));
		((WheelView) screen.findViewById(R.id.day)).setCurrentItem(day.get(Calendar.DAY_OF_MONTH) - 1);
		// OK either takes the date or is refused with a toast when it is out of range, as the
		// tests check.
		screen.findViewById(R.id.st_babyinfo_ok_btn).performClick();
	}

	static void pickCity(SettingBabyInfo screen) {
		// Only the province wheel is moved, to index 1, before OK.
		screen.findViewById(R.id.baby_addr_text).performClick();
		((WheelView) screen.findViewById(R.id.province)).setCurrentItem(1);
		screen.findViewById(R.id.st_babyinfo_ok_btn).performClick();
	}

	@Test
	public void babyInfoIsReadOnlyUntilEditRefusesAnOutOfRangeDueDateAndIsSentForEachKind() throws Exception {
		SettingBabyInfo screen = Robolectric.buildActivity(SettingBabyInfo.class, tap(R.id.setting_babyinfo)).setup().get();
		// Fields stay unclickable until edit is pressed, and again once edit saves.
		assertFalse(screen.findViewById(R.id.baby_birth_text).isClickable());
		screen.findViewById(R.id.edit).performClick();
		assertTrue(screen.findViewById(R.id.baby_birth_text).isClickable());
		// Yesterday is refused as a due date; 30 days ahead is taken.
		pickDate(screen, -1);
		assertEquals(screen.getString(R.string.setting_yuchanqi_err), ShadowToast.getTextOfLatestToast());
		pickDate(screen, 30);
		pickCity(screen);
		// This press saves: babyinfo becomes 1, and the request carries status "2", the due date
		// as birthday and the stored city as hometown.
		screen.findViewById(R.id.edit).performClick();
		waitFor(() -> MyPerfHelper.getIntData("babyinfo") == 1);
		// 30*24*3600 is 2,592,000, still an int; the L on 1000 makes the product long, since
		// 2,592,000,000 ms passes the int limit of 2,147,483,647.
		String due = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() + 30 * 24 * 3600 * 1000L);
		JSONObject sent = last("baby_info");
		assertEquals("2", sent.getString("status"));
		assertEquals(due, sent.getString("birthday"));
		assertEquals(due, MyPerfHelper.getStringData("baby_birth"));
		assertEquals(sent.getString("hometown"), MyPerfHelper.getStringData("baby_addr"));
		assertFalse(screen.findViewById(R.id.baby_birth_text).isClickable());
		screen.findViewById(R.id.edit).performClick();
		// Switching to the third kind while editing: saving gives babyinfo 3, status "0" and an
		// empty stored birth.
		screen.findViewById(R.id.main_part3).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		pickCity(screen);
		screen.findViewById(R.id.edit).performClick();
		waitFor(() -> MyPerfHelper.getIntData("babyinfo") == 3);
		assertEquals("0", last("baby_info").getString("status"));
		assertEquals("", MyPerfHelper.getStringData("baby_birth"));
	}

	@Test
	public void babyInfoFromTheFirstRunDialogStoresTheBabyAndGoesOnToTheMainScreen() throws Exception {
		// Opened with from 0 rather than from the popup; the fields take input without pressing
		// edit, and saving finishes the screen and starts MainActivity.
		SettingBabyInfo screen = Robolectric.buildActivity(SettingBabyInfo.class,
				new Intent().setClassName("com.rennetor", SettingBabyInfo.class.getName()).putExtra("from", 0)).setup().get();
		// The second kind gives status "1" and babyinfo 2.
		screen.findViewById(R.id.main_part2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		((TextView) screen.findViewById(R.id.baby_name_text)).setText("豆豆 & 乐乐");
		ImageView sex = screen.findViewById(R.id.babyinfo_sex);
		assertEquals(R.drawable.st_babyinfo_female, shadowOf(sex.getDrawable()).getCreatedFromResId());
		// One tap turns the icon from female to male; the request then carries sex "1" while
		// baby_sex is stored false.
		sex.performClick();
		assertEquals(R.drawable.st_babyinfo_male, shadowOf(sex.getDrawable()).getCreatedFromResId());
		// Tomorrow is refused as a birth date; 100 days ago is taken.
		pickDate(screen, 1);
		assertEquals(screen.getString(R.string.setting_birth_err), ShadowToast.getTextOfLatestToast());
		pickDate(screen, -100);
		pickCity(screen);
		screen.findViewById(R.id.edit).performClick();
		waitFor(() -> screen.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		JSONObject sent = last("baby_info");
		assertEquals("1", sent.getString("status"));
		assertEquals("豆豆 & 乐乐", sent.getString("name"));
		assertEquals(2, MyPerfHelper.getIntData("babyinfo"));
		assertEquals("豆豆 & 乐乐", MyPerfHelper.getStringData("baby_name"));
		assertEquals("1", sent.getString("sex"));
		assertFalse(MyPerfHelper.getBooleanData("baby_sex"));
	}

	@Test
	public void feedbackCountsRefusesEmptyTextAndBadAddressAndSendsAGoodOne() throws Exception {
		FeedBack screen = Robolectric.buildActivity(FeedBack.class, tap(R.id.setting_feedback)).setup().get();
		TextView counter = screen.findViewById(R.id.zishu_textView);
		// The counter starts at 140 and shows 0 at the limit.
		assertEquals("140", counter.getText().toString());
		screen.findViewById(R.id.send).performClick();
		assertEquals("请输入您的反馈意见", ShadowToast.getTextOfLatestToast());
		holdsAtTheLimit(screen.et);
		assertEquals("0", counter.getText().toString());
		screen.et.setText("ab中文");
		// Four characters leave 137, a count of 3, so characters are not counted one each.
		assertEquals("137", counter.getText().toString());
		screen.qq.setText("mum@");
		screen.findViewById(R.id.send).performClick();
		idle();
		// An address with nothing after @ gets the email-format toast.
		assertEquals(screen.getString(R.string.regular_email_fail), ShadowToast.getTextOfLatestToast());
		screen.qq.setText("mum@mail.example");
		// a draft kept by the back key is counted when the screen opens again
		screen.findViewById(R.id.back).performClick();
		// A new screen with no intent counts the kept draft, 137.
		assertEquals("137", ((TextView) Robolectric.buildActivity(FeedBack.class).setup().get().findViewById(R.id.zishu_textView)).getText().toString());
		// Two spaces pass the empty check but the send fails with send_failure, and the dialog
		// shown must be closed.
		screen.et.setText("  ");
		screen.findViewById(R.id.send).performClick();
		waitFor(() -> screen.getString(R.string.send_failure).equals(ShadowToast.getTextOfLatestToast()));
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		screen.et.setText("ab中文");
		screen.findViewById(R.id.send).performClick();
		waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());
		// get(0) holds the good text, so the blank attempt left no kept feedback.
		assertEquals("ab中文", server.kept("feedback").get(0).getString("suggest"));
		assertEquals("mum@mail.example", server.kept("feedback").get(0).getString("email"));
	}

	@Test
	public void textSizeIsStoredAndShownAgain() {
		Intent intent = tap(R.id.setting_textsize);
		// The huge button stores "bb"; a screen built again must preview at 20 sp, the pixel size
		// divided by scaledDensity.
		Robolectric.buildActivity(TextSize.class, intent).setup().get().findViewById(R.id.huge).performClick();
		assertEquals("bb", PerfHelper.getStringData("set_text"));
		TextView preview = Robolectric.buildActivity(TextSize.class, intent).setup().get().findViewById(R.id.textsize_content);
		assertEquals(20f, preview.getTextSize() / preview.getResources().getDisplayMetrics().scaledDensity, 0.01f);
	}

	@Test
	public void favouritesShowBothTabsOpenAnArticleAndDeleteOnLongPress() throws Exception {
		for (String nid : new String[] { "101", "102" }) {
			Listitem item = new Listitem();
			item.nid = nid;
			item.title = "收藏" + nid;
			DBHelper.getDBHelper().insertObject(item, "listitemfa");
			// One Listitem is reused; its title changes between the favourites insert and the
			// article insert.
			item.title = "文章" + nid;
			DBHelper.getDBHelper().insertObject(item, "listitemarticle");
		}
		FavoritesActivity screen = Robolectric.buildActivity(FavoritesActivity.class, tap(R.id.setting_favor)).setup().get();
		ListView list = screen.findViewById(R.id.infomationlist);
		// Two items give 3 rows, with the first item at position 1.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		Thread.sleep(1000); // the list loads twice (the database, then the "net" that is the database here)
		idle();
		assertEquals("收藏101", ((Listitem) list.getItemAtPosition(1)).title);
		list.performItemClick(null, 1, 1);
		assertEquals("101", ((Listitem) shadowOf(screen).getNextStartedActivity().getSerializableExtra("item")).nid);
		float y = list.getChildAt(1).getTop() + 10;
		long t = SystemClock.uptimeMillis();
		// Held for 1 s of looper time, the press is a long one: it opens nothing, and the dialog's
		// positive button removes the row, 3 to 2 in the list and 2 to 1 in the table.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, y, 0));
		idle();
		assertNull(shadowOf(screen).getNextStartedActivity());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(1, DBHelper.getDBHelper().counts("listitemfa", null));
		// The second tab lists the article rows, again with the first at position 1.
		screen.findViewById(R.id.main_part2).performClick();
		idle();
		ListView second = screen.findViewById(R.id.infomationlist);
		waitFor(() -> second.getAdapter() != null && second.getAdapter().getCount() == 3);
		assertEquals("文章101", ((Listitem) second.getItemAtPosition(1)).title);
	}

	@Test
	public void fifteenFavouritesEndTheirListWhenTheFooterFindsNoMore() throws Exception {
		Listitem item = new Listitem();
		// Nid 0 to 14 make one full page, so the footer shows; its load finds no more and the
		// footer is removed.
		for (int i = 0; i < 15; i++) {
			item.nid = "" + i;
			DBHelper.getDBHelper().insertObject(item, "listitemfa");
		}
		FavoritesActivity screen = Robolectric.buildActivity(FavoritesActivity.class, tap(R.id.setting_favor)).setup().get();
		final ListFragment<?> list = (ListFragment<?>) screen.frag;
		waitFor(() -> list.listview.getFooterViewsCount() == 1);
		Thread.sleep(1000); // the list loads twice
		idle();
		list.footer_info.performClick();
		waitFor(() -> list.listview.getFooterViewsCount() == 0);
	}

	@Test
	public void aboutShowsUidVersionAndReminderTime() {
		PerfHelper.setInfo("set_user", "10001");
		SettingVersion screen = Robolectric.buildActivity(SettingVersion.class, tap(R.id.setting_about)).setup().get();
		assertEquals("UID: 10001", ((TextView) screen.findViewById(R.id.version_uid)).getText().toString());
		assertEquals("版本号: " + ShareApplication.shaer.getVersionName(), ((TextView) screen.findViewById(R.id.version_code)).getText().toString());
		screen.showTime(null);
		idle();
		// The toast takes the five characters from index 11 of the stored reminder time.
		assertEquals("提醒时间：" + PerfHelper.getStringData("set_notification_time").substring(11, 16), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appRecommendationsLoadTheServersPageAndRetryAfterAnError() throws Exception {
		AppRecommendList screen = Robolectric.buildActivity(AppRecommendList.class, tap(R.id.setting_app)).setup().get();
		WebView web = screen.findViewById(R.id.app_webview);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String page = shadowOf(web).getLastLoadedUrl();
		// The page comes from the server's more_app action.
		assertTrue(page.startsWith("http://app.example/api_v2.php?action=more_app"));
		// Error -2 swaps in the bundled errorzh.html; once that finishes, the retry text shows and
		// tapping it loads the first address again.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", page);
		assertEquals("file:///android_asset/errorzh.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/errorzh.html");
		TextView retry = screen.findViewById(R.id.loading_text);
		assertEquals(screen.getString(R.string.loadAgain), retry.getText().toString());
		assertTrue(retry.isShown());
		retry.performClick();
		waitFor(() -> page.equals(shadowOf(web).getLastLoadedUrl()));
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		// Finishing the original page hides the loading view.
		assertFalse(screen.findViewById(R.id.loading).isShown());
	}

	@Test
	public void fullScreenTogglesWithItsIconAndThePopupStays() {
		// The item starts nothing; each tap flips full_screen and swaps the same icon between on
		// and off while the popup stays open.
		assertNull(tap(R.id.setting_fullscreen));
		ImageView icon = main.popupWindow.getContentView().findViewById(R.id.setting_fullscreen);
		assertTrue(MyPerfHelper.getBooleanData("full_screen"));
		assertEquals(R.drawable.setting_fullscreen_logo_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(main.popupWindow.isShowing());
		tap(R.id.setting_fullscreen);
		assertFalse(MyPerfHelper.getBooleanData("full_screen"));
		assertEquals(R.drawable.setting_fullscreen_logo_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void questionsAndHelpShowTheirPages() {
		ListView questions = Robolectric.buildActivity(SettingQuestion.class, tap(R.id.setting_question)).setup().get()
				.findViewById(R.id.infomationlist);
		// The question list holds 7 rows; help shows 5 pages and its return button finishes it.
		assertEquals(7, questions.getAdapter().getCount());
		main.findViewById(R.id.setting_btn).performClick();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, tap(R.id.setting_help)).setup().get();
		assertEquals(5, ((Gallery) help.findViewById(R.id.help_gallery)).getAdapter().getCount());
		help.findViewById(R.id.help_return).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void clearCacheEmptiesTheDatabaseAndTheFilesAndMakesTheFoldersAgain() throws Exception {
		// The item asks first in a dialog; the file and article row are made before OK, so the
		// clean-up has both to remove.
		tap(R.id.setting_clearcache);
		File cached = new File(FileUtils.sdPath + "image/x.png");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		Listitem item = new Listitem();
		item.nid = "101";
		DBHelper.getDBHelper().insertObject(item, "listitemarticle");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the clean-up toast the file is gone, html/ and image/ exist again and
		// listitemarticle is empty.
		waitFor(() -> main.getString(R.string.setting_cleanup).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
		assertTrue(new File(FileUtils.sdPath + "html/").isDirectory());
		assertTrue(new File(FileUtils.sdPath + "image/").isDirectory());
		assertEquals(0, DBHelper.getDBHelper().counts("listitemarticle", null));
	}
}
