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

	private int requested = INVALID_POSITION;

	/**
	 * Asking again for the item last asked for changes nothing: the list header's selection
	 * listener selects the item it was told of again, and a host that reports a selection at once
	 * would go round for ever.
	 */
	@Override
	public void setSelection(int position) {
		if (position != requested) {
			requested = position;
			super.setSelection(position);
		}
	}
}
