/*
 * Plain holder of one part's type, index, name and part_sa.
 */
package com.ellavel.entity;

public class part {
	public String part_type;
	public Integer part_index;
	public String part_name;
	public String part_sa;
}
