/*
 * Address of one image in a gallery or article body; Serializable, so it can be put into a Bundle
 * or Intent.
 */
package com.neusoft.gydv.entity;

import java.io.Serializable;

/**
 * 图集或正文中的一张图片
 */
public class ImageEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
