/*
 * Holds one news item as Strings, set through its setters. Being Serializable, it can travel whole
 * in an Intent extra or a Bundle.
 */
package com.talralia.app.entity;

import java.io.Serializable;

/** A news item of the list, or the top news; passed to the news page as the extra "news". */
public class News implements Serializable {

	/**
	 * Kept at 1 so a serialized item reads back with a matching id.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String newsUrl;
	private String content;
	private String newsType;
	private String createTime;
	/**
	 * Text, so "12" must be parsed before counting with it.
	 */
	private String replyCount;
	private String createId;
	/**
	 * The setter follows this spelling, so a name-based filler reaches it only with the key
	 * "iamgeUrl".
	 */
	private String iamgeUrl;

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

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}

	public void setCreateId(String createId) {
		this.createId = createId;
	}

	public void setIamgeUrl(String iamgeUrl) {
		this.iamgeUrl = iamgeUrl;
	}
}
