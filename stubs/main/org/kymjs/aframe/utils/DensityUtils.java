/*
 * 替身：代替 org.kymjs.aframe 框架库的屏幕尺寸工具，按本应用的调用写成。
 */
package org.kymjs.aframe.utils;

import android.content.Context;

public final class DensityUtils {

	private DensityUtils() {
	}

	/** 屏幕宽度（像素） */
	public static int getScreenW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
