/*
 * Shows one day's baby-care article in a WebView and lets the user step between dates, toggle day
 * or night styling, cycle font sizes and hide the toolbars by double tap. For a date whose HTML is
 * already cached under html/baby/<sdate>.html, initData loads that file. Otherwise it builds the
 * server URL from pageFlag, days, textsize and the user id, and starts a 15 second timeout. When a
 * network page finishes, onPageFinished asks the page to hand its HTML to the LoadHtml bridge,
 * which rewrites image URLs to local files and saves the cache file. Image and video links are
 * caught in shouldOverrideUrlLoading and opened in a popup or another activity.
 */
package com.rennetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.player.VideoPlayerActivity;
import com.rennetor.setting.SettingBabyInfo;
import com.rennetor.utils.DateUtils;
import com.rennetor.utils.MyFinalVariable;
import com.rennetor.utils.MyPerfHelper;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.SetApptime;
import com.ellavel.dao.ClientInfo;
import com.ellavel.entity.DataTransport;
import com.ellavel.entity.PicItem;
import com.ellavel.ui.ShowWebInfo;
import com.umeng.analytics.MobclickAgent;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageLoadUtils;
import com.utils.cache.PerfHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BabyArticleActivity extends Activity implements View.OnClickListener {
	private PicItem picItem = null;
	private WebView wv = null;
	/**
	 * Used after first-run user registration in initData to call initparts on a worker thread.
	 */
	private DBHelper db = DBHelper.getDBHelper();
	private ImageView date_image = null;
	private View head = null, bottom = null;
	/**
	 * Last page title reported by onReceivedTitle; the enlarged-image popup shows it as a caption.
	 */
	private String title = "";
	private Context context;
	/**
	 * Date currently shown; it also names the cache file, and the previous and next buttons move
	 * it one day at a time.
	 */
	private String sdate = "";
	private int pageFlag = 0;
	/**
	 * Day offset from today: decremented by previous, incremented by next, reset to 0 by refresh;
	 * the request sends Math.abs(days), so two steps back give days=2.
	 */
	private int days = 0;
	/**
	 * Slides a view in from one own height above its place to its place, used when the header
	 * reappears.
	 */
	public TranslateAnimation up_ta = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, (float) 0.0, Animation.RELATIVE_TO_SELF,
			(float) 0.0, Animation.RELATIVE_TO_SELF, (float) -1.0,
			Animation.RELATIVE_TO_SELF, (float) 0.0);
	/**
	 * Slides a view in from one own height below, used for the bottom bar.
	 */
	public TranslateAnimation down_ta = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, (float) 0.0, Animation.RELATIVE_TO_SELF,
			(float) 0.0, Animation.RELATIVE_TO_SELF, (float) 1.0,
			Animation.RELATIVE_TO_SELF, (float) 0.0);
	/**
	 * Slides the header out upward by its own height.
	 */
	TranslateAnimation up_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, (float) 0.0, Animation.RELATIVE_TO_SELF,
			(float) 0.0, Animation.RELATIVE_TO_SELF, (float) 0.0,
			Animation.RELATIVE_TO_SELF, -1f);
	/**
	 * Slides the bottom bar out downward by its own height.
	 */
	TranslateAnimation down_ta_out = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, (float) 0.0, Animation.RELATIVE_TO_SELF,
			(float) 0.0, Animation.RELATIVE_TO_SELF, (float) 0.0,
			Animation.RELATIVE_TO_SELF, 1f);
	/**
	 * Gives all four toolbar animations a linear 500 ms run; called at the end of onCreate.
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
	// 页面加载
	private View loading;
	private ProgressBar progressbar;
	private TextView tvLoading;
	private TextView babyTitle;
	/**
	 * LOADING doubles as the message that hides the loading view and as a timer state; LOAD_END
	 * and LOAD_TIMEOUT are timer states read by startTimer's task.
	 */
	private static final int LOAD_END = 0, LOADING = 1, LOAD_TIMEOUT = 2;
	/**
	 * Built on the main thread, so the JavaScript bridge and WebView callbacks can post LOADING
	 * here to hide the loading view on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING:
				loading.setVisibility(View.GONE);
				break;
			}
		}
	};
	private ImageView prevPage, nextPage, refreshPage;
	private View lastPage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before findView and initData, which read PerfHelper values and use the DB helper.
		PerfHelper.getPerferences(this);
		DBHelper.getDBHelper();
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baby_article);
		context = this;
		head = findViewById(R.id.article_title_content);
		bottom = findViewById(R.id.article_botton_content);
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		sdate = DateUtils.getDateString(cal.getTime());
		
		MobclickAgent.setDebugMode( true );
		MobclickAgent.updateOnlineConfig( this );
		MobclickAgent.onEvent(this,"baobao");

		// Fixed at launch: the next button cannot pass it and refresh returns to it.
		today = sdate;
		findView();
		addListener();
		// findView must run first, because addListener and initData use wv, loading and the page
		// buttons it looks up.
		initData();

		LoadHtml javaScript = new LoadHtml();
		// The bridge is registered from API 17 on, so the showHTML call injected in onPageFinished
		// reaches Java only on those versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			wv.addJavascriptInterface(javaScript, "loadhtml");
		}
		
		init_Animations();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Leaves the article screen when the babyinfo preference says no baby info is set,
		// including on return from SettingBabyInfo.
		if (MyPerfHelper.getIntData("babyinfo") == MyFinalVariable.BABYINFO_NO) {
			finish();
		}
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	public void findView() {
		babyTitle = (TextView) findViewById(R.id.baby_article_title_text);
		loading = findViewById(R.id.loading);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		tvLoading = (TextView) findViewById(R.id.prog_text);
		wv = (WebView) findViewById(R.id.article_webview);
		wv.getSettings().setJavaScriptEnabled(true);

		date_image = (ImageView) findViewById(R.id.article_date_btn);
		tvLoading.setTextColor(Color.parseColor("#000000"));
		lastPage = findViewById(R.id.last_page);
		prevPage = (ImageView) findViewById(R.id.article_preve_btn);
		nextPage = (ImageView) findViewById(R.id.article_next_btn);
		refreshPage = (ImageView) findViewById(R.id.article_refresh_btn);
		
		// The isdate preference picks the day/night button icon before the first page loads;
		// onPageFinished sets it again.
		if (PerfHelper.getBooleanData("isdate")) {
			date_image.setImageResource(R.drawable.baby_article_day_btn);
		} else {
			date_image.setImageResource(R.drawable.baby_article_night_btn);
		}

		setWeiView(wv);
		new ClientShowAd().showAdPOP_UP(this, 6, "");
		new ClientShowAd().showAdFIXED_Out(this, 5, findViewById(R.id.adcontent), "");
	}

	/**
	 * Disabled at the start of initData and re-enabled in onPageFinished, so date changes cannot
	 * start a second load mid-page.
	 */
	private void setClickable(boolean isClickable) {
		prevPage.setClickable(isClickable);
		nextPage.setClickable(isClickable);
		refreshPage.setClickable(isClickable);
	}

	public void setWeiView(WebView wv) {
		// 设置webview的属性
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDatabaseEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		// Web SQL data goes to a private app directory named "database" plus the package name.
		String databasePath = this.getApplicationContext()
				.getDir("database" + this.getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getPath();
		wv.getSettings().setDatabasePath(databasePath);
	}

	/*
	 * 显示加载提示
	 */
	private void showLoading(String msg) {
		loading.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.VISIBLE);
		tvLoading.setText(msg);
	}

	public void update() {
		loading.setVisibility(View.GONE);
	}
	
	private class LoadHtml {
		@JavascriptInterface
		public void showHTML(String sdate, String html) {
			// Skips HTML that contains the last accepted prefix, so a repeated call for the same
			// page does nothing.
			if (html.indexOf(oldhtml) == -1) {
				handler.sendEmptyMessage(LOADING);
				try {
					// Stores the first 50 characters as the new prefix; HTML shorter than that
					// throws here and the error page is shown instead.
					oldhtml = html.substring(0, 50);
				} catch (Exception e1) {
					showError();
					return;
				}
				// HTML containing this phrase is neither cached nor reported as an error; HTML
				// containing the error image shows the local error page.
				if (html.indexOf("Vertical centering in valid CSS") == -1) {
					if (html.indexOf("android-weberror.png") == -1) {
						// Adds fixed image mappings to the URL table before the rewrite loop so
						// these images also point at local files.
						urls.put(Urls.main
								+ "./ms_template/default/images/android.png",
								"file://" + FileUtils.sdPath
										+ "/image/plug_iphone4.png");
						
						urls.put( Urls.main
								+ "./ms_template/default/first.png",
								"file://" + FileUtils.sdPath
								+ "/image/first.png" );
						urls.put( "/ms_template/default/first.png",
								"file://" + FileUtils.sdPath
								+ "/image/first.png" );
						// Copies the bundled first.png to the cache once, so its rewritten file
						// URL resolves; a write failure is printed and ignored.
						if( !FileUtils.isFileExist("image/first.png")){
							try {
								FileUtils.writeCacheToFile(getResources()
										.openRawResource(R.drawable.first),
										"first.png");
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Replaces each mapped png or jpg URL in the HTML with its local file URL,
						// so the cached page loads images from storage.
						for (Map.Entry<String, String> item : urls.entrySet()) {
							if (item.getKey().endsWith("png")
									|| item.getKey().endsWith("jpg")) {
								html = html.replace(item.getKey(),
										item.getValue());
							}
						}
						File f = new File(FileUtils.sdPath + "html/baby/");
						if (!f.exists()) {
							f.mkdirs();
						}
						File file = new File(FileUtils.sdPath + "html/baby/"
								+ sdate + ".html");
						// The date comes from page JavaScript; a path that resolves outside
						// html/baby is not written.
						if (!isInsideFolder(f, file)) {
							return;
						}
						try {
							// An existing cache file is kept, so each date is written once until
							// it is deleted.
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
							// 写入失败时删掉不完整的缓存，下次从网络加载
							file.delete();
						}
					} else {
						showError();
					}
				}
			}
		}

		// The bridge runs on its own thread; the web view is only touched on the UI thread.
		private void showError() {
			// Moves the error-page load onto the UI thread.
			wv.post(new Runnable() {
				public void run() {
					wv.loadUrl("file:///android_asset/errorzh.html");
				}
			});
		}
	}

	/**
	 * Resolves both paths canonically and checks the file starts with the folder plus a separator;
	 * for example html/baby/../x.html resolves outside and gives false, as does any IOException.
	 */
	private boolean isInsideFolder(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public void addListener() {
		// Double tap toggles header and bottom bar together: visible ones slide out and are
		// hidden, hidden ones slide in and are shown.
		final GestureDetector mGestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if (head.getVisibility() == View.VISIBLE) {
							head.startAnimation(up_ta_out);
							bottom.startAnimation(down_ta_out);
							head.setVisibility(View.GONE);
							bottom.setVisibility(View.GONE);
						} else {
							bottom.startAnimation(down_ta);
							head.startAnimation(up_ta);
							head.setVisibility(View.VISIBLE);
							bottom.setVisibility(View.VISIBLE);
						}
						return super.onDoubleTapEvent(e);
					}
				});
		wv.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Gestures are fed to the detector only while the full_screen preference is on.
				if (MyPerfHelper.getBooleanData("full_screen")) {
					mGestureDetector.onTouchEvent(event);
				}
				// Returning false leaves the touch to the WebView, so scrolling and link taps keep
				// working.
				return false;
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Grants 5 MB (5,242,880 bytes) to any page whose Web SQL database outgrows its
				// quota.
				quotaUpdater.updateQuota(1024 * 1024 * 5);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				BabyArticleActivity.this.title = title;
				super.onReceivedTitle(view, title);
			}
		});
		wv.setWebViewClient(new WebViewClient() {// 链接跳转都会走这个方法
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links to the recognised video hosts or .mp4 files are consumed by onClickLink;
				// the rest fall through to the image, custom and media cases.
				if (onClickLink(url)) {
				} else if (url.endsWith(".jpg") || url.endsWith(".png")) {
					View v = LayoutInflater.from(BabyArticleActivity.this)
							.inflate(R.layout.article_bigimage, null);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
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
					// The popup covers the stored screen width and height; any earlier popup is
					// dismissed first so at most one is open.
					pop = new PopupWindow(v,
							PerfHelper.getIntData(PerfHelper.phone_w),
							PerfHelper.getIntData(PerfHelper.phone_h));
					final ImageView bigimage = (ImageView) v
							.findViewById(R.id.articl_big_image);
					final TextView tv = (TextView) v.findViewById(R.id.image_info);
					// Receives the downloaded image on the UI thread and sizes the ImageView to
					// it, clamped to the screen.
					final Handler h1 = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (bigimage != null) {
								DataTransport dt = (DataTransport) msg.obj;
								Bitmap bb = ((BitmapDrawable) dt.bit).getBitmap();
								int image_w, image_h;
								// Each side is clamped on its own: a 1200x800 image on a 720x1280
								// screen gets 720x800.
								if (bb.getWidth() > PerfHelper
										.getIntData(PerfHelper.phone_w)) {
									image_w = PerfHelper
											.getIntData(PerfHelper.phone_w);
								} else {
									image_w = bb.getWidth();
								}
								if (bb.getHeight() > PerfHelper
										.getIntData(PerfHelper.phone_h)) {
									image_h = PerfHelper
											.getIntData(PerfHelper.phone_h);
								} else {
									image_h = bb.getHeight();
								}
								FrameLayout.LayoutParams fal = new FrameLayout.LayoutParams(image_w,
										image_h);
								bigimage.setLayoutParams(fal);
								bigimage.setImageDrawable(dt.bit);
								
								tv.setText(title);
								if (!title.equals("") && "" != title) {
									tv.setVisibility(View.VISIBLE);
								}else {
									tv.setVisibility(View.GONE);
								}
							}
						}
					};
					// The download runs off the UI thread; h1 gets the result as a DataTransport.
					new Thread() {
						@Override
						public void run() {
							ImageLoadUtils.downloadFile(url, h1);
						};
					}.start();
					tv.setText(title);
					pop.showAtLocation(wv, Gravity.CENTER, 0, 0);
				} else {
					// These touch URLs from the page are swallowed so the WebView does not try to
					// load them.
					if ("ellavel:touch:start".equals(url)) {
						return true;
					} else if ("ellavel:touch:move".equals(url)) {
						return true;
					} else if ("ellavel:touch:end".equals(url)) {
						return true;
					} else {
						String newurl;
						// Local file links are rebased onto the server base URL so media and web
						// links point at the server.
						if (url.startsWith("file")) {
							newurl = url.replace("file://", Urls.main);
						} else {
							newurl = url;
						}
						if (newurl.endsWith(".mp3")) {
							Intent it = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse(newurl);
							it.setDataAndType(uri, "audio/mp3");
							startActivity(it);
						} else if (newurl.endsWith(".mp4")) {
							Intent it = new Intent(Intent.ACTION_VIEW);
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Uri uri = Uri.parse(newurl);
							it.setType("video/mp4");
							it.setDataAndType(uri,
									"video/mp4");

							startActivity(it);
						} else if (newurl.startsWith("http")) {
							Intent i = new Intent();
							i.setClass(BabyArticleActivity.this, ShowWebInfo.class);
							i.putExtra("url", newurl);
							startActivity(i);
						} else {
							// Any other scheme is left for the WebView to load itself.
							return false;
						}
					}
				}
				return true;
			}

			@Override
			public void onLoadResource(WebView view, final String resourceURL) {
				// Local resources mean the page is reading from cache, so the loading view is
				// hidden.
				if (resourceURL.startsWith("file")) {
					handler.sendEmptyMessage(LOADING);
				} else {
					if (resourceURL.endsWith("png")
							|| resourceURL.endsWith("jpg")) {
						handler.sendEmptyMessage(LOADING);
						final String imagename = FileUtils.converPathToName(resourceURL);
						// Maps the image path without the server base to its cache file, which
						// showHTML uses when rewriting the saved HTML.
						urls.put( resourceURL.replace(Urls.main, ""),
								"file://" + FileUtils.sdPath + "image/"
										+ imagename );
						new Thread() {
							@Override
							public void run() {
								try {
									// Downloads each remote image in the background unless already
									// cached under image/.
									if( !FileUtils.isFileExist( "image/" + imagename) ){
										ImageLoadUtils.downloadFile(resourceURL, null);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
					super.onLoadResource(view, resourceURL);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the loading view and cancels the timeout, so a finished page is never
				// reported as timed out.
				handler.sendEmptyMessage(LOADING);// 加载结束更新UI
				setClickable(true);
				initTimer();
				// Applies the stored day/night choice to the page via its JavaScript nightMode or
				// dayMode functions.
				if (PerfHelper.getBooleanData("isdate")) {
					date_image.setImageResource(R.drawable.baby_article_day_btn);
					tvLoading.setTextColor(Color.parseColor("#ffffff"));
					wv.loadUrl("javascript:nightMode()");
				} else {
					date_image
							.setImageResource(R.drawable.baby_article_night_btn);
					tvLoading.setTextColor(Color.parseColor("#000000"));
					wv.loadUrl("javascript:dayMode()");
				}
				super.onPageFinished(view, url);
				final File file = new File(FileUtils.sdPath + "html/baby/"
						+ sdate + ".html");
				// Only when no cache file exists for this date is the page asked to pass its HTML
				// to showHTML for saving.
				if (!file.exists()) {
					wv.loadUrl("javascript:window.loadhtml.showHTML('"
							+ sdate
							+ "','<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
				}
			}
		});
	}
	static boolean mIsSelectingText = false;

	public static synchronized void emulateShiftHeld(WebView view) {
		try {
			KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
			shiftPressEvent.dispatch(view);
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("rawtypes")
	public static synchronized void selectAndCopyText(WebView v) {
		try {
			mIsSelectingText = true;
			if (v.getContext().getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.ECLAIR) {
				Method m = WebView.class.getMethod("emulateShiftHeld",
						new Class[] { Boolean.TYPE });
				m.invoke(v, new Object[] { Boolean.FALSE });
			} else {
				Method m = WebView.class.getMethod("emulateShiftHeld",
						new Class[] {});
				m.invoke(v);
			}
		} catch (Exception e) {
			emulateShiftHeld(v);
		}
	}
	
	private SetApptime time;
	private Date start_time;
	
	/**
	 * Loads the article for sdate, from the cache file when present, else from the network once a
	 * user id is available.
	 */
	public void initData() {
		setClickable(false);
		initTimer();
		loading.setVisibility(View.VISIBLE);
		File file = new File(FileUtils.sdPath
				+ "html/baby/" + sdate + ".html");
		// The font size preference defaults to "m" on first use and is passed to both cached and
		// network pages.
		textsize = PerfHelper.getStringData("set_text");
		if ("".equals(textsize)) {
			PerfHelper.setInfo("set_text", "m");
			textsize = "m";
		}
		start_time = new java.util.Date();// 开始时间
		// SetApptime records whether this view came from cache or network; onDestroy closes it
		// with the end time.
		if (file.exists()) {
			time = new SetApptime(start_time, "article", sdate, "cache");
			wv.loadUrl("file://" + file.getAbsolutePath() + "?fontsize="
					+ textsize);
		} else {
			time = new SetApptime(start_time, "article", sdate, "net");
			if (!Utils.isNetworkAvailable(this)) {
				wv.loadUrl("file:///android_asset/errorzh.html"); // 没有网络时加载的页面
			} else {
				// Without a stored user id the client registers on a worker thread first; message
				// 1 then loads the page, message 4 reports a network error.
				if ("".equals(PerfHelper.getStringData("set_user"))) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								ClientInfo.sendClient_UserInfo(FinalVariable.pid, BabyArticleActivity.this);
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
			}
		}
	}
	/**
	 * Runs on the main thread: 1 builds the query suffix and loads the article, 4 shows a network
	 * error toast, TIME_OUT stops the load.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// userinfo
				// The shared query suffix holds the user id, the key from JniUtils, the platform,
				// pid and the URL-encoded device model.
				ShareApplication.mainurl = "&uid=" + PerfHelper.getStringData("set_user") + "&e=" + JniUtils.getkey() + "&platform=a&pid=" + FinalVariable.pid + "&mobile=" + URLEncoder.encode(android.os.Build.MODEL);
				// Example: two steps back at size b gives &pageflag=1&days=2&fontsize=b followed
				// by the suffix.
				wv.loadUrl(getResources().getString(R.string.baby_article_url) + "&pageflag=" + pageFlag + "&days=" + Math.abs(days) +"&fontsize="+textsize + ShareApplication.mainurl);
				// The 15 second timeout starts only for network loads; cached files and the error
				// page are not timed.
				startTimer();
				break;
			case 4:// net_error
				Utils.showToast(R.string.network_error);
				break;
			// The timer sends 15000 as the message code, which cannot clash with 1 or 4.
			case TIME_OUT:
				wv.stopLoading();
				Utils.showToast("网络不给力，过会再试试吧…^-^");
				break;
			}
		};
	};

	private String today;
	PopupWindow pop = null;
	/**
	 * Concurrent because onLoadResource adds entries while the bridge thread iterates in showHTML.
	 */
	public Map<String, String> urls = new ConcurrentHashMap<String, String>();
	/**
	 * Prefix of the last HTML accepted by showHTML, used to skip repeat calls.
	 */
	String oldhtml = "fsfdsfas_23fdsfdsfds432_fsdaf";
	String textsize = "m";
	/**
	 * Click handler for the return and baby-info buttons; baby info opens the settings screen with
	 * from=1.
	 */
	public void changeModel(View v) {
		switch (v.getId()) {
		case R.id.content_return:
			finish();
			break;
		case R.id.content_babyinfo:
			Intent it = new Intent(this, SettingBabyInfo.class);
			it.putExtra("from", 1);
			startActivity(it);
			break;
		}
	}

	/**
	 * Click handler for the article toolbar; date changes reload through initData, style changes
	 * go to page JavaScript.
	 */
	public void changview(View v) {
		int id = v.getId();
		if (id == R.id.article_preve_btn) {
			// With the end-of-articles view showing, previous just hides it; otherwise it moves
			// one day back and reloads.
			if (lastPage.getVisibility() == View.VISIBLE) {
				lastPage.setVisibility(View.GONE);
			} else {
				pageFlag = 1;
				days--;
				sdate = DateUtils.calculateEndDate(sdate, Calendar.DATE, -1);
				initData();
			}
		} else if (id == R.id.article_next_btn) {
			if (lastPage.getVisibility() == View.VISIBLE) {
				return;
			} else {
				// A positive interval returns unchanged; zero shows the end-of-articles view;
				// otherwise it moves one day forward and reloads.
				int interval = DateUtils.compareDate(DateUtils.getDate(sdate),
						DateUtils.getDate(today));
				if (interval > 0) {
					return;
				}
				if (interval == 0) {
					lastPage.setVisibility(View.VISIBLE);
				} else {
					pageFlag = 1;
					days++;
					sdate = DateUtils.calculateEndDate(sdate, Calendar.DATE, 1);
					initData();
				}
			}
		} else if (id == R.id.article_date_btn) {
			// Flips isdate and applies it at once through page JavaScript; the loading text colour
			// follows, black for day and white for night.
			if (PerfHelper.getBooleanData("isdate")) {
				tvLoading.setTextColor(Color.parseColor("#000000"));
				date_image.setImageResource(R.drawable.baby_article_night_btn);
				PerfHelper.setInfo("isdate", false);
				wv.loadUrl("javascript:dayMode()");
			} else {
				tvLoading.setTextColor(Color.parseColor("#FFFFFF"));
				date_image.setImageResource(R.drawable.baby_article_day_btn);
				wv.loadUrl("javascript:nightMode()");
				PerfHelper.setInfo("isdate", true);
			}
		} else if (id == R.id.article_refresh_btn) {
			// Refresh first hides the end-of-articles view if it shows; otherwise it resets to
			// today with offset 0 and reloads.
			if (lastPage.getVisibility() == View.VISIBLE) {
				lastPage.setVisibility(View.GONE);
			} else {
				pageFlag = 0;
				days = 0;
				sdate = today;
				initData();
			}
		} else if (id == R.id.article_textsize_btn) {
			// Font sizes cycle s, m, b, bb, then back to s; an unknown stored value jumps to b.
			// The page is resized via JavaScript and the choice saved for later loads.
			String size = PerfHelper.getStringData("set_text");
			if (size.equals("s")) {
				wv.loadUrl("javascript:fontSize('m')");
				textsize = "m";
				PerfHelper.setInfo("set_text", "m");
			} else if (size.equals("m")) {
				wv.loadUrl("javascript:fontSize('b')");
				textsize = "b";
				PerfHelper.setInfo("set_text", "b");
			} else if (size.equals("b")) {
				wv.loadUrl("javascript:fontSize('bb')");
				textsize = "bb";
				PerfHelper.setInfo("set_text", "bb");
			} else if (size.equals("bb")) {
				textsize = "s";
				wv.loadUrl("javascript:fontSize('s')");
				PerfHelper.setInfo("set_text", "s");
			} else {
				wv.loadUrl("javascript:fontSize('b')");
				textsize = "b";
				PerfHelper.setInfo("set_text", "b");
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	private String getTitle(String url) {
		return url;
	}

	private String getArticleId(String temp) {// 获取article的内容
		int index1 = temp.indexOf("id");
		int index2 = temp.lastIndexOf("&m");
		return temp.substring(index1 + 3, index2);
	}

	private String shareURL(String regex, String html) {
		String shareURL = null;
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(html);
		if (matcher.find()) {
			shareURL = matcher.group(0);
		}
		return shareURL;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		time.up_end_time(start_time, new java.util.Date(), sdate, "0");
		initTimer();
	}

	/**
	 * Timeout delay in milliseconds, also used as the mHandler message code.
	 */
	private static final int TIME_OUT = 15 * 1000;
	private Timer timer;
	/**
	 * Static, so the state is shared by every instance of this activity.
	 */
	private static int isFinished = LOAD_END;

	/**
	 * 加载超时Timer初始化
	 */
	private void initTimer() {
		isFinished = LOAD_END;
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	/**
	 * 加载超时Timer启动
	 */
	private void startTimer() {
		// Marks loading in progress and replaces any earlier timer with a new one.
		isFinished = LOADING;
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		timer = new Timer();
		TimerTask tt = new TimerTask() {
			public void run() {
				// Fires only if no initTimer call reset the state within the delay; it then marks
				// timeout, stops the timer and tells mHandler.
				if (isFinished == LOADING) {
					isFinished = LOAD_TIMEOUT;
					timer.cancel();
					timer.purge();
					mHandler.sendEmptyMessage(TIME_OUT);
				}
			}
		};
		// First run after 15000 ms; the task stops the timer on that run or it is cancelled
		// before.
		timer.schedule(tt, TIME_OUT, 1);
	}

	/**
	 * Returns true when the URL was handled as a video: .mp4 files go to VideoPlayerActivity, and
	 * recognised hosted-video pages are turned into player URLs.
	 */
	@SuppressLint("NewApi") public boolean onClickLink(String url) {
		boolean result = true;
		String video_url = url;
		// URLs matching neither video-page pattern are handled only if they end in .mp4, with file
		// URLs rebased onto the server base.
		if (url.indexOf("//v.youku.com/v_show/id_") < 0 && url.indexOf("player.youku.com/player.php/sid") < 0) {
			if (url.endsWith(".mp4")) {
				if (url.startsWith("file")) {
					video_url = url.replace("file://", Urls.main);
				} else {
					video_url = url;
				}
				Intent it = new Intent(this, VideoPlayerActivity.class);
				it.putExtra("path", video_url);
				startActivity(it);
			} else {
				result = false;
			}
		} else {
			String key = "";
			// The video key is the text after /sid/ up to the last slash, or after id_ up to
			// .html; for example .../v_show/id_abc.html gives abc.
			if (video_url.indexOf("/sid/") > 0) {
				key = video_url.substring(video_url.indexOf("/sid/") + 5, video_url.lastIndexOf("/"));
			} else if (video_url.indexOf("/id_") > 0) {
				key = video_url.substring(video_url.indexOf("id_") + 3, video_url.indexOf(".html"));
			}
			String path;
			// Before API 14 the key goes into a swf player URL opened by a browser intent; from
			// API 14 an m3u8 stream URL is played in VideoPlayerActivity.
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				path = "http://player.youku.com/player.php/sid/" + key
						+ "/v.swf";
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(path);
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
					Utils.showToast("打开失败：请确认是否已安装浏览器！");
				}
			} else {
				path = "http://v.youku.com/player/getRealM3U8/vid/" + key
						+ "/type/video.m3u8";
				Intent it = new Intent(this, VideoPlayerActivity.class);
				it.putExtra("path", path);
				startActivity(it);
			}

		}
		return result;
	}
}
