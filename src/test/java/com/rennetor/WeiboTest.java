/*
 * Robolectric tests that drive the microblog screens (a post with its comments, commenting,
 * forwarding, sharing, binding, pictures and the account list) against the replacement server that
 * ServerTest provides. Before each test, start registers a fresh device through InitActivity,
 * waits for the uid it stores, opens MainActivity and points WeiboDao.pushbind at that uid. The
 * helpers chain: timeline finds a post, post opens it, next follows the screen that was started,
 * browse completes a binding and send posts text and checks what the server kept. Tests that stop
 * the server start a new one in finally, so later tests find one running.
 */
package com.rennetor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.weibo.WeiboBangdingActivity;
import com.ellavel.weibo.WeiboCommentActivity;
import com.ellavel.weibo.WeiboDao;
import com.ellavel.weibo.WeiboForwardActivity;
import com.ellavel.weibo.WeiboImageView;
import com.ellavel.weibo.WeiboItemInfor;
import com.ellavel.weibo.WeiboShowImageActivity;
import com.ellavel.weibo.WeibofenxiangActivity;
import com.rennetor.fragment.TestWeiboListFragment;
import com.rennetor.server.ReplacementServer;
import com.rennetor.ui.InitActivity;
import com.rennetor.ui.MainActivity;
import com.rennetor.ui.MyWeiboInfoActivity;
import com.rennetor.ui.MyWeibofenxiangActivity;
import com.rennetor.weibo.WeiboGuanliActivity;
import com.utils.FileUtils;
import com.utils.cache.PerfHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Microblog posts, comments, forwarding, pictures and accounts against the replacement server. */
public class WeiboTest extends ServerTest {
	/**
	 * Holds the running method's name, which start stores as the ANDROID_ID value.
	 */
	@Rule
	public TestName test = new TestName();
	/**
	 * Opened in start once registration is done; it is the context for built intents and the
	 * origin of followed clicks.
	 */
	MainActivity main;

	@Before
	public void start() throws Exception {
		// Each test is a device of its own, so the server keeps no binding from another test.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, test.getMethodName());
		// The splash's first run: the registration that gives the uid the bind pages need, and the
		// address suffix that carries it.
		Robolectric.buildActivity(InitActivity.class).setup();
		// Requiring mainurl to begin with "&uid=" plus the stored uid, not merely to be set, ties
		// the wait to this registration, since mainurl is a static field that an earlier test in
		// the same JVM may have set.
		waitFor(() -> ShareApplication.mainurl != null && !"".equals(PerfHelper.getStringData("set_user"))
				&& ShareApplication.mainurl.startsWith("&uid=" + PerfHelper.getStringData("set_user") + "&"));
		// Built only after the wait, so the main screen starts with this test's uid already
		// stored.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A new process would build the bind address from this uid; the test JVM keeps the first one.
		WeiboDao.pushbind = WeiboDao.pushbind.replaceAll("uid=.*", "uid=" + PerfHelper.getStringData("set_user"));
	}

	/**
	 * Reads the first page (offset 0, 15 rows) straight from DataSource and returns the item whose
	 * id equals mid; a post not on that page fails the test with an AssertionError carrying the
	 * mid.
	 */
	WeiboItemInfor timeline(String mid) throws Exception {
		for (Object o : DataSource.weilist_FromNet(null, null, 0, 15).list)
			if (((WeiboItemInfor) o).getId().equals(mid))
				return (WeiboItemInfor) o;
		throw new AssertionError(mid);
	}

	/** The post screen, opened with the intent a timeline row gives. */
	ActivityController<MyWeiboInfoActivity> post(String mid) throws Exception {
		// setup() runs create, start and resume, so the screen's loads begin before the caller's
		// first wait; the returned controller lets tests pause and resume it to load again.
		Intent intent = new Intent(main, MyWeiboInfoActivity.class).putExtra("weoboInfo", timeline(mid)).putExtra("sname", "sina");
		return Robolectric.buildActivity(MyWeiboInfoActivity.class, intent).setup();
	}

