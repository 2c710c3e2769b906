/*
 * Holds one news item as the app stores and passes it: ids, title, description, picture, link,
 * like count, time, comment flag and the record markers. afinal's Table annotation maps it to the
 * SQLite table "news", and Serializable lets HotNewsPagerFragment put a whole item into fragment
 * arguments. The class only stores values; it does no parsing or checking of any field.
 */
package com.neusoft.gydv.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "news")
public class NewsEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Local row id, distinct from the string newsId; the two are set independently.
	 */
	private int id;
	private String newsId;
	private String columnId;
	private String newsTitle;

	private String newsDescription;

	/**
	 * HotNewsPagerFragment uses this value both as the key into the image loader's disk cache and
	 * as the address to display.
	 */
	private String newsPicUrl;
	private String newsPicName;

	private String newsUrl;
	/**
	 * Primitive int, so a missing count reads as 0.
	 */
	private int zanNum;
	/**
	 * Stored as a string; no date parsing happens here.
	 */
	private String updateTime;
	/**
	 * Kept as a string, not a boolean, so callers compare the text they get.
	 */
	private String canComment;

	private String newsType;
	/**
	 * Both record markers are stored as strings with no checking; this class does not link them to
	 * each other.
	 */
	private String startRecord;
	private String nextRecord;
	// 图集图片风格
	private Integer style;
	/**
	 * Style, contentType and angel are Integer rather than int, so each can be null when a source
	 * gives no value, and callers that unbox them must check first.
	 */
	private Integer contentType; // 图集图片类型

	private Integer angel;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	public String getNewsDescription() {
		return newsDescription;
	}

	public void setNewsDescription(String newsDescription) {
		this.newsDescription = newsDescription;
	}

	public String getNewsPicUrl() {
		return newsPicUrl;
	}

	public void setNewsPicUrl(String newsPicUrl) {
		this.newsPicUrl = newsPicUrl;
	}

	public String getNewsPicName() {
		return newsPicName;
	}

	public void setNewsPicName(String newsPicName) {
		this.newsPicName = newsPicName;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public int getZanNum() {
		return zanNum;
	}

	public void setZanNum(int zanNum) {
		this.zanNum = zanNum;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCanComment() {
		return canComment;
	}

	public void setCanComment(String canComment) {
		this.canComment = canComment;
	}

	public String getNewsType() {
		return newsType;
	}

	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}

	public String getStartRecord() {
		return startRecord;
	}

	public void setStartRecord(String startRecord) {
		this.startRecord = startRecord;
	}

	public String getNextRecord() {
		return nextRecord;
	}

	public void setNextRecord(String nextRecord) {
		this.nextRecord = nextRecord;
	}

	public Integer getStyle() {
		return style;
	}

	public void setStyle(Integer style) {
		this.style = style;
	}

	public Integer getContentType() {
		return contentType;
	}

	public void setContentType(Integer contentType) {
		this.contentType = contentType;
	}

	public Integer getAngel() {
		return angel;
	}

	public void setAngel(Integer angel) {
		this.angel = angel;
	}
}
