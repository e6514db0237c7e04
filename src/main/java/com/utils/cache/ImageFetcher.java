/*
 * Gets a bitmap for a URL by downloading it to its disk-cache file the first time, then decoding
 * the local copy through ImageResizer's downsampling.
 */
package com.utils.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 从网络下载图片到磁盘缓存，再按尺寸解码。
 */
public class ImageFetcher extends ImageResizer {

	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		String url = String.valueOf(data);
		File file = ImageCache.getDiskCacheFile(url);
		// An existing file is reused without a new download. A failed download returns null, which
		// ImageWorker treats as no image.
		if (!file.exists() && !downloadUrlToFile(url, file)) {
			return null;
		}
		return super.processBitmap(file.getPath());
	}

	/**
	 * 下载到临时文件，成功后再改名为file，失败时不留下文件
	 */
	static boolean downloadUrlToFile(String urlString, File file) {
		HttpURLConnection conn = null;
		File tmp = null;
		boolean ok = false;
		try {
			file.getParentFile().mkdirs();
			// The temp file sits in the target directory, so renameTo moves it within one
			// filesystem.
			tmp = File.createTempFile("down", null, file.getParentFile());
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			}
			// ok becomes true only when the rename succeeds. Otherwise the finally block deletes
			// the temp file.
			ok = tmp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (!ok && tmp != null) {
				tmp.delete();
			}
		}
		return ok;
	}
}
