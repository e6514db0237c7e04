/*
 * Hides a single header above the list with negative top padding and reveals it at half the finger
 * distance as the user drags down from the top. onTouchEvent drives a four-state machine through
 * setState, which updates the header padding, arrow, spinner and label together. Releasing past
 * the header height enters REFRESHING and calls the listener. The list then ignores pulls until
 * the caller calls onRefreshComplete, which collapses the header.
 */
package com.ellavel.view;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.R;
import com.utils.cache.PerfHelper;

/**
 * 下拉刷新的ListView。唯一的头部(R.layout.head)随下拉露出，拉够头部高度后松开即刷新。
 * 每种列表(以getTag()区分)的最近更新时间存在"pull_update_time"+类型下。
 */
public class PullToRefreshListView extends ListView {
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/** 手指移动距离与头部露出高度之比 */
	private static final int RATIO = 2;

	private View head, arrow;
	private ProgressBar progress;
	private TextView tips, lastUpdated;
	private int headHeight;
	private int state = DONE;
	/** 开始下拉时手指的位置，-1表示列表不在顶部 */
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		head = LayoutInflater.from(context).inflate(R.layout.head, this, false);
		arrow = head.findViewById(R.id.head_arrowImageView);
		progress = (ProgressBar) head.findViewById(R.id.head_progressBar);
		tips = (TextView) head.findViewById(R.id.head_tipsTextView);
		lastUpdated = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
		// Passing 0 as both measure specs means unspecified, so the header reports its natural
		// height before layout. That height is both the hiding offset and the pull threshold.
		head.measure(0, 0);
		headHeight = head.getMeasuredHeight();
		head.setPadding(0, -headHeight, 0, 0);
		addHeaderView(head, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新结束，收起头部。type为刷新了的列表类型，记下它的更新时间；null表示没有新数据。
	 */
	public void onRefreshComplete(String type) {
		if (type != null)
			PerfHelper.setInfo("pull_update_time" + type, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		setState(DONE, -headHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag counts only if the first row is visible when the finger goes down; otherwise
			// startY is -1.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began further down the list starts counting once scrolling reaches the
			// top.
			if (startY < 0 && getFirstVisiblePosition() == 0)
				startY = ev.getY();
			if (startY < 0 || state == REFRESHING)
				break;
			// Example: 200 px of finger travel gives a pull of 100. With headHeight 80 the state
			// becomes RELEASE and the top padding 20, so the whole header shows with 20 px to
			// spare.
			int pull = (int) (ev.getY() - startY) / RATIO;
			if (pull > 0) {
				if (state == DONE) {
					// The stored time is read only when a pull starts from DONE, so the label
					// stays fixed for the rest of that drag.
					String time = PerfHelper.getStringData("pull_update_time" + getTag());
					lastUpdated.setText(getResources().getString(R.string.pull_to_refresh_update) + time);
					lastUpdated.setVisibility(time.length() > 0 ? View.VISIBLE : View.GONE);
				}
				setState(pull >= headHeight ? RELEASE : PULL, pull - headHeight);
				// Consuming the move keeps the list itself from scrolling while the header is
				// being pulled.
				return true;
			}
			// A finger pushed back above its start point collapses the header again.
			if (state != DONE)
				setState(DONE, -headHeight);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Releasing short of the threshold only collapses the header. Releasing past it keeps
			// the header fully shown at padding 0 while the refresh runs.
			if (state == PULL || state == RELEASE) {
				if (state == RELEASE) {
					setState(REFRESHING, 0);
					if (refreshListener != null)
						refreshListener.onRefresh();
				} else {
					setState(DONE, -headHeight);
				}
				// 下拉的这次触摸不算点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * The arrow and spinner are mutually exclusive. The label shows refreshing, release or pull
	 * text, and DONE uses the pull text.
	 */
	private void setState(int state, int headTop) {
		this.state = state;
		head.setPadding(0, headTop, 0, 0);
		arrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		progress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		tips.setText(state == REFRESHING ? R.string.pull_to_refresh_refreshing_label
				: state == RELEASE ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
	}
}
