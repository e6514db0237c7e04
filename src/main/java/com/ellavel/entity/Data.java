/*
 * Bundles an untyped list, an object and a date string.
 */
package com.ellavel.entity;

import java.util.List;

public class Data {
	public List list;
	public Object obj;
	public String date;
}
