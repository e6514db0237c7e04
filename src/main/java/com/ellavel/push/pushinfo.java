/*
 * Holds pushed text with its nid and push date string.
 */
package com.ellavel.push;

public class pushinfo {
	public String info;
	public String nid;
	public String pushdate;
}
