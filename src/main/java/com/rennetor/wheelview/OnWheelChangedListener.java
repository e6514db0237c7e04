/*
 * Gets the wheel along with its old and new index after each change.
 */
package com.rennetor.wheelview;

/**
 * WheelView当前项改变时调用。
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
