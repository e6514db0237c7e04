/*
 * Installs itself as the process-wide handler for uncaught exceptions, and writes each crash as
 * its own text file before handing the exception on to the handler that was in place before. init
 * must run before any crash, because saving the report needs mContext. On a later start,
 * sendPreviousReportsToServer posts the saved files from a background thread.
 */
package com.ellavel.app;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ellavel.dao.ClientInfo;
import com.utils.Urls;
import com.utils.cache.PerfHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 未捕获的异常写成报告文件（应用的files目录），下次启动时发给服务器，服务器收下的删除。
 */
public class CrashHandler implements UncaughtExceptionHandler {
	private static final String CRASH_REPORTER_EXTENSION = ".cr";
	/**
	 * Created eagerly, so the constructor runs when the class loads and mDefaultHandler is the
	 * default handler at that moment, before init replaces it with this one.
	 */
	private static CrashHandler INSTANCE = new CrashHandler();
	private UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context ctx) {
		mContext = ctx;
		PerfHelper.getPerferences(ctx);
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is written first, then the exception is chained so the previous handler's
		// behaviour still follows.
		saveCrashInfoToFile(ex);
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}

	private void saveCrashInfoToFile(Throwable ex) {
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			// The millisecond time in the name gives each crash a separate file, and the extension
			// is what sendPreviousReportsToServer filters on.
			File file = new File(mContext.getFilesDir(), "crash-"
					+ System.currentTimeMillis() + CRASH_REPORTER_EXTENSION);
			PrintWriter pw = new PrintWriter(new FileOutputStream(file));
			pw.println("time=" + ShareApplication.sdf.format(new Date()));
			pw.println("version=" + pi.versionName);
			pw.println("model=" + android.os.Build.MODEL);
			pw.println("os=" + android.os.Build.VERSION.RELEASE);
			// The stack trace follows the key=value header lines in the same file.
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在工作线程中逐个发送保存的报告（action=crash_report，报告在data中），回复code为1的删除
	 */
	public void sendPreviousReportsToServer() {
		new Thread() {
			@Override
			public void run() {
				File[] files = mContext.getFilesDir().listFiles(
						new FilenameFilter() {
							@Override
							public boolean accept(File dir, String name) {
								return name.endsWith(CRASH_REPORTER_EXTENSION);
							}
						});
				if (files == null)
					return;
				for (File file : files) {
					try {
						// Each file is read whole into a buffer sized from its length.
						byte[] data = new byte[(int) file.length()];
						DataInputStream in = new DataInputStream(
								new FileInputStream(file));
						in.readFully(data);
						in.close();
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						param.add(new BasicNameValuePair("action", "crash_report"));
						param.add(new BasicNameValuePair("data", new String(data,
								"utf-8")));
						String json = ClientInfo.getinfo(Urls.main + "/api_v2.php",
								param);
						// A file stays on disk for the next start when the reply has another code,
						// cannot be parsed or the request throws. Each file has its own try, so
						// one failure does not stop the rest.
						if (new JSONObject(json).getInt("code") == 1)
							file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
}
