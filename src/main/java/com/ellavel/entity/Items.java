/*
 * Holds one article row. getMark fills n_mark from cid and nid, so cid "3" with nid "15" gives
 * "3_15".
 */
package com.ellavel.entity;

public class Items extends Entity {
	/**
	 * 数据库中的行号
	 */
	public Integer c_id;
	public String nid;
	public String title;
	public String des;
	public String icon;
	public String cid;
	/**
	 * 稿件的标记
	 */
	public String n_mark;
	public String other;

	/**
	 * 稿件的标记为 cid_nid
	 */
	public void getMark() {
		n_mark = cid + "_" + nid;
	}
}
