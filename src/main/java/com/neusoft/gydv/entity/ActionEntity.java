/*
 * Read-only record of an activity: its title, picture, sign-up state kept as text, time span and
 * head count. It is Serializable, so it can be put into a Bundle or Intent.
 */
package com.neusoft.gydv.entity;

import java.io.Serializable;

/**
 * 活动
 */
public class ActionEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String newsId; // 活动id
	private String newsTitle;
	private String newsPicUrl;
	private String activityState; // 0可报名，1报名截止，其它即将开始
	private String startTime;
	private String endTime;
	private String number; // 人数

	public String getNewsId() {
		return newsId;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public String getNewsPicUrl() {
		return newsPicUrl;
	}

	public String getActivityState() {
		return activityState;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getNumber() {
		return number;
	}
}
