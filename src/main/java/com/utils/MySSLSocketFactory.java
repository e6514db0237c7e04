/*
 * Creates a brand-new default Apache HttpClient on each call, with no state shared between
 * callers.
 */
package com.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class MySSLSocketFactory {
	/**
	 * 每次返回一个新的客户端，用完由调用者关闭其连接管理器
	 */
	public static HttpClient getNewHttpClient() {
		return new DefaultHttpClient();
	}
}
