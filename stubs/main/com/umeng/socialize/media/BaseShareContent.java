/*
 * 替身：代替友盟分享（com.umeng.socialize，无仓库提供）中各平台分享内容的共同部分，按本应用的调用写成：
 * 只记住内容、标题、链接和图片。
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent {

	private String mShareContent;
	private String mTitle;
	private String mTargetUrl;
	private UMImage mShareImage;

	public void setShareContent(String shareContent) {
		mShareContent = shareContent;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
	}

	public void setShareImage(UMImage shareImage) {
		mShareImage = shareImage;
	}
}
