/*
 * Decodes a local image file in two passes: first bounds only, then pixels with a power-of-two
 * sample size. The sample size keeps both sides at or above the requested square size.
 */
package com.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 把本地图片文件按给定尺寸缩小解码。
 */
public class ImageResizer extends ImageWorker {
	protected int mImageWidth;
	protected int mImageHeight;

	public ImageResizer(Context context, int imageSize) {
		super(context);
		mImageWidth = imageSize;
		mImageHeight = imageSize;
	}

	/**
	 * data为本地文件路径
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
		String path = String.valueOf(data);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// 取不小于目标尺寸的最大2的幂次缩小倍数
		int inSampleSize = 1;
		// For 1000x800 with size 200, the sample goes to 2 (500x400 fits) and then 4 (250x200
		// fits), and stops because 8 gives 125 < 200. The image decodes at 250x200. For an
		// unreadable file outWidth is -1, so the loop is skipped and decoding returns null.
		while (options.outWidth / (inSampleSize * 2) >= mImageWidth && options.outHeight / (inSampleSize * 2) >= mImageHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
