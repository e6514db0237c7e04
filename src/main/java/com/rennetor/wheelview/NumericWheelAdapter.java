/*
 * Wheel adapter producing the integers min to max. For example, min 1 and max 12 give 12 items,
 * and index 0 shows "1".
 */
package com.rennetor.wheelview;

/**
 * min到max(含)的整数。
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int min, max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	public String getItem(int index) {
		return Integer.toString(min + index);
	}
}
