/*
 * 替身：代替友盟分享（com.umeng.socialize，无仓库提供）的分享服务，按本应用的调用写成，不连接任何分享平台。
 * openShare 把 setShareContent 设置的分享文字交给系统的分享选择框（ACTION_SEND）。
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private String mShareContent;

	/** 某个平台的分享内容（替身只分享文字，不使用） */
	public void setShareMedia(BaseShareContent content) {
	}

	/** 分享图片（替身只分享文字，不使用） */
	public void setShareMedia(UMImage image) {
	}

	/** 分享文字 */
	public void setShareContent(String shareContent) {
		mShareContent = shareContent;
	}

	/** 打开分享：把分享文字交给系统分享选择框；第二个参数替身不用 */
	public void openShare(Activity activity, boolean flag) {
		// Umeng's openShare shows its own board of share platforms; here the Android chooser takes
		// the text instead.
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, mShareContent);
		activity.startActivity(Intent.createChooser(send, "分享到"));
	}
}
