/*
 * Shows one article from a list in a WebView, loading a cached HTML file from external storage
 * when one exists and otherwise a network URL, and lets the user page through neighbouring items,
 * favorite, share, switch night mode and change font size. onCreate calls onCreateView, which
 * reads the item, index and list from the Intent and then runs findView, addListener and initData
 * in that order, so views exist before listeners are set and the first page loads. After a network
 * page finishes, a script hands the page's HTML back through the LoadHtml bridge, which points
 * image paths at local files collected in urls and writes the page to html/<nid>.html for later
 * cached loads. Handlers bring the results of worker threads (image downloads, user registration,
 * short-id lookups, share thumbnails) back to the UI thread. Subclasses customise behaviour
 * through empty hooks such as onfindView, onPageFinish, onClickLink, onKeyReturn and
 * onArticle_Click.
 */
package com.ellavel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.SetApptime;
import com.ellavel.dao.ClientInfo;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.DataTransport;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.ShareURL;
import com.ellavel.weibo.WeiboDao;
import com.ellavel.weibo.WeibofenxiangActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageLoadUtils;
import com.utils.cache.PerfHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbsArticleActivity extends FragmentActivity {
	
	/**
	 * Set to true by selectAndCopyText when text selection starts; it is static, so all instances
	 * share it.
	 */
	static boolean mIsSelectingText = false;
	/**
	 * Index into ShareApplication.items; the previous and next buttons move it and reload
	 * current_item from that list.
	 */
	public int current_index;// 用于标注当前文章观看的位置
	/**
	 * Read from the Intent, but overwritten with "push" when the Intent also carries an items
	 * list.
	 */
	public String parttype;// 需要intent中的
	/**
	 * Reset on every initData call and passed to time so the reading time of each article can be
	 * recorded.
	 */
	public Date start_time;
	/**
	 * Created in initData with mode "cache" or "net"; up_end_time is called on page change and
	 * destroy with "0" and on pause with "1".
	 */
	public SetApptime time;
	/**
	 * Compared with WEIXIN_QUAN when sharing: the default 0 (WEIXIN_ONE) sends to a chat session,
	 * 1 sends to the timeline.
	 */
	public int weixin_type = 0;
	/**
	 * Last .png or .jpg resource the WebView loaded, skipping plug_iphone4.png; sendToWeixin uses
	 * it as the thumbnail source when shareURL is empty.
	 */
	public String shareImageUrl = "";

	public Listitem current_item = null;
	public WebView wv = null;
	public DBHelper db = DBHelper.getDBHelper();
	public ImageView favorite_image = null;
	public ImageView date_image = null;
	public FrameLayout head = null;
	public LinearLayout bottom = null;
	public LinearLayout load = null;
	/**
	 * Page title from the WebView, stored only when it differs from the item title and otherwise
	 * left at its previous value; used as the caption in the big-image popup.
	 */
	public String title = "";
	/**
	 * Empty until a short-id lookup answers; then holds "  <title> <id>". An empty value makes WX
	 * sharing fetch the id first.
	 */
	public String shortID = "";
	/**
	 * Relative image path for sharing, read from the readitem table in initData or matched in
	 * showHTML; sendToWeixin prefixes it with Urls.main.
	 */
	public String shareURL = null;

	public boolean showbotton = true;// 用于判断头部和底部bar 用来做过度效果显示
	/**
	 * When either flag is false, double taps never animate that bar, so a subclass can keep it
	 * fixed.
	 */
	public boolean showhead = true;// 用于判断头部和底部bar 用来做过度效果显示

	/**
	 * Slides a view in from one own-height above (y from -1 to 0); down_ta comes from below, and
	 * the _out variants run the same moves in reverse to hide the bars.
	 */
	public TranslateAnimation up_ta = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, -1f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f);
	public TranslateAnimation down_ta = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, 1f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f);
	public TranslateAnimation up_ta_out = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, -1f);
	public TranslateAnimation down_ta_out = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0f,
			TranslateAnimation.RELATIVE_TO_SELF, 1f);

	/**
	 * At most one image popup exists: any old one is dismissed before a new one is created, and a
	 * tap on its view dismisses it.
	 */
	public PopupWindow pop = null;
	public Map<String, String> urls = new ConcurrentHashMap<String, String>();
	/**
	 * Holds the first 50 characters of the last HTML passed to showHTML; any later call whose HTML
	 * contains it is ignored, so repeated callbacks for the same page are not cached twice.
	 */
	String oldhtml = "fsfdsfas_23fdsfdsfds432_fsdaf";

	/**
	 * All four bar animations run linearly for 500 ms; this is called at the end of onCreateView,
	 * before any double tap can use them.
	 */
	public void init_Animations() {
		up_ta.setInterpolator(new LinearInterpolator());
		down_ta.setInterpolator(new LinearInterpolator());
		up_ta_out.setInterpolator(new LinearInterpolator());
		down_ta_out.setInterpolator(new LinearInterpolator());

		up_ta.setDuration(500);
		down_ta.setDuration(500);
		up_ta_out.setDuration(500);
		down_ta_out.setDuration(500);
	}

	/**
	 * Hook run at the end of findView's lookups, after the views are found and before night-mode
	 * colours are applied.
	 */
	public void onfindView() {
	}
	/**
	 * Hook run at the end of onArticle_MenuClick, except when a previous or next branch returns
	 * early.
	 */
	public void onArticle_Click(View button) {
	}
	
	/**
	 * Hook run from onPageFinished for real article pages, meaning not data: URLs and not the
	 * error page.
	 */
	public void onPageFinish() {
	}
	
	/**
	 * Returning false makes Back consumed without finishing the activity.
	 */
	public boolean onKeyReturn(){
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:
			if(onKeyReturn()){
			finish();}
			handled=true;
			break;
		default:
			handled=super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Preferences and the DB helper are initialised before super.onCreate. requestWindowFeature
	 * must come before setContentView, which onCreateView calls.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PerfHelper.getPerferences(this);
		DBHelper.getDBHelper();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		shareImageUrl = "";
		onCreateView();
	}
	public void onCreateView() {
		setContentView(R.layout.article);
		String appId = getResources().getString(R.string.wx_app_id);
		api = WXAPIFactory.createWXAPI(this, appId, false);
		api.registerApp(appId);
		Intent i = getIntent();
		current_item = (Listitem) i.getSerializableExtra("item");
		current_index = i.getIntExtra("current_index", 0);
		parttype = i.getStringExtra("parttype");
		// An item list in the Intent replaces the application-wide static list that prev and next
		// read.
		if (i.getSerializableExtra("items") != null) {
			ShareApplication.items = (List<Listitem>) i
					.getSerializableExtra("items");
			parttype = "push";
		}
		head = (FrameLayout) findViewById(R.id.article_title_content);
		bottom = (LinearLayout) findViewById(R.id.article_botton_content);

		findView();
		addListener();
		initData();

		// The bridge is added only on API 17 and above. Below that the showHTML call in
		// onPageFinished has no target, and no cache file is written.
		LoadHtml javaScript = new LoadHtml();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			wv.addJavascriptInterface(javaScript, "loadhtml");
		}
		init_Animations();
	}
	public void findView() {
		load = (LinearLayout) findViewById(R.id.loading);
		wv = (WebView) findViewById(R.id.article_webview);
		sma_btn = (ImageView) findViewById(R.id.small_text_btn);
		big_btn = (ImageView) findViewById(R.id.big_text_btn);
		favorite_image = (ImageView) findViewById(R.id.article_favorite_btn);
		date_image = (ImageView) findViewById(R.id.article_date_btn);
		loadtext = (TextView) findViewById(R.id.prog_text);
		// JavaScript is needed for nightMode, dayMode, fontSize and the loadhtml bridge calls made
		// from this class.
		wv.getSettings().setJavaScriptEnabled(true);

		wv.getSettings().setDatabaseEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		// The WebView's Web SQL data goes in a private app directory named after the package.
		String dir = getApplicationContext()
				.getDir("database" + getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE).getPath();
		wv.getSettings().setDatabasePath(dir);
		onfindView();
		// The "isdate" preference being true means night mode: the button, the page background and
		// the loading text use the dark set.
		if (PerfHelper.getBooleanData("isdate")) {
			date_image.setImageResource(R.drawable.article_date_btn_h);
			wv.setBackgroundColor(getResources().getColor(R.color.black));
			loadtext.setTextColor(getResources().getColor(R.color.white));
		} else {
			date_image.setImageResource(R.drawable.article_date_btn_n);
			wv.setBackgroundColor(getResources().getColor(R.color.white));
			loadtext.setTextColor(getResources().getColor(R.color.black));
		}
	}

	public void addListener() {
		favorite_image.setOnClickListener(click);
		findViewById(R.id.article_preve_btn).setOnClickListener(click);
		findViewById(R.id.article_next_btn).setOnClickListener(click);
		findViewById(R.id.article_share_btn).setOnClickListener(click);
		findViewById(R.id.article_date_btn).setOnClickListener(click);
		findViewById(R.id.big_text_btn).setOnClickListener(click);
		findViewById(R.id.small_text_btn).setOnClickListener(click);
		findViewById(R.id.article_more_btn).setOnClickListener(click);
		findViewById(R.id.content_return).setOnClickListener(click);
		// Returning false lets the WebView still scroll and click; the gesture detector only
		// watches for double taps.
		wv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}

		});
		wv.setWebChromeClient(new WebChromeClient() {

			// 将 WebStorage 数据库的配额设为 5M
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Any quota request is answered with 5 * 1024 * 1024 = 5242880 bytes.
				quotaUpdater.updateQuota(5 * 1024 * 1024);
			}

			@Override
			public void onReceivedTitle(WebView view, String receivedTitle) {
				// Needs current_item to be non-null, as it is after onCreateView.
				if (!current_item.title.equals(receivedTitle)) {
					title = receivedTitle;
				}
				super.onReceivedTitle(view, receivedTitle);
			}

		});
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					final String url) {
				boolean handled = true;
				// A subclass returning true from onClickLink claims the URL before any built-in
				// handling.
				if (onClickLink(url))
					return true;
				// An image link opens a full-screen popup sized from the stored phone width and
				// height. The image is downloaded on a worker thread and delivered to h1.
				if (url.endsWith(".jpg") || url.endsWith(".png")) {

					View v = LayoutInflater.from(AbsArticleActivity.this)
							.inflate(R.layout.article_bigimage, null);
					v.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (pop != null) {
								pop.dismiss();
								pop = null;
							}
						}
					});
					if (pop != null) {
						pop.dismiss();
						pop = null;
					}
					pop = new PopupWindow(v,
							PerfHelper.getIntData(PerfHelper.phone_w),
							PerfHelper.getIntData(PerfHelper.phone_h));
					final ImageView bigimage = (ImageView) v
							.findViewById(R.id.articl_big_image);
					final TextView tv = (TextView) v
							.findViewById(R.id.image_info);
					// Created on the UI thread, so handleMessage sets the downloaded drawable
					// (DataTransport.bit) on the UI thread.
					final Handler h1 = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (bigimage != null) {
								DataTransport dt = (DataTransport) msg.obj;
								bigimage.setImageDrawable(dt.bit);
								tv.setText(title);
								if (!title.equals("") && "" != title) {
									tv.setVisibility(View.VISIBLE);
								} else {
									tv.setVisibility(View.GONE);
								}
							}
						}
					};
					new Thread() {
						@Override
						public void run() {
							ImageLoadUtils.downloadFile(url, h1);
						}

					}.start();
					tv.setText(title);

					pop.showAtLocation(wv, Gravity.CENTER, 0, 0);
				} else if ("ellavel:touch:start".equals(url)) {
					// 页面的触摸事件，只拦截不处理
				} else if ("ellavel:touch:move".equals(url)) {

				} else if ("ellavel:touch:end".equals(url)) {

				}

				else {
					String newurl = url;
					if (url.startsWith("file")) {
						newurl = url.replace("file://", Urls.main);
					}
					if (newurl.endsWith(".mp3")) {
						// mp3 and mp4 links go to any app that handles the matching MIME type.
						Intent it = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(newurl);
						it.setDataAndType(uri, "audio/mp3");
						startActivity(it);
					} else if (newurl.endsWith(".mp4")) {
						Intent it = new Intent(Intent.ACTION_VIEW);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Uri uri = Uri.parse(newurl);
						it.setType("video/mp4");
						it.setDataAndType(uri, "video/mp4");
						startActivity(it);
					} else if (newurl.startsWith("http")) {
						// Any other http link opens inside the app in ShowWebInfo instead of this
						// WebView.
						Intent i = new Intent();
						i.setClass(AbsArticleActivity.this, ShowWebInfo.class);
						i.putExtra("url", newurl);
						startActivity(i);
					} else {
						// Returning false lets the WebView load the URL itself.
						handled = false;
					}
				}

				return handled;
			}

			@Override
			public void onLoadResource(WebView view, final String resUrl) {
				// The last image resource seen becomes the fallback share thumbnail.
				if ((resUrl.endsWith(".png") || resUrl.endsWith(".jpg"))
						&& !resUrl.endsWith("plug_iphone4.png"))
					shareImageUrl = resUrl;
				// Local resources only hide the loading view; nothing is downloaded.
				if (resUrl.startsWith("file")) {
					handler.sendEmptyMessage(1);
				} else if (resUrl.endsWith(".png") || resUrl.endsWith(".jpg")) {
					handler.sendEmptyMessage(1);
					final String imagename = FileUtils
							.converPathToName(resUrl);
					urls.put(
							resUrl.replace(Urls.main, "").replaceAll(
									"file://", ""), "file://"+FileUtils.sdPath
									+ "image/" + imagename);
					new Thread() {
						@Override
						public void run() {
							try {
								// The download runs only when no local copy exists. The handler is
								// null, so nothing is notified and failures are only printed.
								if (!FileUtils.isFileExist("image/" + imagename)) {
									ImageLoadUtils.downloadFile(resUrl,null);
								}

							} catch (Exception e) {

								e.printStackTrace();
							}

						}

					}.start();

					super.onLoadResource(view, resUrl);
				} else {
					super.onLoadResource(view, resUrl);
				}
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
				// URLs starting with "data" come from the loadData("", "", "") blanking before a
				// reload and are skipped.
				if(!url.startsWith("data")){
				handler.sendEmptyMessage(1);
				if (!"file:///android_asset/errorzh.html".equals(url)) {
					onPageFinish();
					if (PerfHelper.getBooleanData("isdate")) {
						wv.loadUrl("javascript:nightMode()");
						date_image.setImageResource(R.drawable.article_date_btn_h);
						wv.setBackgroundColor(getResources().getColor(
								R.color.black));
						loadtext.setTextColor(getResources().getColor(
								R.color.white));
					} else {
						wv.loadUrl("javascript:dayMode()");
						date_image.setImageResource(R.drawable.article_date_btn_n);
						wv.setBackgroundColor(getResources().getColor(
								R.color.white));
						loadtext.setTextColor(getResources().getColor(
								R.color.black));
					}
					new ClientShowAd().showAdPOP_UP(AbsArticleActivity.this, 6,"");
					new ClientShowAd().showAdFIXED_Out(AbsArticleActivity.this, 5,findViewById(R.id.adcontent),"");
					// The item is marked read by its n_mark on every finished page.
					DataSource.insertRead(current_item.n_mark);
					super.onPageFinished(view, url);
					File file = new File(FileUtils.sdPath + "html/"
							+ current_item.nid + ".html");
					// With no cache file yet, the page script sends nid, n_mark and "<head>" + the
					// html element's innerHTML + "</head>" to LoadHtml.showHTML.
					if (!file.exists()) {
						wv.loadUrl("javascript:window.loadhtml.showHTML('"
								+ current_item.nid + "', '"
								+ current_item.n_mark + "', '"
								+ "<head>"
								+ "'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
					}
				}}
			}
		});
	}

	/**
	 * Dispatches a left-shift key-down event to the view; any exception is ignored.
	 */
	public synchronized static void emulateShiftHeld(WebView view) {
		try {
			KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
			shiftPressEvent.dispatch(view);
		} catch (Exception e) {
		}
	}

	/**
	 * Calls WebView's hidden emulateShiftHeld through reflection, using the boolean overload when
	 * targetSdkVersion is 5 or lower. If reflection fails, it falls back to sending the key event.
	 */
	public synchronized static void selectAndCopyText(WebView v) {
		try {
			mIsSelectingText = true;
			if (v.getContext().getApplicationInfo().targetSdkVersion <= 5) {
				Method m = WebView.class.getMethod("emulateShiftHeld",
						new Class[] { boolean.class });
				m.invoke(v, false);
			} else {
				Method m = WebView.class.getMethod("emulateShiftHeld",
						new Class[] {});
				m.invoke(v);
			}
		} catch (Exception e) {
			emulateShiftHeld(v);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuitem = null;
		// The copy item is added only before Ice Cream Sandwich.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			menuitem = menu.add(1, 1, 0,
					getResources().getString(R.string.menu_article_copy));
			menuitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					if (menuItem.getItemId() == 1) {
						selectAndCopyText(wv);
					}
					return false;
				}
			});

		}

		menuitem = menu.add(1, 2, 0,
				getResources().getString(R.string.menu_article_reflash));
		menuitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {

				if (menuItem.getItemId() == 2) {
					// Refresh deletes the cached file, shows the loader, clears the cache and
					// history, blanks the page and reloads. Because the file is gone, initData
					// goes to the network.
					File file = new File(FileUtils.sdPath + "html/"
							+ current_item.nid + ".html");
					if (file.exists()) {
						file.delete();
					}
					load.setVisibility(View.VISIBLE);
					try {

						wv.clearCache(false);
						wv.clearHistory();
					} catch (Exception e) {
						e.printStackTrace();
					}
					wv.loadData("", "", "");
					initData();
				}
				return false;
			}
		});

		addOptionMenus(menu);
		return super.onCreateOptionsMenu(menu);
	}
	public void addOptionMenus(Menu menu) {
	}
	/**
	 * Sets the favorite icon and shareURL, starts timing, and loads the cached file or the network
	 * URL for current_item; prev, next and refresh call it again.
	 */
	public void initData() {
		Object select = null;
		ShareURL share = null;
		try {
			// A row in listitemfa with this nid means the item is already a favorite; a query
			// exception counts as not found.
			select = db.select_Obj_1("listitemfa", Listitem.class, "nid='"
					+ current_item.nid + "'");
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		if (select == null) {
			favorite_image.setImageResource(R.drawable.article_favorites_btn);
		} else {
			favorite_image.setImageResource(R.drawable.article_faved_btn);
		}
		try {
			// readitem is searched by n_mark in its nid column; when no row exists, shareURL is
			// left unchanged.
			share = (ShareURL) db.select_Obj("readitem", ShareURL.class,
					"nid='" + current_item.n_mark + "'");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (share != null) {
			shareURL = share.share_image;
		}
		File file = new File(FileUtils.sdPath + "html/" + current_item.nid
				+ ".html");
		start_time = new Date();
		if (file.exists()) {
			time = new SetApptime(start_time, "article", current_item.nid,
					"cache");
			// The cached page gets the font size as a query, for example "...html?fontsize=m".
			wv.loadUrl("file://" + file.getAbsolutePath() + "?fontsize="
					+ PerfHelper.getStringData("set_text"));
		} else {
			time = new SetApptime(start_time, "article", current_item.nid,
					"net");
			if (Utils.isNetworkAvailable(this)) {
				// An empty "set_user" means no user is stored. The client info is sent first on a
				// worker thread, then message 1 loads the page; a failure posts 4, which shows a
				// network-error toast.
				if ("".equals(PerfHelper.getStringData("set_user"))) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								ClientInfo.sendClient_UserInfo(FinalVariable.pid,
										AbsArticleActivity.this);
								mHandler.sendEmptyMessage(1);
								db.initparts();
							} catch (Exception e) {
								mHandler.sendEmptyMessage(4);
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					mHandler.sendEmptyMessage(1);
				}
			} else {
				// Without a network the bundled error page is shown; onPageFinished skips its
				// hooks.
				wv.loadUrl("file:///android_asset/errorzh.html");
			}
		}
	}
	/**
	 * Message 1 builds the shared query suffix and loads the article: article_url + nid +
	 * "&fontsize=" + set_text + "&uid=...&e=...&platform=a&pid=...&mobile=" + the URL-encoded
	 * device model.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ShareApplication.mainurl = "&uid="
						+ PerfHelper.getStringData("set_user") + "&e="
						+ JniUtils.getkey() + "&platform=a&pid="
						+ FinalVariable.pid + "&mobile="
						+ URLEncoder.encode(android.os.Build.MODEL);
				wv.loadUrl(getResources().getString(R.string.article_url)
						+ current_item.nid + "&fontsize="
						+ PerfHelper.getStringData("set_text")
						+ ShareApplication.mainurl);
				break;
			case 4:
				Utils.showToast(R.string.network_error);
				break;
			default:
				break;
			}
		}
	};
	// 供页面脚本调用，把文章页面缓存到本地
	public class LoadHtml {
		/**
		 * Called from the page script. It sets the share image, rewrites image paths to local
		 * copies and writes html/<nid>.html once, ignoring a repeat of the last page.
		 */
		@JavascriptInterface
		public synchronized void showHTML(String nid, String n_mark, String html) {
			if (html.indexOf(oldhtml) == -1) {
				handler.sendEmptyMessage(1);
				String regex1 = null;
				String regex2 = null;
				String regex3 = null;
				try {
					// HTML shorter than 50 characters makes substring throw, and the page is
					// replaced with the error page.
					oldhtml = html.substring(0, 50);
				} catch (Exception e) {
					showError();
					return;
				}
				// HTML containing this marker text returns without caching.
				if (html.indexOf("Vertical centering in valid CSS") != -1) {
					return;
				}
				if (html.indexOf("android-weberror.png") != -1) {
					showError();
				} else {

					// The patterns are tried in the order big, cross, top, and the first match is
					// stored as share_image. For example "/upload/p/big_1.jpg" matches the first.
					regex1 = "/upload[\\w./]*big[\\w./]*[jpg|png]";
					regex2 = "/upload[\\w./]*cross[\\w./]*[jpg|png]";
					regex3 = "/upload[\\w./]*top[\\w./]*[jpg|png]";
					if ((shareURL = shareURL(regex1, html)) != null) {
						DataSource.updateac("readitem", n_mark, "share_image",
								shareURL);
					} else if ((shareURL = shareURL(regex2, html)) != null) {
						DataSource.updateac("readitem", n_mark, "share_image",
								shareURL);
					} else if ((shareURL = shareURL(regex3, html)) != null) {
						DataSource.updateac("readitem", n_mark, "share_image",
								shareURL);
					}
					// These two fixed page images always map to copies in sdPath + "/image/".
					urls.put("/ms_images/plug_iphone4.png", "file://"
							+ FileUtils.sdPath + "/image/plug_iphone4.png");
					urls.put("/ms_images/look.png", "file://" + FileUtils.sdPath
							+ "/image/look.png");
					// replaceAll treats each key as a regular expression, so a "." in a path
					// matches any character.
					for (Map.Entry<String, String> item : urls.entrySet()) {
						html = html.replaceAll(item.getKey(), item.getValue());
					}
					File f = new File(FileUtils.sdPath + "html/");
					if (!f.exists()) {
						f.mkdirs();
					}

					File file = new File(FileUtils.sdPath + "html/" + nid
							+ ".html");
					try {
						// The canonical-path check stops an nid such as "../x" from writing
						// outside the html directory; in that case nothing is written.
						String base = f.getCanonicalPath() + File.separator;
						if (!file.getCanonicalPath().startsWith(base)) {
							return;
						}
						// An existing cache file is never overwritten here; refresh deletes it
						// first.
						if (!file.exists()) {
							file.createNewFile();
							FileOutputStream fos = new FileOutputStream(file);
							try {
								fos.write(html.getBytes("utf-8"));
								fos.flush();
							} finally {
								fos.close();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// The bridge runs on its own thread; the web view is only touched on the UI thread.
	private void showError() {
		wv.post(new Runnable() {
			@Override
			public void run() {
				wv.loadUrl("file:///android_asset/errorzh.html");
			}
		});
	}

	/**
	 * Returns the first whole match of regex in html, or null when nothing matches.
	 */
	private String shareURL(String regex, String html) {
		String shareURL = null;
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(html);

		if (matcher.find()) {
			shareURL = matcher.group(0);
		}
		return shareURL;
	}
	public ImageView sma_btn = null;
	public ImageView big_btn = null;
	public TextView loadtext;
	/**
	 * One listener serves every toolbar button and sends the click to onArticle_MenuClick.
	 */
	public View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onArticle_MenuClick(v);
		}
	};

	/**
	 * Message 1 hides the loading view. The WeiboDao codes show toasts or store shortID as "
	 * <title> <id>".
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				load.setVisibility(View.GONE);
				break;
			case WeiboDao.vb_success:
				Utils.showToast(R.string.send_success);
				break;
			case WeiboDao.vb_bind:
				Utils.showToast(R.string.account_no_binding);
				break;
			case WeiboDao.vb_shortid:
				shortID = String.valueOf(msg.obj);
				shortID = "  " + current_item.title + " " + shortID;
				break;
			}
		}
	};

	/**
	 * Handles each toolbar button by view id and then calls the onArticle_Click hook.
	 */
	public void onArticle_MenuClick(View v) {
		if (v.getId() == R.id.article_favorite_btn) {
			Object favorite = null;
			try {
				favorite = db.select_Obj_1("listitemfa", Listitem.class, "nid='"
						+ current_item.nid + "'");
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// Toggles the favorite: insert and show the filled icon when absent, delete by nid and
			// show the empty icon when present.
			if (favorite == null) {
				favorite_image.setImageResource(R.drawable.article_faved_btn);
				try {
					db.insertObject(current_item, "listitemfa");
					Utils.showToast(R.string.collect_success);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (favorite != null) {
				favorite_image.setImageResource(R.drawable.article_favorites_btn);
				db.delete_fav("listitemfa", "nid=?",
						new String[] { current_item.nid });
				Utils.showToast(R.string.cancel_collect);
			}
		} else if (v.getId() == R.id.article_preve_btn) {
			try {
				// At the first index a toast is shown; if the current item is flagged isad, the
				// index moves to 1 without loading a page.
				if (current_index == 0) {
					Utils.showToast(R.string.no_more_data);
					if (current_item.isad != null
							&& current_item.isad.endsWith("true")) {
						current_index = 1;
						current_item = ShareApplication.items
								.get(current_index);
						load.setVisibility(View.GONE);
					}
					return;
				}
				// Reading time is recorded for the item being left before the index changes.
				time.up_end_time(start_time, new Date(), current_item.nid, "0");
				current_index--;
				if (current_index >= 0) {
					load.setVisibility(View.VISIBLE);
					current_item = ShareApplication.items.get(current_index);

					// Items flagged isad are skipped by calling this method again with the same
					// button, which steps once more; reaching index 0 stops in the branch above.
					if (current_item.isad != null
							&& current_item.isad.endsWith("true")) {
						onArticle_MenuClick(v);
						return;
					}
				}
				wv.loadData("", "", "");
				initData();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (v.getId() == R.id.article_next_btn) {
			// At the last index only a toast is shown, unless the current item is flagged isad;
			// then it walks back to the nearest item not flagged isad and reloads it.
			if (current_index == ShareApplication.items.size() - 1) {
				Utils.showToast(R.string.no_more_data);
				// Skipping last ads cleared the page: the article before them is shown again.
				if (current_item.isad != null
						&& current_item.isad.endsWith("true")) {
					while (current_item.isad != null
							&& current_item.isad.endsWith("true")) {
						current_item = ShareApplication.items.get(--current_index);
					}
					initData();
				}
				return;
			}
			// The page is blanked and the time is recorded before moving forward; an isad item
			// recurses to step again, the same way as the previous button.
			wv.loadData("", "", "");
			time.up_end_time(start_time, new Date(), current_item.nid, "0");
			current_index++;
			try {
				load.setVisibility(View.VISIBLE);
				current_item = ShareApplication.items.get(current_index);
				
				if (current_item.isad != null
						&& current_item.isad.endsWith("true")) {
					onArticle_MenuClick(v);
					return;
				}
				
				initData();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (v.getId() == R.id.article_share_btn) {
			if (Utils.isNetworkAvailable(this)) {
				// The chosen row is looked up by the same index in article_wb_list_name_a, whose
				// values ("wx", "yj" and others) pick the share path.
				new AlertDialog.Builder(this).setTitle("分享方式").setItems(getResources().getStringArray(R.array.article_wb_list_name), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String sname = getResources().getStringArray(R.array.article_wb_list_name_a)[which];
						if (sname.equals("wx")) {
							// WX sharing needs the app installed. With no shortID yet it first
							// requests one, and wxHandler then calls sendToWeixin; otherwise it
							// sends at once.
							if (!api.isWXAppInstalled()) {
								Utils.showToast("尚未安装“微信”，无法使用此功能。");
								return;
							}
							load.setVisibility(View.VISIBLE);
							if ("".equals(shortID)) {
								try {
									WeiboDao.weibo_get_shortid(current_item.nid, wxHandler);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return;
							}
							sendToWeixin();
							return;
						}
						if ("yj".equals(sname)) {
							shareEmail(shortID, shareURL, current_item.title);
							return;
						}
						// Any other value opens WeibofenxiangActivity with the service name, short
						// id, article id, title, image path and description.
						Intent i = new Intent();
						i.setClass(AbsArticleActivity.this,WeibofenxiangActivity.class);
						i.putExtra("sname", sname);
						i.putExtra("shortID", shortID);
						i.putExtra("aid", current_item.nid);
						i.putExtra("title", current_item.title);
						i.putExtra("shareURL", shareURL);
						i.putExtra("comment", current_item.des);
						startActivity(i);
					}
				}).setNegativeButton("取消", null).show();
			} else {
				Utils.showToast(R.string.network_error);
			}
		} else if (v.getId() == R.id.article_date_btn) {

			// Night mode is toggled in the page script and the views, and the new state is stored
			// in "isdate".
			if (PerfHelper.getBooleanData("isdate")) {
				date_image.setImageResource(R.drawable.article_date_btn_n);
				PerfHelper.setInfo("isdate", false); // 每次修改都记录
				wv.loadUrl("javascript:dayMode()");
				date_image.setImageResource(R.drawable.article_date_btn_n);
				wv.setBackgroundColor(getResources().getColor(R.color.white));
				loadtext.setTextColor(getResources().getColor(R.color.black));
			} else {
				date_image.setImageResource(R.drawable.article_date_btn_h);
				wv.loadUrl("javascript:nightMode()");
				date_image.setImageResource(R.drawable.article_date_btn_h);
				wv.setBackgroundColor(getResources().getColor(R.color.black));
				loadtext.setTextColor(getResources().getColor(R.color.white));
				PerfHelper.setInfo("isdate", true); // 每次修改都记录
			}
		} else if (v.getId() == R.id.big_text_btn) {

			// Font size goes up one step, s to m to b; b and any unknown value set b, and the big
			// icon turns highlighted at b.
			String text = PerfHelper.getStringData("set_text");

			if ("s".equals(text)) {
				wv.loadUrl("javascript:fontSize('m')");
				PerfHelper.setInfo("set_text", "m");
				sma_btn.setImageResource(R.drawable.article_small_n);
			} else if ("m".equals(text)) {
				wv.loadUrl("javascript:fontSize('b')");
				PerfHelper.setInfo("set_text", "b");
			} else {
				wv.loadUrl("javascript:fontSize('b')");
				PerfHelper.setInfo("set_text", "b");
			}
			if ("b".equals(PerfHelper.getStringData("set_text"))) {
				((ImageView) v).setImageResource(R.drawable.article_add_h);
			}

		} else if (v.getId() == R.id.small_text_btn) { // 字体小

			// Font size goes down one step, b to m to s; s and any unknown value set s, and the
			// small icon turns highlighted at s.
			String text = PerfHelper.getStringData("set_text");
			if ("m".equals(text)) {
				wv.loadUrl("javascript:fontSize('s')");
				PerfHelper.setInfo("set_text", "s");
			} else if ("b".equals(text)) {
				wv.loadUrl("javascript:fontSize('m')");
				PerfHelper.setInfo("set_text", "m");
				big_btn.setImageResource(R.drawable.article_add_n);
			} else {
				wv.loadUrl("javascript:fontSize('s')");
				PerfHelper.setInfo("set_text", "s");
			}
			if ("s".equals(PerfHelper.getStringData("set_text"))) {
				((ImageView) v).setImageResource(R.drawable.article_small_h);
			}

		} else if (v.getId() == R.id.content_return) {// 回到上一页
			finish();
		}
		onArticle_Click(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		time.up_end_time(start_time, new Date(), current_item.nid, "0");
	}
	
	public void onArticleDestory() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (time != null) {
			time.up_end_time(start_time, new Date(), current_item.nid, "1");
		}
	}

	public boolean onClickLink(String url) {
		return false;
	}

	/**
	 * A double tap hides both bars when the head is visible and shows them otherwise, using the
	 * slide animations and honouring showhead and showbotton.
	 */
	public final GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				public boolean onDoubleTap(MotionEvent e) {

					if (head.getVisibility() == View.VISIBLE) {
						if (showhead) {
							head.startAnimation(up_ta_out);
							head.setVisibility(View.GONE);
						}
						if (showbotton) {
							bottom.startAnimation(down_ta_out);
							bottom.setVisibility(View.GONE);
						}

					} else {

						if (showhead) {
							head.startAnimation(up_ta);
							head.setVisibility(View.VISIBLE);
						}
						if (showbotton) {
							bottom.startAnimation(down_ta);
							bottom.setVisibility(View.VISIBLE);
						}
					}
					return super.onDoubleTapEvent(e);
				}
			});
	/**
	 * Created and registered with wx_app_id in onCreateView; used to check for the app and to send
	 * share requests.
	 */
	public IWXAPI api;
	public static final int WEIXIN_ONE = 0;
	public static final int WEIXIN_QUAN = 1;

	/**
	 * Message 1 sends a webpage share built from the link found in shortID, the title, the
	 * description and an optional Bitmap thumbnail in obj. vb_shortid stores the id and starts
	 * sendToWeixin, and the loading view is hidden for every message.
	 */
	public Handler wxHandler = new Handler() {
		public void handleMessage(Message message) {
			if (message.what == 1) {
				WXWebpageObject webpage = new WXWebpageObject();
				// "#@" is turned into "@" before the link is extracted with geturl.
				shortID = shortID.replace("#@", "@");
				String url = geturl(shortID);
				webpage.webpageUrl = url.trim();
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = current_item.title;
				msg.description = current_item.des;
				if (message.obj != null)
					msg.setThumbImage((Bitmap) message.obj);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.scene = weixin_type == WEIXIN_QUAN ? SendMessageToWX.Req.WXSceneTimeline
						: SendMessageToWX.Req.WXSceneSession;
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				api.sendReq(req);
			} else if (message.what == WeiboDao.vb_shortid) {
				shortID = String.valueOf(message.obj);
				shortID = "  " + current_item.title + " " + shortID;
				sendToWeixin();
			} else if (message.what == WeiboDao.vb_error) {
				Utils.showToast("资源获取失败！");
			}
			load.setVisibility(View.GONE);
		}
	};


	/**
	 * Picks the thumbnail source on a worker thread: Urls.main + shareURL, otherwise
	 * shareImageUrl, otherwise the launcher icon. It uses the local image copy when present, else
	 * downloads the image, then posts message 1.
	 */
	public void sendToWeixin() {
		new Thread() {
			public void run() {
				String url = "";
				Bitmap bm = null;
				if (shareURL != null && !"".equals(shareURL)
						&& !"null".equals(shareURL))
					url = Urls.main + shareURL;
				if (url == null || "".equals(url) || "null".equals(url)) {
					url = shareImageUrl;
				}
				if (!"".equals(url)) {
					final String imagename = FileUtils.converPathToName(url);
					if (FileUtils.isFileExist("image/" + imagename)) {
						try {
							bm = BitmapFactory
									.decodeFile(FileUtils.sdPath + "image/"
											+ imagename);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							InputStream in = new URL(url).openStream();
							Drawable drawable = Drawable.createFromStream(
									in, "image.png");
							in.close();
							if (drawable != null)
								bm = ((BitmapDrawable) drawable).getBitmap();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 图片超过32K时按比例缩小
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] bytes = baos.toByteArray();
						// kb is the whole-kilobyte size of the JPEG. For 128 KB, i = 4 and both
						// sides are divided by sqrt(4) = 2, giving a quarter of the pixels. A null
						// bitmap throws here, is caught, and the message is sent with no
						// thumbnail.
						double kb = bytes.length / 1024;
						if (kb > 32) {
							double i = kb / 32;
							bm = zoomImage(bm, bm.getWidth() / Math.sqrt(i),
									bm.getHeight() / Math.sqrt(i));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_launcher);
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = bm;
				wxHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Scales to the requested size through a Matrix. For example 800x600 scaled to 400x300 gives
	 * factors 0.5 and 0.5.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {

		float width = bgimage.getWidth();
		float height = bgimage.getHeight();

		Matrix matrix = new Matrix();

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
	}

	/**
	 * Produces an id such as "webpage" followed by the current milliseconds, or the milliseconds
	 * alone for a null type.
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Attaches the local copy of picurl when it exists, with a MIME type chosen by file extension;
	 * otherwise it sends text only. A missing mail app shows a toast.
	 */
	public void shareEmail(String info, String picurl, String title) {
		if (ShareApplication.debug)
			System.out.println(picurl + "000");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, info);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		if (picurl != null) {
			File file = new File(FileUtils.sdPath + "image/"
					+ FileUtils.converPathToName(picurl));
			if (ShareApplication.debug)
				System.out.println(file.getAbsolutePath() + "==");
			if (file.exists()) {

				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				if (file.getName().endsWith(".gz")) {
					intent.setType("application/x-gzip");
				} else if (file.getName().endsWith(".txt")) {
					intent.setType("text/plain");
				} else {
					intent.setType("application/octet-stream");
				}
			} else {
				intent.setType("plain/text");
			}
		} else {
			intent.setType("plain/text");
		}
		try {
			startActivity(intent);
		} catch (Exception e) {
			Utils.showToast("请安装邮件客户端");
		}
	}

	// 截取字符串的URL链接
	public String geturl(String s) {
		String url;
		Pattern p = Pattern.compile("http://[/0-9a-zA-Z.]+");
		Matcher match = p.matcher(s);
		if (match.find()) {
			url = match.group(0);
		} else {
			url = s.substring(s.indexOf("http://"), s.length());

		}
		return url;
	}
}
