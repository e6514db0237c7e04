/*
 * Holds the product id as a mutable static string that any class can read or change.
 */
package com.utils;

public class FinalVariable {
	/**
	 * 产品编号，随每个请求发给服务器
	 */
	public static String pid = "1";
}
