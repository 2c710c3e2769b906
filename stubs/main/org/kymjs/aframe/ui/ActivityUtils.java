/*
 * 替身：代替 org.kymjs.aframe 框架库的界面跳转工具，按本应用的调用写成。
 * 只启动目标界面，调用者继续存在（要结束的调用者自己 finish）。
 */
package org.kymjs.aframe.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class ActivityUtils {

	private ActivityUtils() {
	}

	/** 打开界面 cls */
	public static void skipActivity(Activity aty, Class<?> cls) {
		aty.startActivity(new Intent(aty, cls));
	}

	/** 带参数打开界面 cls */
	public static void skipActivity(Activity aty, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(aty, cls);
		intent.putExtras(extras);
		aty.startActivity(intent);
	}

	/** 打开界面 cls 并等待其结果 */
	public static void skipActivityForResult(Activity aty, Class<?> cls, int requestCode) {
		aty.startActivityForResult(new Intent(aty, cls), requestCode);
	}
}
