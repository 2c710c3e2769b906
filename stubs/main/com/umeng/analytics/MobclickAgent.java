/*
 * 替身：代替友盟统计（com.umeng.analytics，无仓库提供）的页面统计入口，按本应用的调用写成：什么也不记录。
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Nothing is recorded here, unlike Umeng's MobclickAgent, which times the session and the page.
 */
public final class MobclickAgent {

	private MobclickAgent() {
	}

	/** 页面显示（不记录） */
	public static void onResume(Context context) {
	}

	/** 页面离开（不记录） */
	public static void onPause(Context context) {
	}
}
