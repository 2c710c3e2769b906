/*
 * Holds one service entry: an image resource id, a URL and a title, mapped by afinal's Table
 * annotation to the SQLite table "service" and Serializable so it can travel in a Bundle.
 */
package com.neusoft.gydv.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "service")
public class ServiceEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Has no getter or setter here, unlike the other fields.
	 */
	private int id;
	/**
	 * Primitive int, so an unset resource id reads as 0.
	 */
	private int serviceImageResID;
	private String serviceUrl;
	private String serviceTitle;

	public int getServiceImageResID() {
		return serviceImageResID;
	}

	public void setServiceImageResID(int serviceImageResID) {
		this.serviceImageResID = serviceImageResID;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public String getServiceTitle() {
		return serviceTitle;
	}

	public void setServiceTitle(String serviceTitle) {
		this.serviceTitle = serviceTitle;
	}

}
