/*
 * Base home screen that, in onCreate, saves the next alarm time, schedules the alarm, and creates
 * the shared image fetcher once per process. It then seeds the database, runs the beforeCreate
 * hook, and starts the usage-statistics service, recording a start time. Last, it attaches the
 * home fragment named by a string resource. onPause and onDestroy record end times against that
 * start, and onDestroy also stops the service and kills the process. Back asks for confirmation
 * before finishing, and subclasses supply dothings and the ItemClick callbacks.
 */
package com.ellavel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.AppTimeStatisticsService;
import com.ellavel.apptime.SetApptime;
import com.ellavel.dao.ClientInfo;
import com.ellavel.fragment.HomeGalleryFragment;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageCache;
import com.utils.cache.ImageFetcher;
import com.utils.cache.PerfHelper;

import java.util.Date;

public abstract class AbsHomeActivity extends FragmentActivity implements HomeGalleryFragment.ItemClick {

	public static final String IMAGE_CACHE_DIR = "images";
	public ImageFetcher mImageWorker;
	public int mImageThumbSize;
	public Date start_time;
	public SetApptime time;
	public DBHelper db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		// Version.showTime reads this preference and expects a space between date and time.
		PerfHelper.setInfo("set_notification_time", ClientInfo.getAlarmDate());
		ClientInfo.setAlarmTime(this,true);
		// When a fetcher already exists, this instance's mImageWorker and mImageThumbSize stay
		// unset and the fetcher lives only in ShareApplication.mImageWorker.
		if (ShareApplication.mImageWorker == null) {
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
					IMAGE_CACHE_DIR);
			mImageThumbSize = getResources().getDimensionPixelSize(
					R.dimen.image_thumbnail_size);
			mImageWorker = new ImageFetcher(this, mImageThumbSize);
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(this,
					cacheParams));// 设置缓存
			ShareApplication.mImageWorker = mImageWorker;
		}
		
		db = DBHelper.getDBHelper();
		if (db.select_weibomar() == null) {// weibomar为null时添加数据
			db.insertWeibo();
		}
		try {
			// A failure here is printed and startup continues.
			db.up_app_mark();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The hook runs after database setup but before statistics and the fragment; the default
		// does nothing.
		beforeCreate();
		// 系统统计信息
		start_time  = new Date();
		time =new SetApptime(start_time,"app","0", "0");
		
		startService(new Intent(this,AppTimeStatisticsService.class));
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// A fragment found under this tag is reused, as it is already added. Otherwise the named
		// class is created reflectively, so it must extend HomeGalleryFragment and have a public
		// no-arg constructor, and is added under the tag.
		Fragment findresult = fragmentManager.findFragmentByTag("abshomeactivity");
		HomeGalleryFragment home_frag = null;
		if(findresult==null){
			Class<?> home;
			try {
				home = Class.forName(getResources().getString(
						R.string.home_fragment));
				home_frag = (HomeGalleryFragment) home.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			home_frag = (HomeGalleryFragment)findresult;
		}
		// Reattached on every create, because a reused fragment still points at the destroyed
		// activity; if the reflective creation failed, home_frag is null and this throws
		// NullPointerException.
		home_frag.setItemClick(this);
		if (findresult == null) {
			fragmentTransaction.add(R.id.home_content, home_frag, "abshomeactivity");
		}
		fragmentTransaction.commit();
	}
	
	public void beforeCreate(){}
	protected void onDestroy() {
		super.onDestroy();
		// onPause records with flag "1" and onDestroy with "0", both against the same start_time.
		time.up_end_time(start_time, new Date(), "0");
		stopService(new Intent(this,AppTimeStatisticsService.class));
		// Ending the process also discards ShareApplication's static fetcher.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	protected void onPause() {
		super.onPause();
		time.up_end_time(start_time, new Date(), "1");
	}

	public abstract void dothings(View view);

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(AbsHomeActivity.this)
					.setTitle(R.string.exit)
					.setMessage(R.string.exit_message)
					.setPositiveButton(R.string.done,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									AbsHomeActivity.this.finish();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			// Returning true consumes Back, so the activity finishes only through the dialog's
			// confirm button.
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
