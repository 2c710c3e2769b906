/*
 * Form data sent for an activity sign-up or a news tip: the contact details, the activity id for
 * sign-ups, the title and text for tips, and the attached files.
 */
package com.neusoft.gydv.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传的报名或爆料信息
 */
public class UploadInfoEntity {

	private String newsid; // 报名的活动id
	private String name;
	private String telephone;
	private String email;
	private String title; // 爆料标题
	private String content; // 爆料内容
	/**
	 * Created empty and never replaced, so it is never null. Since there is no setter, files are
	 * added through the list that getUploadList returns.
	 */
	private List<UploadFileEntity> uploadList = new ArrayList<UploadFileEntity>(); // 附件

	public String getNewsid() {
		return newsid;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<UploadFileEntity> getUploadList() {
		return uploadList;
	}
}
