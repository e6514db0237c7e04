/*
 * Shows one set of pictures in a full-screen pager, with a caption drawer, a page counter and a
 * toolbar for back, save, share, favourite and moving to the next or previous set. onCreate binds
 * the views through findview, which calls initData. initData starts a background fetch of the
 * set's picture list; the handler h then stores the list in the static pics field and calls
 * update, which builds the pager over it. Paging reports the visible page back through
 * changeIndex, which keeps currents and current_image pointing at that page. The save and share
 * actions read those two fields, and next or previous replaces current_item and runs initData
 * again.
 */
package com.ellavel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.SetApptime;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.PicListItem;
import com.ellavel.fragment.ImageDetailFragment;
import com.ellavel.view.ImageDetailViewPager;
import com.ellavel.weibo.WeibofenxiangActivity;
import com.ellavel.zoom.GestureImageView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;
import com.utils.FileUtils;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageCache;
import com.utils.cache.ImageFetcher;
import com.utils.cache.ImageResizer;
import com.utils.cache.ImageWorker;
import com.utils.cache.PerfHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public abstract class AbsImageDetailActivity extends FragmentActivity implements View.OnClickListener, GestureImageView.OnPageChangeCallback {
	public ImageView favorite_image;
	public DBHelper db = DBHelper.getDBHelper();
	public IWXAPI api;
	/**
	 * Holds this activity so the pager fragments built in ImagePagerAdapter.getItem can reach it.
	 */
	public AbsImageDetailActivity mActivity;
	public View load = null;
	public TextView itemindex;
	public TextView des_title;
	public TextView des_content;
	public View toolbar;
	public PicItem current_item;
	public ImageView next_draw;
	public ImageView previous_draw;
	public SlidingDrawer drawdes;
	public PicListItem current_image;
	public View top =  null;
	public View bottom_bar = null;
	/**
	 * Position of current_item inside ShareApplication.draw_items, moved by the next and previous
	 * buttons.
	 */
	public int current_index = 0;
	/**
	 * Index into pics of the page on screen, set by changeIndex and read by the share actions.
	 */
	public int currents;
	public ImageView showdes_image;
	/**
	 * Static, so one fetcher and one "bigimages" cache are shared by every instance; onCreate
	 * builds it only while it is still null.
	 */
	public static ImageResizer mImageWorker;
	public Vibrator vibrator;
	public static final String EXTRA_IMAGE = "extra_image";
	public String shortID;
	/**
	 * Set on the main thread when the loader thread in initData hands its list over, and read
	 * there by the adapter, the pager and the share actions.
	 */
	public static List<PicListItem> pics = null;
	ProgressBar processbar;
	TextView reload;
	private static final String IMAGE_CACHE_DIR = "bigimages";
	/**
	 * Static and backed by the static pics, so it may only be used after h has stored a list,
	 * which update guarantees by setting it on the worker there.
	 */
	public static ImageWorker.ImageWorkerAdapter imageWorkerUrlsAdapter = new ImageWorker.ImageWorkerAdapter() {

		@Override
		public Object getItem(int num) {
			// Icons hold relative paths, so the base Urls.main is prefixed; the same full string
			// is the cache key read back by the save action.
			return Urls.main + pics.get(num).icon;
		}

		@Override
		public int getSize() {
			return pics.size();
		}
	};
	public ImagePagerAdapter mAdapter;
	public ImageDetailViewPager mPager;

	/**
	 * Runs on the main thread. 1 carries the fetched list, 4 is a failed fetch that re-arms the
	 * retry text, and 10004 is an empty or unparsable answer. Cases 1, 2 and 10004 hide the
	 * loading overlay.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pics = (List<PicListItem>) msg.obj;
				load.setVisibility(View.GONE);
				update();
				break;
			case 2:
				load.setVisibility(View.GONE);

				break;
			case 4://无网络
				reload.setClickable(true);
				processbar.setVisibility(View.GONE);
				reload.setText(getResources().getString(R.string.loadAgain));
				Toast.makeText(AbsImageDetailActivity.this, R.string.network_connection_exception, 1000).show();
				break;
			case 10004:
				load.setVisibility(View.GONE);
				Utils.showToast(R.string.no_data);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Asks for items 0 to 100 of the set with this id; subclasses may override to change the
	 * source.
	 */
	public List getDataFromNet(String sid) throws Exception {
		return DataSource.getXmlPicDataByNet(Urls.draw_content_url, sid, 0, 100);
	}

	/**
	 * Hook run at the end of onCreate, after the image worker exists, for subclasses to extend
	 * setup.
	 */
	public void onBeginCreate(){
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before setContentView, so this call precedes the
		// layout being set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draw_detail_pager);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// findview also calls initData, so the list fetch starts here, before the image worker is
		// built below; the worker is needed only later, in update.
		findview();
		String wx_id = getResources().getString(R.string.wx_app_id);
		api = WXAPIFactory.createWXAPI(this, wx_id, false);
		api.registerApp(wx_id);
		mActivity = this;
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The longer screen side sizes decoded images, so one size serves both orientations; for a
		// 720x1280 screen this is 1280.
		final int longest = (dm.heightPixels > dm.widthPixels ? dm.heightPixels : dm.widthPixels);
		if (mImageWorker == null) {
			mImageWorker = new ImageFetcher(this, longest);
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));
			mImageWorker.setImageFadeIn(false);
		}
		onBeginCreate();
	}

	/**
	 * Needs a PicItem under "content" in the intent; the code reads its fields without a null
	 * check. current_index defaults to 0.
	 */
	public void findview() {
		current_item = (PicItem) getIntent().getSerializableExtra("content");
		current_index = getIntent().getIntExtra("current_index", 0);
		des_title = (TextView) findViewById(R.id.draw_title);
		next_draw = (ImageView) findViewById(R.id.draw_next);
		previous_draw = (ImageView) findViewById(R.id.draw_previous);
		des_content = (TextView) findViewById(R.id.draw_content);
		drawdes = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		load = findViewById(R.id.loading);
		top = findViewById(R.id.top_bar);
		bottom_bar = findViewById(R.id.bottom_bar);
		showdes_image = (ImageView) findViewById(R.id.show_des);
		itemindex = (TextView) findViewById(R.id.item_index);
		toolbar = findViewById(R.id.draw_toolbar);
		favorite_image = (ImageView) findViewById(R.id.draw_fav);
		// Without a cid the set has no neighbours to step to, so next and previous get their
		// inactive images and are made not clickable.
		if (current_item.cid == null || current_item.cid.equals("")) {
			next_draw.setClickable(false);
			next_draw.setImageResource(R.drawable.article_next_btn_n);
			previous_draw.setClickable(false);
			previous_draw.setImageResource(R.drawable.article_prev_btn_n);
		}
		drawdes.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				showdes_image.setBackgroundResource(R.drawable.draw_exnd_btn_h);
			}
		});
		drawdes.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				showdes_image.setBackgroundResource(R.drawable.draw_expend_btn);
			}
		});
		setDrawdesLayoutParam();
		initloadprocess();

		findViewById(R.id.back_btn).setOnClickListener(click);
		findViewById(R.id.draw_download).setOnClickListener(click);
		findViewById(R.id.draw_forward).setOnClickListener(click);
		findViewById(R.id.draw_next).setOnClickListener(click);
		findViewById(R.id.draw_previous).setOnClickListener(click);
		findViewById(R.id.draw_fav).setOnClickListener(click);
		initData();

	}
	

	/**
	 * Drawer height is a fifth of the stored phone height; for 1280 pixels that is 256.
	 */
	public void setDrawdesLayoutParam() {
		drawdes.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, PerfHelper.getIntData(PerfHelper.phone_h) / 5));

	}

	public void initloadprocess() {
		reload = (TextView) findViewById(R.id.loading_text);
		processbar = (ProgressBar) findViewById(R.id.processbar);
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries the whole load for current_item; the progress bar and "loading" text
				// stay until h reports again.
				initData();
				reload.setClickable(false);
				processbar.setVisibility(View.VISIBLE);
				reload.setText(getResources().getString(R.string.loading));
			}
		});
		load.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the pager under the loading overlay gets
				// no taps while it shows.
				return true;
			}
		});
	}

	/**
	 * Required by the View.OnClickListener interface; the toolbar buttons use the click field
	 * below, which forwards to but_click.
	 */
	@Override
	public void onClick(View v) {
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			but_click(v);
		}
	};
	/**
	 * Start of the current viewing period, reset by every initData call.
	 */
	private Date start_time;
	/**
	 * Created in initData, which runs from onCreate, so it exists by the time onPause or onDestroy
	 * reads it.
	 */
	private SetApptime time;

	@Override
	public void onPause() {
		// Reports the viewing period with flag "1" on pause; onDestroy sends the same with "0".
		time.up_end_time(start_time, new Date(), current_item.nid, "1");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		time.up_end_time(start_time, new Date(), current_item.nid, "0");
		super.onDestroy();
	}

	/**
	 * Called from h once pics holds a list. It marks the set as read and then builds a new adapter
	 * whose page count is fixed at pics.size() at this moment.
	 */
	public void update() {
		DataSource.insertRead(current_item.n_mark);
		mImageWorker.setAdapter(imageWorkerUrlsAdapter);
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImageWorker.getAdapter().getSize());
		mPager = (ImageDetailViewPager) findViewById(R.id.pager);
		mPager.setOnViewListener(new ImageDetailViewPager.OnViewListener() {
			@Override
			public void onSingleTapConfirmed() {
				hidetitle();
			}

			@Override
			public void onLongPress() {
			}

			@Override
			public void onDoubleTap() {
			}
		});
		mPager.setAdapter(mAdapter);
		mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
		// -1 means the intent named no start page, so the pager stays on page 0.
		final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
		if (extraCurrentItem != -1) {
			mPager.setCurrentItem(extraCurrentItem);
		}
		// Fills the counter and captions for the page shown and resets currents.
		changeIndex(mPager.getCurrentItem());
	}

	/**
	 * Sets the favourite icon from the local table, starts the list fetch and begins a new timing
	 * record. Callers that show the loading overlay rely on h to hide it again.
	 */
	public void initData() {
		Object favorite = null;

		try {
			// sqlEscapeString quotes the nid, so a quote inside it cannot end the SQL literal.
			favorite = db.select_Obj_1("listitempicfa", PicItem.class, "nid=" + DatabaseUtils.sqlEscapeString(current_item.nid));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (favorite == null) {
			favorite_image.setImageResource(R.drawable.pic_favorites_btn);
		} else {
			favorite_image.setImageResource(R.drawable.pic_faved_btn);
		}
		// The network fetch stays off the main thread. Results return to the main thread only
		// through h, which sets pics; a set the user has already left is dropped.
		final PicItem item = current_item;
		new Thread() {
			public void run() {
				try {
					List list = getDataFromNet(item.nid);
					if (item != current_item) {
						return;
					}
					if (list != null) {
						h.obtainMessage(1, list).sendToTarget();
					} else
						h.sendEmptyMessage(10004);
				} catch (Exception e) {
					// A JSONException means the answer was read but could not be parsed, so it
					// counts as no data (10004); any other failure counts as no network (4).
					if (e instanceof JSONException) {
						h.sendEmptyMessage(10004);
					} else {
						h.sendEmptyMessage(4);
					}
					e.printStackTrace();
				}
			};
		}.start();
		start_time = new Date();
		// The timing record is tagged "net" or "cache" from connectivity at this moment, not from
		// where the list actually came from.
		if (Utils.isNetworkAvailable(this)) {
			time = new SetApptime(start_time, "article", current_item.nid, "net");
		} else {
			time = new SetApptime(start_time, "article", current_item.nid, "cache");
		}
	}

	public ImageWorker getImageWorker() {
		return mImageWorker;
	}

	/**
	 * Dispatches the toolbar buttons by view id; back simply finishes the activity.
	 */
	public void but_click(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		} else if (v.getId() == R.id.draw_download) {
			if (current_image != null) {
				// Looks in memory first, then on disk, using the same key as
				// imageWorkerUrlsAdapter; the save never downloads, so an image not yet loaded
				// gives only a toast.
				Bitmap bt = mImageWorker.mImageCache.getBitmapFromMemCache(Urls.main + current_image.icon);
				if (bt == null)
					bt = mImageWorker.getImageCache().getBitmapFromDiskCache(Urls.main + current_image.icon);
				if (bt == null)
					Utils.showToast(R.string.draw_load_toast);
				else {
					Utils.showProcessDialog(this, R.string.draw_load_down);
					FileUtils.writeToFile(bt, current_image.icon);
				}
			}
		} else if (v.getId() == R.id.draw_forward) {
			if (!Utils.isNetworkAvailable(this)) {
				Utils.showToast(R.string.network_error);
				return;
			}

			if (pics == null || pics.get(currents) == null) {
				return;
			}
			String[] names = getResources().getStringArray(R.array.article_wb_list_name);
			// Display names and the codes read below are two parallel string arrays, matched by
			// the tapped position which.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.share_ways)).setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!Utils.isNetworkAvailable(AbsImageDetailActivity.this)) {
						Utils.showToast(R.string.network_error);
					} else {
						// A page title that is null, empty or the literal "null" falls back to the
						// set's title, so shortID always carries some text.
						if (pics == null || pics.get(currents).title == null || "".equals(pics.get(currents).title) || "null".equals(pics.get(currents).title))
							shortID = current_item.title;
						else
							shortID = pics.get(currents).title;
						String sname = getResources().getStringArray(R.array.article_wb_list_name_a)[which];
						if (sname.equals("wx")) {
							if (!api.isWXAppInstalled()) {
								Utils.showToast("尚未安装“微信”，无法使用此功能。");
							} else {
								load.setVisibility(View.VISIBLE);
								// The overlay shown here is hidden by wxHandler when sendToWeixin
								// finishes or fails.
								sendToWeixin(pics.get(currents).icon);
							}
						} else if ("yj".equals(sname)) {
							shareEmail(shortID, pics.get(currents).icon, shortID);
						} else {
							// Every code other than "wx" and "yj" is passed on as sname to
							// WeibofenxiangActivity, with the picture's relative icon path as
							// shareURL.
							Intent i = new Intent();
							i.setClass(AbsImageDetailActivity.this, WeibofenxiangActivity.class);
							i.putExtra("sname", sname);
							i.putExtra("shortID", shortID);
							i.putExtra("aid", current_item.nid);
							i.putExtra("title", shortID);
							i.putExtra("ispic", "1");
							i.putExtra("shareURL", pics.get(currents).icon);
							startActivity(i);
						}
					}
				}
			});
			dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
			dialog.show();
		} else if (v.getId() == R.id.draw_next) {
			// Stops at the last set in ShareApplication.draw_items; otherwise it steps
			// current_index and reloads with initData.
			if (current_index == ShareApplication.draw_items.size() - 1) {
				Utils.showToast(R.string.no_more_data);
			} else {
				current_index = current_index + 1;
				try {
					load.setVisibility(View.VISIBLE);
					current_item = ShareApplication.draw_items.get(current_index);
					initData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (v.getId() == R.id.draw_previous) {
			try {
				if (current_index == 0) {
					Utils.showToast(R.string.no_more_data);

				} else {
					// Mirror of next: from index 0 only the toast appears, so after the decrement
					// the index is at least 0.
					current_index = current_index - 1;
					if (current_index >= 0) {
						load.setVisibility(View.VISIBLE);
						current_item = ShareApplication.draw_items.get(current_index);
					}
					initData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.draw_fav) {
			// Toggles the favourite. A missing row is inserted and the filled icon set; an
			// existing row is deleted and the empty icon restored.
			Object favorite = null;

			try {
				favorite = db.select_Obj_1("listitempicfa", PicItem.class, "nid=" + DatabaseUtils.sqlEscapeString(current_item.nid));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (favorite == null) {
				favorite_image.setImageResource(R.drawable.pic_faved_btn);
				try {
					db.insertObject(current_item, "listitempicfa");
					Utils.showToast(R.string.collect_success);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (favorite != null) {
				favorite_image.setImageResource(R.drawable.pic_favorites_btn);
				db.delete_fav("listitempicfa", "nid=?", new String[] { current_item.nid });
				Utils.showToast(R.string.cancel_collect);
			}
		}
	}

	/**
	 * Let subclasses turn off the toggling of either bar; hidetitle tests top's visibility, so
	 * with hasTopAnimation false the top never changes and the same branch runs on every tap.
	 */
	public boolean hasBottonAnimation = true;
	public boolean hasTopAnimation = true;

	/**
	 * Run on a single tap in the pager, after a 30 ms vibration. It shows the bars when the top
	 * bar is gone and hides them otherwise.
	 */
	public void hidetitle() {
		vibrator.vibrate(30);
		if (top.getVisibility() == View.GONE) {
			if (hasBottonAnimation) {
				// Starts one full own height below its place (1.0) and slides up to 0 over 500 ms.
				Animation bottomAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				bottomAnim.setDuration(500);
				bottom_bar.setAnimation(bottomAnim);
				bottom_bar.setVisibility(View.VISIBLE);
			}
			if (hasTopAnimation) {
				Animation topAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				topAnim.setDuration(500);
				top.setAnimation(topAnim);
				topAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// The caption drawer comes back only after the top bar has finished
						// sliding in.
						drawdes.setVisibility(View.VISIBLE);
					}
				});
				top.setVisibility(View.VISIBLE);
			}
		} else {
			if (hasBottonAnimation) {
				// The drawer is hidden at once, before the bars start sliding out.
				drawdes.setVisibility(View.GONE);
				Animation bottomAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f);
				bottomAnim.setDuration(500);
				bottom_bar.setAnimation(bottomAnim);
				bottom_bar.setVisibility(View.GONE);
			}
			if (hasTopAnimation) {

				Animation topAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f);
				topAnim.setDuration(500);
				top.setAnimation(topAnim);
				top.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Page count is fixed when built, so a new list needs a new adapter, which update creates.
	 */
	public class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(position, mPager, mActivity);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageDetailFragment fragment = (ImageDetailFragment) object;
			// Stops any pending image load for the page before the fragment state is dropped; an
			// exception from the base removal is printed and ignored.
			fragment.cancelWork();
			try {
				super.destroyItem(container, position, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Callback for the page now on screen. For index 0 of a 12-item list the counter reads "1/12";
	 * a null or literal "null" caption or title becomes a single space.
	 */
	@Override
	public void changeIndex(int index) {
		try {
			if (pics != null) {
				itemindex.setText((index + 1) + "/" + pics.size());
				PicListItem pic = pics.get(index);
				current_image = pic;
				if (pic.des == null || pic.des.equals("null"))
					des_content.setText(" ");
				else
					des_content.setText(pic.des);
				if (pic.title == null || pic.title.equals("null"))
					des_title.setText(" ");
				else
					des_title.setText(pic.title);
			}
			// Set even while pics is still null.
			this.currents = index;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Any message hides the loading overlay; only what 0, which means failure, also shows a toast.
	 */
	public Handler wxHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			load.setVisibility(View.GONE);
			if (message.what == 0) {
				Utils.showToast("资源获取失败");
			}
		}
	};

	/**
	 * Runs off the main thread. Only a non-empty relative path other than "null" gives a URL; an
	 * absolute http path leaves url empty and reports failure.
	 */
	public void sendToWeixin(final String picUrl) {
		new Thread() {
			public void run() {
				try {
					String url = "";
					WXImageObject imgObj = new WXImageObject();
					if (picUrl != null && !"".equals(picUrl) && !"null".equals(picUrl) && !picUrl.startsWith("http")) {
						url = Urls.main + picUrl;
					}
					if ("".equals(url)) {
						wxHandler.sendEmptyMessage(0);
					} else {
						// Uses the disk-cached copy when present, otherwise downloads and decodes
						// the full image.
						Bitmap bm = mImageWorker.getImageCache().getBitmapFromDiskCache(url);
						imgObj.imageUrl = url;
						if (bm == null) {
							InputStream in = new URL(url).openStream();
							bm = BitmapFactory.decodeStream(in);
							in.close();
						}
						// The thumbnail is 150x150 before any size reduction; the full image
						// itself is sent by URL through imgObj.imageUrl.
						Bitmap thumbBmp = zoomImage(bm, 150.0f, 150.0f);
						bm.recycle();
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;
						msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
						msg.title = shortID;
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("img");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
						wxHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					wxHandler.sendEmptyMessage(0);
				}
			};
		}.start();

	}

	/**
	 * Gives "img" followed by the current time in milliseconds, or the time alone for a null type.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Crops the centre square and scales it to the given size. A 400x300 input crops the 300x300
	 * square from x 50, y 0, then scales it to 150x150.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, float newWidth, float newHeight) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		float q = 0;
		if (width > height)
			q = height;
		else
			q = width;
		Bitmap bit = Bitmap.createBitmap(bgimage, (int) ((width - q) / 2), (int) ((height - q) / 2), (int) q, (int) q, null, true);
		Bitmap bitmap = Bitmap.createScaledBitmap(bit, (int) newWidth, (int) newHeight, true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] bytes = baos.toByteArray();
		// Integer division, so 33,000 bytes gives 32 and no second pass.
		double kb = bytes.length / 1024;
		Bitmap result = bitmap;
		if (kb > 32) {
			// The double arguments pick the matrix overload below, not this method. At 64 KB x is
			// 3, so each side shrinks by the square root of 3, from 150 to about 86, cutting the
			// pixel count by 3.
			double x = (kb / 32) + 1;
			result = zoomImage(bitmap, (((double) bitmap.getWidth()) / (Math.sqrt(x))), (((double) bitmap.getHeight()) / (Math.sqrt(x))));
		}
		return result;
	}

	/**
	 * Scales the whole bitmap with a matrix to the given size; the fractional parts of the targets
	 * are dropped by the float scale factors.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
	}

	/**
	 * Builds an ACTION_SEND intent with the text and subject, attaching the cached copy of the
	 * picture when that file exists.
	 */
	public void shareEmail(String info, String picurl, String title) {
		if (ShareApplication.debug)
			System.out.println(picurl + "000");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, info);// 正文
		intent.putExtra(Intent.EXTRA_SUBJECT, title);// 标题
		if (picurl != null) {
			// Cached copies sit under sdPath in pic_cache/http with a "cache_" prefix and the name
			// produced by converPathToName from the relative path.
			File file = new File(FileUtils.sdPath + "/pic_cache/http/cache_" + FileUtils.converPathToName(picurl));
			if(ShareApplication.debug)
				System.out.println(file.getAbsolutePath() + "==");
			if (file.exists()) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));// 添加附件，附件为file对象
				// The MIME type follows the file's ending: .gz, .txt, or binary for all other
				// files.
				if (file.getName().endsWith(".gz")) {// 如果是gz使用gzip的mime
					intent.setType("application/x-gzip");
				} else if (file.getName().endsWith(".txt")) {// 纯文本则用text/plain的mime
					intent.setType("text/plain");
				} else {// 其他的均使用流当做二进制数据来发送
					intent.setType("application/octet-stream");
				}
			} else {
				intent.setType("plain/text");
			}
		} else {
			intent.setType("plain/text");// 纯文本
		}
		try {
			// With no app able to handle the intent, startActivity throws, and a toast is shown
			// instead.
			startActivity(intent);
		} catch (Exception e) {
			Utils.showToast("请安装邮件客户端");
		}
	}

}
