/*
 * readRecord table row marking one news item as read. newsContent stays null until
 * updateReadRecord stores the article body for that newsId.
 */
package com.neusoft.gydv.entity;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 新闻的浏览记录
 */
@Table(name = "readRecord")
public class ReadRecordEntity {

	private int id;
	private String newsId;
	private String newsContent; // 已读新闻的正文

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getNewsContent() {
		return newsContent;
	}

	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}
}
