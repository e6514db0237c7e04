/*
 * Keeps decoded bitmaps in an in-memory LRU cache per name, and reads downloaded originals from a
 * disk path derived from the URL. Instances are shared across the process by uniqueName through a
 * static map, and the activity argument is not used. ImageFetcher writes files at
 * getDiskCacheFile's path, and ImageWorker fills the memory cache after background loads.
 */
package com.utils.cache;

import java.io.File;
import java.util.HashMap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;

import com.utils.FileUtils;

/**
 * 图片缓存：内存中为LruCache，磁盘上为下载的原图，存于
 * FileUtils.sdPath + "pic_cache/http/cache_" + FileUtils.converPathToName(url)。
 */
public class ImageCache {
	/**
	 * Entries are never removed, so each named cache lives as long as the process.
	 */
	private static final HashMap<String, ImageCache> caches = new HashMap<String, ImageCache>();
	private LruCache<String, Bitmap> mMemoryCache;

	public static class ImageCacheParams {
		public String uniqueName;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	private ImageCache() {
		// 每个缓存最多占用可用内存的八分之一
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts actual pixel bytes, so large bitmaps evict more entries than small ones.
				return bitmap.getByteCount();
			}
		};
	}

	/**
	 * 同名的缓存在进程内只建一个，各界面共用。
	 */
	public static synchronized ImageCache findOrCreateCache(FragmentActivity activity, ImageCacheParams params) {
		ImageCache cache = caches.get(params.uniqueName);
		if (cache == null) {
			cache = new ImageCache();
			caches.put(params.uniqueName, cache);
		}
		return cache;
	}

	static File getDiskCacheFile(String url) {
		return new File(FileUtils.sdPath + "pic_cache/http/cache_" + FileUtils.converPathToName(url));
	}

	void addBitmapToCache(String data, Bitmap bitmap) {
		mMemoryCache.put(data, bitmap);
	}

	public Bitmap getBitmapFromMemCache(String data) {
		return mMemoryCache.get(data);
	}

	public Bitmap getBitmapFromDiskCache(String data) {
		File file = getDiskCacheFile(data);
		// Decodes at full size with no downsampling, or returns null when no file exists.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}
}
