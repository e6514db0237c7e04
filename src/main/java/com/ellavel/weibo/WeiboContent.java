/*
 * Plain fields of one weibo comment, shown by AbsWeiboCommentListAdapter.
 */
package com.ellavel.weibo;

/**
 * 微博评论
 */
public class WeiboContent {
	public String wid;
	public String content;
	public String date;
	/**
	 * 评论人名称
	 */
	public String username;
	/**
	 * 评论人头像
	 */
	public String head_url;
}
