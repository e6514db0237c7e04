/*
 * Plain holder of a binding's mark, user id and user name.
 */
package com.ellavel.weibo;

/**
 * 微博绑定信息
 */
public class WeiboUserInfor {
	public String mark;
	public String userid;
	public String username;
}
