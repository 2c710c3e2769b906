/*
 * Thin readers over the default SharedPreferences, the same store the settings screen writes to;
 * each returns the caller's default when the key has never been written.
 */
package com.neusoft.gydv.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 读取设置项（保存在默认的SharedPreferences中）
 */
public class SettingsState {

	public static boolean getStateByKeyDefault(Context context, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	public static int getIntValueByKeyDefault(Context context, String key, int defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}
}
