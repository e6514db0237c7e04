/*
 * An ImageView page for the large-image viewer that can forward page changes of its
 * ImageDetailViewPager to an OnPageChangeCallback.
 */
package com.ellavel.zoom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ellavel.view.ImageDetailViewPager;

/**
 * 大图浏览里的一页图片。翻页后把ViewPager的当前页报告给OnPageChangeCallback。
 */
public class GestureImageView extends ImageView {
	private ImageDetailViewPager pager;

	public interface OnPageChangeCallback {
		void changeIndex(int index);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ImageDetailViewPager pager) {
		this.pager = pager;
	}

	/**
	 * Needs setViewPager first, since it registers on the pager. Setting it replaces the pager's
	 * single page-change listener.
	 */
	public void setOnPageChangeCallback(final OnPageChangeCallback callback) {
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				callback.changeIndex(position);
			}
		});
	}
}
