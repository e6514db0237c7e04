/*
 * Loads images into ImageViews. A memory-cache hit is set at once. Otherwise an AsyncTask on the
 * shared thread pool runs the subclass's processBitmap, caches the result and fades it in. A
 * static weak map ties each view to its latest task: a repeat request for the same data is
 * ignored, different data cancels the old task, and a finished task only updates a view still
 * mapped to it. loadImage and cancelWork change that map, so they must run on the main thread.
 */
package com.utils.cache;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * 在后台线程中取图并放入ImageView，先查内存缓存；取图的方式由子类的processBitmap决定。
 */
public abstract class ImageWorker {
	private static final int FADE_IN_TIME = 200;
	// 每个ImageView正在进行的任务，只在主线程中读写
	private static final WeakHashMap<ImageView, BitmapWorkerTask> tasks = new WeakHashMap<ImageView, BitmapWorkerTask>();
	public ImageCache mImageCache;
	protected Context mContext;
	private boolean mFadeInBitmap = true;
	private ImageWorkerAdapter mImageWorkerAdapter;

	protected ImageWorker(Context context) {
		mContext = context;
	}

	public void loadImage(Object data, ImageView imageView) {
		Bitmap bitmap = null;
		if (mImageCache != null) {
			bitmap = mImageCache.getBitmapFromMemCache(String.valueOf(data));
		}
		if (bitmap != null) {
			// Dropping the pending task means its later result cannot replace this cached image.
			cancelWork(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		BitmapWorkerTask task = tasks.get(imageView);
		if (task != null) {
			// Compared as strings, so equal URLs held in different objects count as the same
			// request.
			if (String.valueOf(data).equals(String.valueOf(task.data))) {
				return;// 同一张图正在加载
			}
			// A cancelled AsyncTask does not call onPostExecute, so the superseded result is never
			// shown.
			task.cancel(true);
		}
		task = new BitmapWorkerTask(imageView, data);
		tasks.put(imageView, task);
		// Clears the previous image while the new one loads.
		imageView.setImageDrawable(null);
		// THREAD_POOL_EXECUTOR lets loads run in parallel rather than one after another.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 按序号从adapter中取出地址再加载
	 */
	public void loadImage(int num, ImageView imageView) {
		if (mImageWorkerAdapter != null) {
			loadImage(mImageWorkerAdapter.getItem(num), imageView);
		}
	}

	public static void cancelWork(ImageView imageView) {
		BitmapWorkerTask task = tasks.remove(imageView);
		if (task != null) {
			task.cancel(true);
		}
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setAdapter(ImageWorkerAdapter adapter) {
		mImageWorkerAdapter = adapter;
	}

	public ImageWorkerAdapter getAdapter() {
		return mImageWorkerAdapter;
	}

	/**
	 * 在后台线程中取得图片，失败时返回null
	 */
	protected abstract Bitmap processBitmap(Object data);

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			// Fades from transparent to the bitmap over FADE_IN_TIME milliseconds.
			TransitionDrawable td = new TransitionDrawable(new Drawable[] { new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(mContext.getResources(), bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * A weak reference lets the view be collected while the task is still running.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private final Object data;

		BitmapWorkerTask(ImageView imageView, Object data) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.data = data;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = processBitmap(data);
			// Caching happens on the background thread, so a bitmap is cached even if its view is
			// gone or its task is superseded.
			if (bitmap != null && mImageCache != null) {
				mImageCache.addBitmapToCache(String.valueOf(data), bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = imageViewReference.get();
			// The identity check ignores results from tasks replaced by a newer loadImage or by
			// cancelWork. A null bitmap leaves the view cleared.
			if (imageView != null && tasks.get(imageView) == this) {
				tasks.remove(imageView);
				if (bitmap != null) {
					setImageBitmap(imageView, bitmap);
				}
			}
		}
	}

	/**
	 * 按序号提供图片地址
	 */
	public static interface ImageWorkerAdapter {
		public Object getItem(int num);

		public int getSize();
	}
}
