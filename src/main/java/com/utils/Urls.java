/*
 * Builds the server endpoints by appending api_v2.php actions to main. The derived strings are
 * computed once when the class loads, so a later change to main does not update them.
 */
package com.utils;

/**
 * 服务器地址（与res/values/strings.xml中的同名字符串一致）
 */
public class Urls {
	public static String main = "http://app.example";
	public static String home = main + "/api_v2.php?action=home";
	public static String list_url = main + "/api_v2.php?action=list&id=";
	public static String draw_content_url = main + "/api_v2.php?action=draw_content&id=";
	public static String suggest_url = main + "/api_v2.php?action=suggest";
}
