/*
 * Splits a flat picture list into rows of at most size items. For example, 7 items with size 3
 * give rows of 3, 3 and 1. size must be positive, because with 0 the loop never advances.
 */
package com.utils.cache;

import java.util.ArrayList;
import java.util.List;

import com.ellavel.entity.PicItem;
import com.ellavel.entity.Pictorial;

/**
 * 把图片列表按每行size个分组
 */
public class PictorialOperate {

	public static List<Pictorial> packing(List<PicItem> list, int size) {
		ArrayList<Pictorial> rows = new ArrayList<Pictorial>();
		for (int i = 0; i < list.size(); i += size) {
			Pictorial p = new Pictorial();
			// Copies the sublist, so a row does not change when the source list changes.
			p.piclist = new ArrayList<PicItem>(list.subList(i, Math.min(i + size, list.size())));
			rows.add(p);
		}
		return rows;
	}
}
