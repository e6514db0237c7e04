/*
 * Base activity for the main tabbed screen, where a highlight image slides between menu slots and
 * a subclass swaps fragments when each slide ends. onCreate runs the subclass hook beginCreate
 * first, then, unless hasHome is set, sets the alarm, shares one image fetcher, prepares database
 * rows, starts the time statistics service and times the session. After that it builds the menu
 * array, picks the starting slot and queues a pop-up ad for two seconds later. The timed session
 * is closed in onPause and onDestroy, and onDestroy also stops the service and kills the process.
 */
package com.ellavel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ellavel.R;
import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.AppTimeStatisticsService;
import com.ellavel.apptime.SetApptime;
import com.ellavel.dao.ClientInfo;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageCache;
import com.utils.cache.ImageFetcher;
import com.utils.cache.PerfHelper;

import java.util.Date;

public abstract class AbsMainActivity extends FragmentActivity {

	/**
	 * 当前屏幕分栏数量
	 */
	public int m_PartSize = 5;
	// @boolean 是否有滑动条
	public boolean hasAnimation = false;
	/**
	 * Start of the timed session; set in onCreate and read in onPause and onDestroy only when
	 * hasHome is false, so otherwise it stays null.
	 */
	private Date start_time;
	private SetApptime time;
	public DBHelper db;
	public Fragment frag;
	/**
	 * False by default, which makes onCreate run the full session setup; a subclass must call
	 * sethasHome(true) from beginCreate to skip it, since the flag is read right after that hook.
	 */
	public boolean hasHome = false;
	public void setHasAnimation(boolean hasAnimation) {
		this.hasAnimation = hasAnimation;
	}
	public void sethasHome(boolean hasHome) {
		this.hasHome = hasHome;
	}

	/**
	 * Hook called inside onCreate after the layout is set and before hasHome and m_PartSize are
	 * read, so it is where a subclass can change either one in time.
	 */
	public void beginCreate() {
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		db = DBHelper.getDBHelper();
		PerfHelper.getPerferences(this);
		setContentView(R.layout.main);
		beginCreate();
			if (!hasHome) {
				PerfHelper.setInfo("set_notification_time",
						ClientInfo.getAlarmDate());
				ClientInfo.setAlarmTime(this, true);
				// The image fetcher is built once per process and shared through ShareApplication;
				// when one already exists, this activity's mImageWorker and mImageThumbSize stay
				// unset.
				if (ShareApplication.mImageWorker == null) {
					ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
							IMAGE_CACHE_DIR);
					mImageThumbSize = getResources().getDimensionPixelSize(
							R.dimen.image_thumbnail_size);
					mImageWorker = new ImageFetcher(this, mImageThumbSize);
					mImageWorker
							.setImageCache(ImageCache.findOrCreateCache(this,
									cacheParams));
					ShareApplication.mImageWorker = mImageWorker;
				}
				// Inserts the default weibo record only when none is found, so repeated launches
				// add no duplicates.
				if(db.select_weibomar()==null){
					db.insertWeibo();
				}
				// A failure here is printed and ignored so startup goes on.
				try {
					db.up_app_mark();
				} catch (Exception e) {
					e.printStackTrace();
				}
				start_time = new Date();
				time = new SetApptime(start_time, "app", "0", "0");
				startService(new Intent(this, AppTimeStatisticsService.class));
			}
			
