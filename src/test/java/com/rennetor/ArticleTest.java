/*
 * Robolectric tests drive ArticleActivity against the test server. Each test opens section 1's
 * article list with an ad row inserted, then checks the URL the WebView loads, read marks,
 * previous and next navigation, font size and day/night settings, favourites, sharing, and how
 * tapped links are routed. The helpers read the shadow WebView's last loaded URL and idle the main
 * looper after clicks, so posted work finishes before asserting. The server and waitFor come from
 * ServerTest.
 */
package com.rennetor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Listitem;
import com.ellavel.ui.ShowWebInfo;
import com.ellavel.weibo.WeiboBangdingActivity;
import com.ellavel.weibo.WeibofenxiangActivity;
import com.rennetor.player.VideoPlayerActivity;
import com.rennetor.ui.ArticleActivity;
import com.rennetor.ui.MyWeibofenxiangActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.utils.FileUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the article screen as a list row opens it, against the replacement server. */
public class ArticleTest extends ServerTest {
	/**
	 * The article page address; tests append an id and then the query the activity adds.
	 */
	private static final String ARTICLE = "http://app.example/api_v2.php?action=article&id=";

	/** Section 1 (articles 101-104) with an ad row at index 1, as the list sets ShareApplication.items. */
	private static ArticleActivity open(int index) throws Exception {
		// Page 0 with 15 rows of section 1. The ad inserted at index 1 gives the list 101, ad,
		// 102, 103, 104, so open(3) shows article 103 and open(4) shows 104.
		List<Listitem> items = DataSource.list_Fromnet("http://app.example/api_v2.php?action=list&id=", "1", 0, 15, true, "information").list;
		Listitem ad = new Listitem();
		ad.isad = "true";
		items.add(1, ad);
		// The activity finds neighbouring articles in this static list, so it must be set before
		// launching.
		ShareApplication.items = items;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("item", items.get(index))
				.putExtra("current_index", index).putExtra("parttype", "information");
		final ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, i).setup().get();
		// Blocks until the WebView has loaded a URL.
		waitFor(() -> !loaded(a).isEmpty());
		return a;
	}

	private static String loaded(ArticleActivity a) {
		// Before any load the URL is null, which is mapped to "" so callers can test isEmpty.
		String url = shadowOf(a.wv).getLastLoadedUrl();
		return url == null ? "" : url;
	}

	private static WebViewClient client(ArticleActivity a) {
		return shadowOf(a.wv).getWebViewClient();
	}

	private static void click(ArticleActivity a, int id) {
		a.findViewById(id).performClick();
		// Runs posted handler work, such as toasts, before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void share(ArticleActivity a, int which) {
		click(a, R.id.article_share_btn);
		// Dialog items: 0 is WeChat, 1 is mail, and 2 is the microblog share.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void loadsThePageOrItsCachedCopyOrTheErrorPageAndMarksItRead() throws Exception {
		ArticleActivity a = open(3);
		String uid = PerfHelper.getStringData("set_user");
		assertFalse(uid.isEmpty());
		// fontsize is empty because no size has been chosen yet.
		assertTrue(loaded(a).startsWith(ARTICLE + "103&fontsize=&uid=" + uid + "&e="));
		// Finishing the page records a read mark whose nid joins section and article, here
		// "1_103".
		client(a).onPageFinished(a.wv, loaded(a));
		assertEquals(1, DBHelper.getDBHelper().counts("readitem", "nid='1_103'"));
		// the page's script hands its html to the bridge, which keeps it; the next opening reads it
		String html = new Scanner(new URL(ARTICLE + "103").openStream(), "UTF-8").useDelimiter("\\A").next();
		a.new LoadHtml().showHTML("103", "1_103", html);
		File cached = new File(FileUtils.sdPath + "html/103.html");
		assertEquals("file://" + cached.getAbsolutePath() + "?fontsize=", loaded(open(3)));
		// With no active network, the uncached article 104 opens the bundled error page.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("file:///android_asset/errorzh.html", loaded(open(4)));
	}

	@Test
	public void previousAndNextWalkTheListSkippingAds() throws Exception {
		ArticleActivity a = open(0);
		click(a, R.id.article_preve_btn);
		assertEquals("已经是第一篇了", ShadowToast.getTextOfLatestToast());
		click(a, R.id.article_next_btn);
		// Next skips the ad and lands on 102. The counter shows list position plus one over the
		// list size, ad included, so 102 at index 2 shows "3/5".
		assertEquals("3/5", ShadowToast.getTextOfLatestToast());
		assertTrue(loaded(a).startsWith(ARTICLE + "102&"));
		click(a, R.id.article_preve_btn);
		assertEquals("1/5", ShadowToast.getTextOfLatestToast());
		assertTrue(loaded(a).startsWith(ARTICLE + "101&"));
		// The first three taps reach 102, 103 and 104, and the fourth finds no further article.
		click(a, R.id.article_next_btn);
		click(a, R.id.article_next_btn);
		click(a, R.id.article_next_btn);
		click(a, R.id.article_next_btn);
		assertEquals("已经是最后一篇了", ShadowToast.getTextOfLatestToast());
		// with an ad last, next from the last article stays on it
		ShareApplication.items.add(ShareApplication.items.get(1));
		click(a, R.id.article_next_btn);
		assertEquals("已经是最后一篇了", ShadowToast.getTextOfLatestToast());
		assertEquals("104", a.current_item.nid);
		assertEquals(android.view.View.GONE, a.load.getVisibility());
	}

	@Test
	public void fontSizeCyclesAndDayNightAreKept() throws Exception {
		ArticleActivity a = open(0);
		// From an unset size, each tap moves to the next size (m, b, bb, s, m) and applies it
		// through a javascript call.
		for (String size : new String[] { "m", "b", "bb", "s", "m" }) {
			click(a, R.id.article_font_btn);
			assertEquals("javascript:fontSize('" + size + "')", loaded(a));
		}
		click(a, R.id.article_date_btn);
		assertEquals("javascript:nightMode()", loaded(a));
		// A new activity picks up the saved size m and night mode, shown by the black background.
		ArticleActivity b = open(2);
		assertTrue(loaded(b).startsWith(ARTICLE + "102&fontsize=m&"));
		assertEquals(Color.BLACK, shadowOf(b.wv).getBackgroundColor());
		click(b, R.id.article_date_btn);
		assertEquals("javascript:dayMode()", loaded(b));
		// Switching back to day mode stores isdate as false.
		assertFalse(PerfHelper.getBooleanData("isdate"));
	}

	@Test
	public void favouriteAddsAndASecondTapRemoves() throws Exception {
		ArticleActivity a = open(2);
		click(a, R.id.article_favorite_btn);
		// Favourites are keyed by the bare article id, unlike the read marks' section-prefixed
		// nid.
		assertEquals(1, DBHelper.getDBHelper().counts("listitemfa", "nid='102'"));
		click(a, R.id.article_favorite_btn);
		assertEquals(0, DBHelper.getDBHelper().counts("listitemfa", "nid='102'"));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesByMailAndWeChat() throws Exception {
		ArticleActivity a = open(0);
		// the page loads its picture by its full address, and its script hands over the html that names it by its path
		String big = "http://app.example/upload/article/big_101.png";
		// Loading the picture resource makes the activity download it into the image folder, named
		// by converPathToName.
		client(a).onLoadResource(a.wv, big);
		a.new LoadHtml().showHTML("101", "1_101", new Scanner(new URL(ARTICLE + "101").openStream(), "UTF-8").useDelimiter("\\A").next());
		// The cached page is removed, and the mail share still attaches the downloaded picture.
		new File(FileUtils.sdPath + "html/101.html").delete();
		File picture = new File(FileUtils.sdPath + "image/" + FileUtils.converPathToName(big));
		waitFor(() -> picture.length() > 0);
		share(a, 1);
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("孕早期要注意什么", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.fromFile(picture), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// With the WeChat package installed, the share goes through the activity's api object,
		// whose last request the test reads.
		shadowOf(a.getPackageManager()).installPackage(wechat);
		share(a, 0);
		final WXAPIFactory.WXAPI api = (WXAPIFactory.WXAPI) a.api;
		waitFor(() -> api.lastReq != null);
		// The shared link is the server's /s/ address plus the article id.
		assertEquals("http://app.example/s/101", ((WXWebpageObject) api.lastReq.message.mediaObject).webpageUrl);
		assertEquals("孕早期要注意什么", api.lastReq.message.title);
	}

	@Test
	public void sharesToAMicroblogWhenBoundAndAsksToBindOtherwise() throws Exception {
		ArticleActivity a = open(0);
		DBHelper db = DBHelper.getDBHelper();
		// Seeds one unbound row per microblog name, so the share screen finds sina unbound.
		db.insertWeibo();
		share(a, 2);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MyWeibofenxiangActivity.class.getName(), i.getComponent().getClassName());
		WeibofenxiangActivity w = Robolectric.buildActivity(MyWeibofenxiangActivity.class, i).setup().get();
		EditText text = (EditText) w.findViewById(R.id.wb_zhuanfa_conmment);
		String shared = "  孕早期要注意什么  http://app.example/s/101";
		// The comment is pre-filled with two spaces, the title, two spaces and the share link.
		waitFor(() -> shared.equals(text.getText().toString()));
		// Whitespace-only text is rejected before any binding check.
		text.setText(" ");
		w.findViewById(R.id.content_share).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast());
		text.setText(shared);
		// While sina is unbound, sharing opens the bind screen for sname=sina instead of posting.
		w.findViewById(R.id.content_share).performClick();
		Intent bind = shadowOf(w).getNextStartedActivity();
		assertEquals(WeiboBangdingActivity.class.getName(), bind.getComponent().getClassName());
		assertTrue(bind.getStringExtra("m_mainurl").contains("/wb/bind_v2.php?") && bind.getStringExtra("m_mainurl").endsWith("&sname=sina"));
		// bind as the bind screen does: its page leads to http://weibo_binded/?wbid=, kept as the row
		String page = new Scanner(new URL("http://weibo-bind.example/wb/bind_v2.php?sname=sina&uid=" + PerfHelper.getStringData("set_user"))
				.openStream(), "UTF-8").useDelimiter("\\A").next();
		// The wbid in the bind page's redirect becomes the userid stored for the binding.
		Matcher m = Pattern.compile("weibo_binded/\\?wbid=(\\d+)").matcher(page);
		assertTrue(m.find());
		db.up_webo("sina", "true", m.group(1));
		// Now bound, the share is posted, and the server keeps the comment exactly as typed.
		w.findViewById(R.id.content_share).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(shared, server.kept("share").get(0).getString("comment"));
		assertTrue(w.isFinishing());
	}

	@Test
	public void tappedLinksOpenThePictureThePlayerOrTheWebScreen() throws Exception {
		final ArticleActivity a = open(0);
		// Returning true means the activity handles the image link itself, showing the picture in
		// its popup.
		assertTrue(client(a).shouldOverrideUrlLoading(a.wv, "http://app.example/upload/article/big_101.png"));
		final ImageView big = (ImageView) a.pop.getContentView().findViewById(R.id.articl_big_image);
		waitFor(() -> big.getDrawable() != null);
		// Direct video links open the player with the URL unchanged.
		client(a).shouldOverrideUrlLoading(a.wv, "http://app.example/upload/video/101.mp4");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://app.example/upload/video/101.mp4", i.getStringExtra("path"));
		// The id in the flash player link is placed into an m3u8 stream address for the player.
		client(a).shouldOverrideUrlLoading(a.wv, "http://player.youku.com/player.php/sid/XMTIz/v.swf");
		assertEquals("http://v.youku.com/player/getRealM3U8/vid/XMTIz/type/video.m3u8", shadowOf(a).getNextStartedActivity().getStringExtra("path"));
		// Other links open ShowWebInfo with the tapped URL.
		client(a).shouldOverrideUrlLoading(a.wv, "http://app.example/api_v2.php?action=more_app");
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowWebInfo.class.getName(), i.getComponent().getClassName());
		assertEquals("http://app.example/api_v2.php?action=more_app", i.getStringExtra("url"));
	}
}
