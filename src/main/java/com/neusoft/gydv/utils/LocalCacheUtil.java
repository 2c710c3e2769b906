/*
 * Resolves the app's cache paths, preferring the external cache directory and falling back to
 * internal storage when getExternalCacheDir returns null.
 */
package com.neusoft.gydv.utils;

import android.content.Context;

import com.neusoft.gydv.commons.Constant;

import java.io.File;

/**
 * 应用的本地缓存目录
 */
public class LocalCacheUtil {

	/** 应用的缓存根目录（有SD卡时在SD卡上） */
	public static String getHomeDir(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath();
	}

	/** 图片缓存目录 */
	public static String getCacheImgPath(Context context) {
		// IMG_DIR is appended as is, with no separator added.
		return getHomeDir(context) + Constant.IMG_DIR;
	}
}