		// A missing init_part extra gives slot 0; the value must be below m_PartSize, e.g. with
		// five parts and init_part 2, m_OldMoveView becomes m_MoveView[2].
		final int initIndex = getIntent().getIntExtra(INIT_PART, 0);
		fragmentManager = getSupportFragmentManager();
		m_MoveView = initMoveView(m_PartSize);
		m_OldMoveView = m_MoveView[initIndex];
		// 延迟2秒显示弹窗广告
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new ClientShowAd().showAdPOP_UP(AbsMainActivity.this, 4, "");
			}
		}, 2000);
	}

	
	// ************分栏
	/**
	 * 当前显示栏索引
	 */
	public static final String INIT_PART = "init_part";
	/**
	 * 分栏显示用的FragmentManager
	 */
	public FragmentManager fragmentManager = null;

	/**
	 * 设置分栏数
	 * 
	 * @param sum
	 */
	public void setPartSize(int sum) {
		m_PartSize = sum;
	}

	/**
	 * 初始化分栏菜单
	 * 
	 * @param sum
	 *            分栏数量
	 * @return 分栏菜单视图
	 */
	public ImageView[] initMoveView(int sum) {
		// Returns sum empty slots; a subclass overrides this to supply the menu views, because
		// onCreate takes the starting highlight straight from this array.
		return new ImageView[sum];
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Without hasHome, back asks for confirmation and only the positive button finishes;
			// the key counts as handled in both branches, so the system does not also close the
			// activity.
			if (!hasHome) {
				new AlertDialog.Builder(AbsMainActivity.this)
						.setTitle(R.string.exit)
						.setMessage(R.string.exit_message)
						.setPositiveButton(R.string.done,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			} else {
				finish();
			}
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	// ***************移动条
	/**
	 * 当前所在栏的视图
	 */
	public ImageView m_OldMoveView;
	/**
	 * 分栏菜单视图组(所有菜单)
	 */
	public ImageView m_MoveView[];

	/**
	 * 当前移动视图的左边位置
	 */
	public int number = 0;
	

	/**
	 * 动画结束时记录并改变当前所处的栏位
	 * 
	 * @param current_move
	 */
	public void updataCurView(View current_move) {
		// 初始化图标
		m_OldMoveView.setVisibility(View.INVISIBLE);
		current_move.setVisibility(View.VISIBLE);
		// The shown view becomes the reference that the next startSlip measures its offset from.
		m_OldMoveView = ((ImageView) current_move);
	}

	// ********* 分栏方法**********
	/**
	 * 通过视图所处位置信息,开启滑动<br>
	 * @param current_View
	 *            点击的视图
	 * @param current_MoveView
	 *            滑动的目标视图
	 */
	public void startSlip(final View current_View, final View current_MoveView) {
		// Offset is the target's left minus the highlight's left: with the highlight at 0 and the
		// target at 240 px, the highlight slides 240 px right over 400 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(0,
				current_MoveView.getLeft() - m_OldMoveView.getLeft(), 0, 0);
		// Keeps the target's left edge as the new position of the moving view.
		number = current_MoveView.getLeft();
		translateAnimation.setDuration(400);
		// With no fill, the view jumps back when the slide ends; onAnimationEnd then hides it and
		// shows the target, so the highlight seems to stay at the new slot.
		translateAnimation.setFillAfter(false);
		translateAnimation.setFillBefore(false);
		translateAnimation
				.setAnimationListener(new TranslateAnimation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						updataCurView(current_MoveView);
						// The fragment change waits until the slide has finished and gets the
						// clicked view, not the highlight target.
						changePart(current_View, getSupportFragmentManager());
					}
				});
		m_OldMoveView.startAnimation(translateAnimation);
	}

	/**
	 * Called once a slide ends, with the clicked view and the support FragmentManager, so a
	 * subclass can swap the shown fragment.
	 */
	public abstract void changePart(View current_move,
			FragmentManager fragmentManager);
	public abstract void dothings(View view);

//*************图片缓存******************
	public static final String IMAGE_CACHE_DIR = "images";
	public int mImageThumbSize;
	public ImageFetcher mImageWorker;
	
/******* 更新阅读时间 */

	@Override
	protected void onDestroy() {
		// Drops the delayed ad, then records the final time and stops the service, then kills the
		// process. Code after killProcess cannot be relied on to run.
		handler.removeCallbacksAndMessages(null);
		if (!hasHome) {
			// Closes the session with marker "0", whereas onPause records it with "1".
			time.up_end_time(start_time, new Date(), "0");
			stopService(new Intent(AbsMainActivity.this,
					AppTimeStatisticsService.class));
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(!hasHome){
			time.up_end_time(start_time, new Date(), "1");
		}
		
	}
	
	/**
	 * Created with the activity on the main thread, so the delayed ad runs there; onDestroy clears
	 * its queue so the ad cannot fire once the activity is gone.
	 */
	Handler handler = new Handler();
}
