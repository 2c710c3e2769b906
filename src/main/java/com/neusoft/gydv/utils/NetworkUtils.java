/*
 * Reads the active network from ConnectivityManager to report whether a connection is up and
 * whether that connection is mobile.
 */
package com.neusoft.gydv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

	/** 是否有可用的网络连接 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** 当前连接是否是移动网络 */
	public static boolean isMobileType(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A mobile network that is only connecting, not yet connected, counts as false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// If no connectivity service is available, this returns null, which the callers treat as
		// having no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
