/*
 * Wheel adapter over a list of names, indexed straight into it; an index out of range makes
 * List.get throw.
 */
package com.rennetor.wheelview;

import java.util.List;

/**
 * 省或城市的名字。
 */
public class CityWheelAdapter implements WheelAdapter {
	private List<String> items;

	public CityWheelAdapter(List<String> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		return items.get(index);
	}
}
