/*
 * Draws rows from a WheelAdapter around the centre line, with currentItem in the middle, shifted
 * by offset pixels while moving. Drags go straight to doScroll. Flings and the final snap run
 * through the Scroller, whose positions computeScroll turns into doScroll deltas. doScroll folds
 * offset into whole rows and changes currentItem through setCurrentItem, which notifies listeners,
 * then wraps or clamps at the ends. Touches are ignored until an adapter is set.
 */
package com.rennetor.wheelview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 滚轮选择器：显示5行，中间一行是当前项；拖动或甩动滚动，停下时对齐到一行。
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	/** 文字大小(像素)，行高是它的两倍 */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 当前项偏离中线的像素，向下为正 */
	private int offset;
	/**
	 * The last Scroller y already applied. It is reset to 0 before each fling or snap, since both
	 * start at 0.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector detector;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stopping a running fling lets a touch catch the wheel, and a scrolling parent is
				// kept from taking the drag.
				scroller.forceFinished(true);
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the finger's upward travel since the last event, so negating it
				// moves the rows with the finger.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The bounds are so wide that only the velocity and friction end the fling. Its
				// positions are used only as deltas.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// 新数据比原来少时停在最后一项
		if (currentItem >= adapter.getItemsCount())
			currentItem = adapter.getItemsCount() - 1;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * No range check is made here. Listeners are called only when the index really changes.
	 */
	public void setCurrentItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners)
				listener.onChanged(this, old, index);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void doScroll(int delta) {
		// Example: with TEXT_SIZE 24, a row is 48 px. From offset 0, a delta of 30 rounds to 1
		// step, so the previous row becomes current and offset becomes -18.
		int h = TEXT_SIZE * 2, count = adapter.getItemsCount();
		offset += delta;
		int steps = Math.round((float) offset / h);
		int item = currentItem - steps;
		offset -= steps * h;
		if (cyclic) {
			// Example: with 10 items, an item of -1 wraps to 9.
			item = (item % count + count) % count;
		} else if (item < 0 || (item == 0 && offset > 0)) {
			// At the first row, any further downward offset is dropped so the wheel stops flush;
			// the last-row branch mirrors this.
			item = 0;
			offset = 0;
		} else if (item >= count || (item == count - 1 && offset < 0)) {
			item = count - 1;
			offset = 0;
		}
		setCurrentItem(item);
		invalidate();
	}

	/** 滚回到正对中线 */
	private void justify() {
		if (offset != 0) {
			lastScrollY = 0;
			// Example: offset 18 scrolls by -18 over 200 ms, and computeScroll feeds the steps to
			// doScroll.
			scroller.startScroll(0, 0, 0, -offset, 200);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// When a fling or snap ends, the wheel snaps to the nearest row. After a snap offset
			// is 0, so justify does nothing further.
			if (scroller.isFinished())
				justify();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On ACTION_UP after a plain drag the detector returns false, so the wheel snaps at once.
		// After a fling the scroller is still running, so the snap waits for computeScroll.
		if (adapter != null && !detector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP
				&& scroller.isFinished())
			justify();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred height is five rows of twice TEXT_SIZE, which is 240 px at 24.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(TEXT_SIZE * 2 * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null)
			return;
		int h = TEXT_SIZE * 2, count = adapter.getItemsCount(), center = getHeight() / 2;
		paint.setColor(0x332A7FD4);
		canvas.drawRect(0, center - h / 2, getWidth(), center + h / 2, paint);
		paint.setTextSize(TEXT_SIZE);
		// Subtracting half of ascent plus descent centres the glyphs on the line, and offset moves
		// all rows together.
		float baseline = center + offset - (paint.ascent() + paint.descent()) / 2;
		// One extra row is drawn above and below the five visible ones (i from -3 to 3), so rows
		// sliding in during an offset are not blank.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic)
				index = (index % count + count) % count;
			else if (index < 0 || index >= count)
				continue;
			String text = adapter.getItem(index);
			if (i == 0 && label != null)
				text += label;
			paint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
			canvas.drawText(text, getWidth() / 2, baseline + i * h, paint);
		}
	}
}
