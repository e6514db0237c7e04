/*
 * Keeps an image cache under a folder on external storage, naming files with converPathToName, and
 * saves bitmaps to the public Pictures directory. Cache reads and writes close their streams even
 * on failure.
 */
package com.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	/**
	 * 缓存根目录，以/结尾；清除缓存时删除其下所有文件
	 */
	public static String sdPath = Environment.getExternalStorageDirectory()
			.getPath() + "/rennetor/";

	/**
	 * 把网址或路径变成一个文件名；Urls.main下的完整网址与其相对路径得到同一个名字
	 */
	public static String converPathToName(String url) {
		if (url.startsWith(Urls.main)) {
			url = url.substring(Urls.main.length());
		}
		// Every character that is not a word character or a dot becomes '_'. For example,
		// "/img/a-b.jpg" gives "_img_a_b.jpg".
		return url.replaceAll("[^\\w.]", "_");
	}

	public static boolean isFileExist(String name) {
		return new File(sdPath + name).exists();
	}

	public static File createSdDir(String dir) {
		File file = new File(sdPath + dir);
		// mkdirs also creates missing parents and leaves an existing directory alone.
		file.mkdirs();
		return file;
	}

	/**
	 * 读取image/下的图片
	 */
	public static Drawable getImageSd(String name) throws IOException {
		InputStream in = new FileInputStream(sdPath + "image/" + name);
		try {
			return Drawable.createFromStream(in, name);
		} finally {
			in.close();
		}
	}

	/**
	 * 把流写到image/下
	 */
	public static void writeCacheToFile(InputStream in, String name)
			throws IOException {
		createSdDir("image/");
		FileOutputStream out = new FileOutputStream(sdPath + "image/" + name);
		try {
			// Copies in 8 KB chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	/**
	 * 把图片保存到系统图片目录（不在缓存目录下，清除缓存不删），并关闭调用者打开的进度框
	 */
	public static void writeToFile(Bitmap bit, String name) {
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = new File(dir, converPathToName(name));
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				// A name ending in ".png" saves as PNG, and any other name saves as JPEG at
				// quality 100.
				bit.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			Utils.showToast("图片已保存到" + file.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			Utils.showToast("图片保存失败");
		}
		// This runs after both success and failure, so the caller's progress dialog closes either
		// way.
		Utils.dismissProcessDialog();
	}
}
