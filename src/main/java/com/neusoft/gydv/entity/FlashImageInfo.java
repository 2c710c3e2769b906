/*
 * Local flashImage table row holding the address of one splash screen image.
 */
package com.neusoft.gydv.entity;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 闪屏图片
 */
@Table(name = "flashImage")
public class FlashImageInfo {

	private int id;
	private String picUrl;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
