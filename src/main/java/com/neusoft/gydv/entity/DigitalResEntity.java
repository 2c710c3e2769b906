/*
 * Holds one digital paper page: its image and navigation image paths, date, name and plate order,
 * mapped by afinal's Table annotation to the SQLite table "digitalPaper".
 */
package com.neusoft.gydv.entity;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "digitalPaper")
public class DigitalResEntity {
	private int id;
	private String imagePublishPath;
	private String imageNavigationPublishPath;
	/**
	 * Kept as text; nothing here parses or checks its format.
	 */
	private String date;
	private String name;
	/**
	 * Plain int, so an unset value reads as 0 rather than null.
	 */
	private int originalPlateOrder;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getImagePublishPath() {
		return imagePublishPath;
	}
	public void setImagePublishPath(String imagePublishPath) {
		this.imagePublishPath = imagePublishPath;
	}
	public String getImageNavigationPublishPath() {
		return imageNavigationPublishPath;
	}
	public void setImageNavigationPublishPath(String imageNavigationPublishPath) {
		this.imageNavigationPublishPath = imageNavigationPublishPath;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getOriginalPlateOrder() {
		return originalPlateOrder;
	}
	public void setOriginalPlateOrder(int originalPlateOrder) {
		this.originalPlateOrder = originalPlateOrder;
	}
	
	
	
}
