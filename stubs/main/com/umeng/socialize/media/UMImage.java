/*
 * 替身：代替友盟分享（com.umeng.socialize，无仓库提供）的分享图片，按本应用的调用写成：只记住图片地址。
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	/** 图片地址 */
	private final String mImageUrl;

	public UMImage(Context context, String imageUrl) {
		mImageUrl = imageUrl;
	}
}
