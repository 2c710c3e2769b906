/*
 * Holds the address of one channel of the news site.
 */
package com.neusoft.gydv.dto;

/**
 * 资讯网频道
 */
public class ChannelDto {

	private String url; // 频道地址

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
