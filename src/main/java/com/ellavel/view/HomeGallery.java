package com.ellavel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页列表头部的图片Gallery。
 */
public class HomeGallery extends Gallery {

	public HomeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
