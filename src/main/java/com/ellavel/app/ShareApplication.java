package com.ellavel.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Display;

import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageFetcher;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareApplication extends Application {
	public static ShareApplication shaer;
	public static Handler download;
	public static ImageFetcher mImageWorker;
	public static String cache_path;
	public static String mainurl;
	public static Display dis;
	public static List<Listitem> items;
	public static boolean loadflag;
	public static List<PicItem> draw_items;
	public static Map<String, Bitmap> kanwu_map = new HashMap<String, Bitmap>();
	public static String USER_FB = "user_fb"; // fb 账户
	public static String USER_EMAIL = "user_email"; // email 建议 账户
	public static String PINGLE = "pingle";
 	public static boolean debug = true;
 	public final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static ShareApplication getApplication() {
		return shaer;
	}

	@Override
	public void onCreate() {
		Utils.h = new Handler();
		CrashHandler crashHandler = CrashHandler.getInstance();  
		crashHandler.init(getApplicationContext());  
		crashHandler.sendPreviousReportsToServer();  
		shaer = this;
		DBHelper.getDBHelper();
		super.onCreate();
	}

	public String getVersionName() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		String version = "";
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "1.0.0";
			e.printStackTrace();
		}
		return version;
	}
}
