/*
 * Holds one weibo post in private fields behind getters and setters, and carries no logic.
 * Extending Entity makes it Serializable, so a post can be passed as an extra together with the
 * retweeted post it holds.
 */
package com.ellavel.weibo;

import com.ellavel.entity.Entity;

import java.util.Date;

/**
 * 一条微博
 */
public class WeiboItemInfor extends Entity {
	/**
	 * Kept as a Date rather than text, and also Serializable.
	 */
	private Date created_at;
	/**
	 * Kept as text, so any arithmetic on it needs parsing first.
	 */
	private String cCount;
	private String rCount;
	/**
	 * Image addresses are stored as plain strings and are not checked here.
	 */
	private String profile_image_url;
	private String name;
	private String userID;
	private String id;
	private String source;
	private String text;
	/**
	 * Three image addresses for the same picture, stored separately.
	 */
	private String bmiddle_pic;
	private String thumbnail_pic;
	private String original_pic;
	/**
	 * A post of the same type, so a retweet nests one level and is serialized along with this
	 * post.
	 */
	private WeiboItemInfor retweeted;
	/**
	 * Written through setRetweetedID alone; this class offers no getter for it.
	 */
	private String retweetedID;

	public Date getCreated_at() {
		return created_at;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public String getcCount() {
		return cCount;
	}

	public void setcCount(String cCount) {
		this.cCount = cCount;
	}

	public String getrCount() {
		return rCount;
	}

	public void setrCount(String rCount) {
		this.rCount = rCount;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public void setBmiddle_pic(String bmiddle_pic) {
		this.bmiddle_pic = bmiddle_pic;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}

	public String getOriginal_pic() {
		return original_pic;
	}

	public void setOriginal_pic(String original_pic) {
		this.original_pic = original_pic;
	}

	public WeiboItemInfor getRetweeted() {
		return retweeted;
	}

	public void setRetweeted(WeiboItemInfor retweeted) {
		this.retweeted = retweeted;
	}

	public void setRetweetedID(String retweetedID) {
		this.retweetedID = retweetedID;
	}
}
