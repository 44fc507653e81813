/*
 * Holds one forum topic, filled through its setters and read through its getters. Every field is a
 * String, the counts included, so visitCount and replyCount must be parsed before any arithmetic,
 * and comparing them as text puts "10" before "9".
 */
package com.talralia.app.entity;

import java.io.Serializable;

/** A forum topic; passed to its replies' screen as the extra "bbs". bbsType: "0" plain, "1" best, "2" locked. */
public class Bbs implements Serializable {

	/**
	 * Kept at 1 so a serialized topic reads back with a matching id, not one derived from the
	 * class's shape.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String visitCount;
	private String content;
	private String username;
	private String userRoleName;
	private String replyCount;
	/**
	 * Held as text, so a check must compare with "1" or "2", not with numbers.
	 */
	private String bbsType;
	private String isTop;
	private String createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(String visitCount) {
		this.visitCount = visitCount;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserRoleName() {
		return userRoleName;
	}

	public void setUserRoleName(String userRoleName) {
		this.userRoleName = userRoleName;
	}

	public String getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}

	public String getBbsType() {
		return bbsType;
	}

	public void setBbsType(String bbsType) {
		this.bbsType = bbsType;
	}

	public String getIsTop() {
		return isTop;
	}

	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
