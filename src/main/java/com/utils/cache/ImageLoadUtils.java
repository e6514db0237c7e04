/*
 * Downloads an image synchronously into the image folder using ImageFetcher's temp-and-rename
 * routine. It then reads the file back and posts it to the handler together with the URL.
 */
package com.utils.cache;

import java.io.File;
import java.io.IOException;

import android.os.Handler;

import com.ellavel.entity.DataTransport;
import com.utils.FileUtils;

/**
 * 在调用者的线程中下载图片到FileUtils.sdPath + "image/"，成功后以what=10005发送DataTransport。
 */
public class ImageLoadUtils {

	public static void downloadFile(String url, Handler handler) {
		downloadFile(url, "", handler);
	}

	/**
	 * prefix加在文件名前，同一地址的不同用途分开保存；下载失败时不发送消息
	 */
	public static void downloadFile(String url, String prefix, Handler handler) {
		String name = prefix + FileUtils.converPathToName(url);
		// Unlike ImageFetcher, it downloads again even when the file already exists. A null
		// handler means the file is saved without notifying anyone.
		if (!ImageFetcher.downloadUrlToFile(url, new File(FileUtils.sdPath + "image/" + name)) || handler == null) {
			return;
		}
		try {
			DataTransport dt = new DataTransport();
			dt.url = url;
			dt.bit = FileUtils.getImageSd(name);
			handler.sendMessage(handler.obtainMessage(10005, dt));
		} catch (IOException e) {
			// A failure to read the saved file is only logged, and no message is sent.
			e.printStackTrace();
		}
	}
}
