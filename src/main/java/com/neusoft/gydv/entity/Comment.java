/*
 * A comment as shown in comment lists. commentType places it under hot or latest comments, or
 * marks the placeholder row used when there are none. Besides its own text, time and like count,
 * it carries the commented news item's id, title, type, column, picture and address.
 */
package com.neusoft.gydv.entity;

/**
 * 评论
 */
public class Comment {

	/** 评论类型：热门、最新、无评论时的占位项 */
	public static final int COMMENT_TYPE_HOT = 1;
	public static final int COMMENT_TYPE_LAST = 2;
	public static final int COMMENT_TYPE_NULL = 3;

	private String commentId;
	private String detailId; // 评论的新闻id
	private String detailTitle; // 评论的新闻标题
	private int detailType; // 评论的新闻类型
	private String columnId;
	private String commentDescription; // 评论内容
	private String commentTime;
	private int zanNum; // 赞数
	private String picUrl; // 新闻图片
	private String newsUrl;
	/**
	 * contentType is an Integer while detailType is an int, so contentType stays null until it is
	 * set; unboxing it without a check would throw.
	 */
	private Integer contentType; // 新闻内容类型
	/**
	 * Holds one of the COMMENT_TYPE constants. As an int field it is 0 until set, which matches
	 * none of them.
	 */
	private int commentType; // 热评/最新/空

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getDetailId() {
		return detailId;
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	public String getDetailTitle() {
		return detailTitle;
	}

	public void setDetailTitle(String detailTitle) {
		this.detailTitle = detailTitle;
	}

	public int getDetailType() {
		return detailType;
	}

	public void setDetailType(int detailType) {
		this.detailType = detailType;
	}

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public String getCommentDescription() {
		return commentDescription;
	}

	public void setCommentDescription(String commentDescription) {
		this.commentDescription = commentDescription;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public int getZanNum() {
		return zanNum;
	}

	public void setZanNum(int zanNum) {
		this.zanNum = zanNum;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public Integer getContentType() {
		return contentType;
	}

	public void setContentType(Integer contentType) {
		this.contentType = contentType;
	}

	public int getCommentType() {
		return commentType;
	}

	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}
}
