/*
 * A ViewPager that passes every touch to a GestureDetector before normal dispatch, turning single
 * taps, long presses and double taps into calls on the optional OnViewListener. Paging and child
 * touch handling are unaffected, because the detector's result is never used to consume events.
 */
package com.ellavel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 大图浏览的ViewPager，把单击、长按、双击报告给OnViewListener。
 */
public class ImageDetailViewPager extends ViewPager {
	private OnViewListener onViewListener;
	private GestureDetector detector;

	public interface OnViewListener {
		void onSingleTapConfirmed();

		void onLongPress();

		void onDoubleTap();
	}

	public ImageDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The single-tap callback fires only after the double-tap timeout has passed without a
		// second tap, so a double tap never also reports a single tap.
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// With no listener set, every gesture is simply ignored.
				if (onViewListener != null)
					onViewListener.onSingleTapConfirmed();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (onViewListener != null)
					onViewListener.onLongPress();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (onViewListener != null)
					onViewListener.onDoubleTap();
				return true;
			}
		});
	}

	public void setOnViewListener(OnViewListener onViewListener) {
		this.onViewListener = onViewListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 子View是否处理触摸都要看到整个手势
		detector.onTouchEvent(ev);
		// The event goes on to the pager and its pages whether or not a gesture was recognised.
		return super.dispatchTouchEvent(ev);
	}
}