	<T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the next started intent off the shadow's queue, so each call sees a newer one;
		// with nothing started the intent is null and this fails. Building from that same intent
		// passes its extras on.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The browser's part: fetches the page the bind screen was given and hands the screen the address it leads to. */
	void browse(WeiboBangdingActivity bind) throws Exception {
		// The shadow WebView records the address it is given but loads nothing, so the page is
		// fetched over the network here.
		WebView web = (WebView) bind.findViewById(R.id.wb_bangding_webview);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// Spaces become %20 by hand because java.net.URL does not encode them.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl().replace(" ", "%20")).openStream()) {
			// The bound address follows "url=" and runs up to the next double quote.
			Matcher m = Pattern.compile("url=(http://weibo_binded/[^\"]*)").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(m.find());
			// Passing the address to onPageStarted plays the redirect a browser would follow; the
			// bind screen then finishes with its success toast.
			shadowOf(web).getWebViewClient().onPageStarted(web, m.group(1), null);
		}
		waitFor(bind::isFinishing);
		assertEquals("绑定成功", toast());
	}

	static String toast() {
		// Runs the main looper's queued tasks first, so a toast posted from a finished request is
		// shown before the latest one is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * A non-TextView at this id fails with a ClassCastException.
	 */
	String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Sends text with the also-forward/also-comment box ticked; both requests reach the server. */
	void send(ActivityController<MyWeiboInfoActivity> post, Activity screen, String text) throws Exception {
		// The limit check comes first; the setText after it replaces whatever it left in the box.
		holdsAtTheLimit(screen.findViewById(R.id.wb_pinglun_conmment));
		((EditText) screen.findViewById(R.id.wb_pinglun_conmment)).setText(text);
		((CheckBox) screen.findViewById(R.id.wb_checkbox)).setChecked(true);
		// The test then waits for the screen to finish before reading what the server kept.
		screen.findViewById(R.id.wb_commit).performClick();
		waitFor(screen::isFinishing);
		// The wait re-reads these "transmit" requests until the last one carries the text; its sid
		// must be the opened post's id.
		List<JSONObject> sent = server.kept("transmit");
		waitFor(() -> !sent.isEmpty() && text.equals(sent.get(sent.size() - 1).getString("comment")));
		assertEquals(post.get().weiboinfo.getId(), sent.get(sent.size() - 1).getString("sid"));
		// Pausing and resuming makes the post screen load its comments again; the new comment must
		// be row 0.
		post.pause().resume();
		waitFor(() -> !post.get().list.isEmpty() && text.equals(post.get().list.get(0).content));
	}

	@Test
	public void postAndCommentsPageByPage() throws Exception {
		// Post 3711 is a forward: its own picture stays GONE while the forwarded one, r_imgview,
		// loads.
		ActivityController<MyWeiboInfoActivity> c = post("3711");
		MyWeiboInfoActivity post = c.get();
		assertEquals("2024-05-06  18:00 ", text(post.getWindow().getDecorView(), R.id.wb_time));
		assertEquals("转发一下，很有用。", text(post.header, R.id.wb_text));
		assertEquals("育儿小助手", text(post.header, R.id.zf_username));
		assertEquals("辅食添加要由少到多。", text(post.header, R.id.wb_status));
		assertEquals(View.GONE, post.imageView.getVisibility());
		waitFor(() -> post.r_imgview.txt_view.getDrawable() != null);
		// Not bound: the server gives no comments and the footer leads to binding.
		waitFor(() -> post.footer_text.getText().toString().equals("绑定微博后查看评论"));
		post.footer_info.performClick();
		browse(next(post, WeiboBangdingActivity.class));
		// Seventeen comments go straight through WeiboDao.getinfo, each answered with code 1: one
		// full page of 15 plus 2 more.
		for (int i = 0; i < 17; i++) {
			List<NameValuePair> p = new ArrayList<>(Arrays.asList(new BasicNameValuePair("sname", "sina"), new BasicNameValuePair("action", "comment"),
					new BasicNameValuePair("sid", "3711"), new BasicNameValuePair("comment", "第" + i + "条")));
			assertEquals(1, new JSONObject(WeiboDao.getinfo(WeiboDao.main_weibo, p)).getInt("code"));
		}
		// After the reload the first page holds 15, newest first, so the top row is "第16条", the
		// last of 0 to 16.
		c.pause().resume();
		waitFor(() -> post.list.size() == 15);
		assertEquals("第16条", post.list.get(0).content);
		// The footer fetches the remaining 2, ending with "第0条"; a page shorter than 15 removes
		// the footer.
		post.footer_info.performClick();
		waitFor(() -> post.list.size() == 17);
		assertEquals("第0条", post.list.get(16).content);
		assertEquals(0, post.listview.getFooterViewsCount());
		// refresh returns to a first page of 15, and the footer must fetch the second page again
		// though it had been removed.
		post.refresh(null);
		waitFor(() -> post.list.size() == 15);
		post.footer_info.performClick();
		waitFor(() -> post.list.size() == 17);
	}

	@Test
	public void commentAlsoForwarded() throws Exception {
		ActivityController<MyWeiboInfoActivity> post = post("3712");
		post.get().findViewById(R.id.wb_pinglun).performClick();
		WeiboCommentActivity screen = next(post.get(), WeiboCommentActivity.class);
		// Committing before any binding gives the unbound toast and starts the bind screen that
		// next follows.
		screen.findViewById(R.id.wb_commit).performClick();
		assertEquals("微博未绑定", toast());
		browse(next(screen, WeiboBangdingActivity.class));
		// After binding, an empty box gets the empty-content toast instead of the unbound one.
		screen.findViewById(R.id.wb_commit).performClick();
		assertEquals("内容不能为空", toast());
		send(post, screen, "说得好");
	}

	@Test
	public void forwardAlsoCommented() throws Exception {
		ActivityController<MyWeiboInfoActivity> post = post("3709");
		post.get().findViewById(R.id.wb_zhuanfa).performClick();
		WeiboForwardActivity screen = next(post.get(), WeiboForwardActivity.class);
		// Committing unbound opens the bind screen here too; no toast is checked.
		screen.findViewById(R.id.wb_commit).performClick();
		browse(next(screen, WeiboBangdingActivity.class));
		send(post, screen, "转给大家");
	}

	@Test
	public void renrenShareOpenedWithNoTextGiven() throws Exception {
		Intent intent = new Intent(main, MyWeibofenxiangActivity.class).putExtra("aid", "101").putExtra("sname", "renren").putExtra("title", "孕早期要注意什么");
		WeibofenxiangActivity share = Robolectric.buildActivity(MyWeibofenxiangActivity.class, intent).setup().get();
		// With no text extra, the wait lasts until the screen fills comment_view itself; that text
		// is restored after the limit check.
		waitFor(() -> share.comment_view.length() > 0);
		String given = share.comment_view.getText().toString();
		holdsAtTheLimit(share.comment_view);
		share.comment_view.setText(given);
		// The first press, unbound, opens binding; the second, after it, shares and finishes the
		// screen.
		share.findViewById(R.id.content_share).performClick();
		browse(next(share, WeiboBangdingActivity.class));
		share.findViewById(R.id.content_share).performClick();
		waitFor(share::isFinishing);
	}

	@Test
	public void shareScreenSaysWhenItsShortLinkFails() throws Exception {
		// Stopped before the share screen opens, so its short-link request fails and a new server
		// starts in finally.
		server.stop();
		try {
			Robolectric.buildActivity(MyWeibofenxiangActivity.class, new Intent(main, MyWeibofenxiangActivity.class).putExtra("aid", "101").putExtra("sname", "sina")).setup();
			waitFor(() -> "短链接获取失败".equals(toast()));
		} finally {
			server = ReplacementServer.start();
		}
	}

	@Test
	public void bindingEndsWhenItsUserInfoFails() throws Exception {
		Intent intent = new Intent(main, WeiboBangdingActivity.class).putExtra("m_mainurl", WeiboDao.pushbind + "&sname=sina").putExtra("sname", "sina");
		WeiboBangdingActivity bind = Robolectric.buildActivity(WeiboBangdingActivity.class, intent).setup().get();
		WebView web = (WebView) bind.findViewById(R.id.wb_bangding_webview);
		// The server stops after setup, so the user-info request following the bound address with
		// wbid 5001 fails; the screen must still finish, with the failure toast.
		server.stop();
		try {
			shadowOf(web).getWebViewClient().onPageStarted(web, "http://weibo_binded/?wbid=5001", null);
			waitFor(bind::isFinishing);
			assertEquals("获取用户信息失败,绑定失败", toast());
		} finally {
			server = ReplacementServer.start();
		}
	}

	@Test
	public void pictureEnlargedAndSaved() throws Exception {
		// Idling lets the tab switch run before the fragment is looked up.
		main.findViewById(com.rennetor.R.id.main_part5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TestWeiboListFragment list = (TestWeiboListFragment) main.getSupportFragmentManager().findFragmentByTag("2131427523");
		// The tab's own load parses dates with the same shared format, so the timeline is read after it.
		waitFor(() -> list.list_adapter != null && list.list_adapter.getCount() > 0);
		WeiboItemInfor item = timeline("3712");
		// Built from the item with no view to reuse; the thumbnail opens a dialog whose big image
		// must load.
		WeiboImageView thumb = (WeiboImageView) list.getListItemview(null, item, 0).findViewById(R.id.myimageview);
		thumb.txt_view.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ImageView big = (ImageView) dialog.findViewById(R.id.image);
		waitFor(() -> big.getDrawable() != null);

		MyWeiboInfoActivity post = post("3712").get();
		// On the post screen the same picture opens WeiboShowImageActivity instead.
		post.imageView.txt_view.performClick();
		Activity show = next(post, WeiboShowImageActivity.class);
		waitFor(() -> show.findViewById(R.id.show_img).getVisibility() == View.VISIBLE);
		show.findViewById(R.id.down_btn).performClick();
		String url = item.getOriginal_pic();
		// Stripping the toast's prefix leaves the saved path; the name must be what
		// FileUtils.converPathToName derives from the original picture's address, and the file
		// must not be empty.
		File saved = new File(toast().replace("图片已保存到", ""));
		assertEquals(FileUtils.converPathToName(url), saved.getName());
		assertTrue(saved.length() > 0);
	}

	@Test
	public void accountsBindAndUnbind() throws Exception {
		main.findViewById(com.rennetor.R.id.setting_btn).performClick();
		// The popup is read as the application's latest popup window.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.rennetor.R.id.setting_account).performClick();
		ActivityController<WeiboGuanliActivity> c = Robolectric.buildActivity(WeiboGuanliActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		WeiboGuanliActivity accounts = c.get();
		// Three rows; row 0 is sina, unbound, with the bind background.
		assertEquals(3, accounts.adapter.getCount());
		View row = accounts.adapter.getView(0, null, accounts.listView);
		assertEquals("新浪微博", text(row, R.id.st_weibo_title));
		assertEquals(R.drawable.wb_bangding_btn, shadowOf(row.findViewById(R.id.st_weibo_xuanze).getBackground()).getCreatedFromResId());
		row.findViewById(R.id.st_weibo_xuanze).performClick();
		browse(next(accounts, WeiboBangdingActivity.class));
		// The resume reloads the rows; each check builds a fresh row view rather than reading the
		// old one.
		c.pause().resume();
		row = accounts.adapter.getView(0, null, accounts.listView);
		assertTrue(text(row, R.id.st_weibo_title2).startsWith("微博用户"));
		assertEquals(R.drawable.wb_qxbangding_btn, shadowOf(row.findViewById(R.id.st_weibo_xuanze).getBackground()).getCreatedFromResId());
		// A second press now unbinds; title2 becomes a single space and the bind background
		// returns.
		row.findViewById(R.id.st_weibo_xuanze).performClick();
		waitFor(() -> "解除绑定成功".equals(toast()));
		row = accounts.adapter.getView(0, null, accounts.listView);
		assertEquals(" ", text(row, R.id.st_weibo_title2));
		assertEquals(R.drawable.wb_bangding_btn, shadowOf(row.findViewById(R.id.st_weibo_xuanze).getBackground()).getCreatedFromResId());
	}
}
