/*
 * 替身：代替友盟分享（com.umeng.socialize，无仓库提供）的分享图片，按本应用的调用写成：替身只分享文字，不使用图片。
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String imageUrl) {
	}
}
