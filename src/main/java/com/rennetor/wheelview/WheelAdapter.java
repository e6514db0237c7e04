/*
 * Supplies WheelView with its row count and each row's text by index.
 */
package com.rennetor.wheelview;

/**
 * WheelView的数据。
 */
public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);
}
