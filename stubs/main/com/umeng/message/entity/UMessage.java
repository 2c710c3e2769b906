/*
 * 替身：代替友盟推送（com.umeng.message，无仓库提供）送达的一条推送消息，按本应用的调用写成。
 */
package com.umeng.message.entity;

public class UMessage {

	/** 正文 */
	public String text;

	/**
	 * Umeng's UMessage is built from the pushed JSON object; this one only keeps the given text.
	 */
	public UMessage(String text) {
		this.text = text;
	}
}
