/*
 * Base fragment activity whose session setup, timing and service handling run only when a subclass
 * overrides hasHome to return false. In that case onCreate shares one image fetcher, prepares
 * database rows, starts the time statistics service and shows a pop-up ad, while onPause and
 * onDestroy record the session end and onDestroy stops the service and kills the process. onSlide
 * moves the highlight view oView toward a clicked menu view and, when the slide ends, moves the
 * highlight and calls the subclass's onClickMove.
 */
package com.ellavel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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
import com.utils.cache.DBHelper;
import com.utils.cache.ImageCache;
import com.utils.cache.ImageFetcher;

import java.util.Date;

/**
 * 主activity. 继承FragmentActivity 自定制fragment点击并可添加滑动/高亮功能
 */
public abstract class AbsTransportActivity extends FragmentActivity {
	public DBHelper db;
	public static final String IMAGE_CACHE_DIR = "images";
	public int mImageThumbSize;
	public ImageFetcher mImageWorker;
	private Date mStartDate;
	private SetApptime mSetApptime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		db = DBHelper.getDBHelper();
		// Unlike AbsMainActivity, the pop-up ad here is shown at once, not after a delay, and
		// nothing sets a layout.
		if (!hasHome()) {
			if (ShareApplication.mImageWorker == null) {
				ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
						IMAGE_CACHE_DIR);
				mImageThumbSize = getResources().getDimensionPixelSize(
						R.dimen.image_thumbnail_size);
				mImageWorker = new ImageFetcher(this, mImageThumbSize);
				mImageWorker.setImageCache(ImageCache.findOrCreateCache(this,
						cacheParams));
				ShareApplication.mImageWorker = mImageWorker;
			}
			if (db.select_weibomar() == null) {
				db.insertWeibo();
			}
			try {
				db.up_app_mark();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mStartDate = new Date();
			mSetApptime = new SetApptime(mStartDate, "app", "0", "0");
			startService(new Intent(this, AppTimeStatisticsService.class));
			new ClientShowAd().showAdPOP_UP(this, 4, "");
		}
	}

	/**
	 * Returning true skips all session work, leaving mStartDate and mSetApptime null; onPause and
	 * onDestroy check the same method, so they never touch those null fields.
	 */
	public boolean hasHome() {
		return true;
	}

	/**
	 * 是否需要滑动
	 */
	public boolean hasSlide() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!hasHome()) {
			mSetApptime.up_end_time(mStartDate, new Date(), "1");
		}
	}

	@Override
	protected void onDestroy() {
		if (!hasHome()) {
			mSetApptime.up_end_time(mStartDate, new Date(), "0");
			stopService(new Intent(this, AppTimeStatisticsService.class));
			// Ends the whole process after the service stops, so the super call below may not run.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onDestroy();
	}
	/**
	 * The current highlight; a subclass must set it, since onSlide does nothing while it is null.
	 */
	protected ImageView oView;
	protected View cView;

	public void onAnimMoveEnd(View current_move) {
		// 初始化图标
		oView.setVisibility(View.INVISIBLE);
		current_move.setVisibility(View.VISIBLE);
		oView = ((ImageView) current_move);
	}

	/**
	 * 点击菜单后事件发生
	 * 
	 * @param current_move
	 *            点击的view本身
	 * @param fragmentManager
	 *            fragmentManager,方便加入fragment等一些fragment方法
	 */
	public abstract void onClickMove(View current_move,
			FragmentManager fragmentManager);

	/**
	 * 菜单移动发生 并处理后续事情
	 * 
	 * @param current_View
	 *            点击菜单的父节点
	 * @param current_MoveView
	 */
	public void onSlide(final View current_View, final View current_MoveView) {
		if (oView != null) {
			// Offset is measured from the clicked view's left, not the target's: clicked view at
			// 300 and highlight at 100 moves it 200 px right.
			TranslateAnimation translateAnimation = new TranslateAnimation(0,
					current_View.getLeft() - oView.getLeft(), 0, 0);
			translateAnimation.setDuration(400);
			translateAnimation.setFillAfter(false);
			translateAnimation.setFillBefore(false);
			translateAnimation
					.setAnimationListener(new TranslateAnimation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							// current_MoveView becomes the new oView, so it must be an ImageView
							// or the cast fails.
							onAnimMoveEnd(current_MoveView);
							onClickMove(current_View,
									getSupportFragmentManager());
						}
					});
			oView.startAnimation(translateAnimation);
		}
	}

}
