/*
 * user table row holding the logged-in account: the server user id, the login name and the
 * password. userId has a getter only, and the id field has no accessors.
 */
package com.neusoft.gydv.entity;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 登录用户（本地只保存一条，即登录状态）
 */
@Table(name = "user")
public class User {

	private int id;
	private String userId; // 用户id
	private String userName; // 登录名
	private String password; // 密码

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
