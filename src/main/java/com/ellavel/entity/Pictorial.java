/*
 * Serializable Entity holding a list of PicItem entries.
 */
package com.ellavel.entity;

import java.util.List;

public class Pictorial extends Entity {
	public List<PicItem> piclist;
}
