/*
 * Plain fields for one picture-list entry, not an Entity subtype.
 */
package com.ellavel.entity;

public class PicListItem {
	public String nid;
	public String title;
	public String des;
	public String icon;
	public String n_mark;
	public String author;
}
