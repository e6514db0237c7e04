/*
 * Holds a nid together with its share_image string.
 */
package com.ellavel.entity;

public class ShareURL {
	public String nid;
	public String share_image;
}
