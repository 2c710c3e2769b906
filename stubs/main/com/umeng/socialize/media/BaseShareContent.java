/*
 * 替身：代替友盟分享（com.umeng.socialize，无仓库提供）中各平台分享内容的共同部分，按本应用的调用写成：
 * 替身没有分享平台，只分享 UMSocialService 的文字，这些设置都不使用。
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent {

	public void setShareContent(String shareContent) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String targetUrl) {
	}

	public void setShareImage(UMImage shareImage) {
	}
}
