/*
 * A list entry that extends Items with author, date, head and ad flags, submission source and read
 * state. The ad and head flags are strings that default to "false".
 */
package com.ellavel.entity;

public class Listitem extends Items {
	public String author;
	public String u_date;

	public String list_type;

	public String ishead = "false";
	public String share_image;
	/**
	 * 如果是广告 那么这个值为true 
	 */
	public String isad = "false";
	/**
	 *  投稿来源
	 */
	public Integer sugfrom = 0;

	/**
	 * 如果看过 为 1
	 */
	public Integer isread = 0;

	/**
	 * Hash and equality use only isad and nid, so an ad and a normal item with the same nid
	 * differ, while title and all other fields are ignored.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((isad == null) ? 0 : isad.hashCode());
		result = prime * result + ((nid == null) ? 0 : nid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Listitem other = (Listitem) obj;
		if (isad == null) {
			if (other.isad != null)
				return false;
		} else if (!isad.equals(other.isad))
			return false;
		if (nid == null) {
			if (other.nid != null)
				return false;
		} else if (!nid.equals(other.nid))
			return false;
		return true;
	}
}
