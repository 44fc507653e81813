/*
 * Holds one comment or reply with every field as a String, set one field at a time through the
 * setters. It is Serializable, so it can travel whole in an Intent extra or a Bundle.
 */
package com.talralia.app.entity;

import java.io.Serializable;

/** A comment on a news item, or a reply to a forum topic. */
public class Comment implements Serializable {

	/**
	 * Kept at 1 so a serialized comment reads back with a matching id rather than one derived from
	 * the class's shape.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String commentContent;
	private String commentFavour;
	private String commentTread;
	private String commentGrade;
	private String commentHeadImage;
	private String nickname;
	private String username;
	private String bbsNewsId;
	/**
	 * Stored as given; no parsing or formatting happens here.
	 */
	private String commentTime;
	/**
	 * Text, so sorting by it compares characters: floor "10" comes before floor "9" unless parsed
	 * first.
	 */
	private String floorNum;
	/**
	 * Stored as text; any flag test must compare strings.
	 */
	private String isTheme;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public void setCommentFavour(String commentFavour) {
		this.commentFavour = commentFavour;
	}

	public void setCommentTread(String commentTread) {
		this.commentTread = commentTread;
	}

	public String getCommentGrade() {
		return commentGrade;
	}

	public void setCommentGrade(String commentGrade) {
		this.commentGrade = commentGrade;
	}

	public void setCommentHeadImage(String commentHeadImage) {
		this.commentHeadImage = commentHeadImage;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setBbsNewsId(String bbsNewsId) {
		this.bbsNewsId = bbsNewsId;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getFloorNum() {
		return floorNum;
	}

	public void setFloorNum(String floorNum) {
		this.floorNum = floorNum;
	}

	public String getIsTheme() {
		return isTheme;
	}

	public void setIsTheme(String isTheme) {
		this.isTheme = isTheme;
	}
}
