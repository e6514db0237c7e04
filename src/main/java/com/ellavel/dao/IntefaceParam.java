/*
 * Single-method callback that is handed an untyped Object.
 */
package com.ellavel.dao;

public interface IntefaceParam {
	public void getJsonInfo(Object obj);
}
