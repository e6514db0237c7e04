/*
 * An entity carrying one keyword string, empty unless passed to the constructor, plus an optional
 * integer c_id.
 */
package com.rennetor.entity;

import com.ellavel.entity.Entity;

public class Keyword extends Entity{
	private static final long serialVersionUID = 1L;
	public String keyword = "";
	public Keyword(){}
	public Keyword(String keyword){
		this.keyword = keyword;
	}
	public Integer c_id;
	
	
}
