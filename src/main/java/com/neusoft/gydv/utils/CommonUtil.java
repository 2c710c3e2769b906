/*
 * Static helpers shared by the app. The server reply path runs through three of them:
 * getResponseString turns raw bytes into text, parseJsonResponse keeps the text only if it is a
 * JSON object or array, and analyscJsonData maps an object onto NewsDto. getMachineId keeps its
 * value in the default SharedPreferences, so the same id comes back on every later launch. The
 * other helpers are stateless one-line wrappers for screen metrics, the local database, messages
 * and recursive file deletion.
 */
package com.neusoft.gydv.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.devspark.appmsg.AppMsg;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpClient;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.dto.NewsDto;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 公共工具类
 */
public class CommonUtil {

	private static final String KEY_MACHINE_ID = "machine_id";

	/** 本机安装的唯一标识（第一次取时生成并保存） */
	public static String getMachineId(Context context) {
		// The id is created once, on the first call, and read back afterwards. commit() writes
		// synchronously, so a call made right after this one already sees the stored id.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String id = prefs.getString(KEY_MACHINE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_MACHINE_ID, id).commit();
		}
		return id;
	}

	/** 超时为 Constant.TIMEOUT 秒的http客户端 */
	public static AsyncHttpClient makeHttpClient() {
		AsyncHttpClient client = new AsyncHttpClient();
		// TIMEOUT is in seconds and setTimeout takes milliseconds; for example, 10 becomes 10000.
		client.setTimeout(Constant.TIMEOUT * 1000);
		return client;
	}

	public static String getResponseString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			// If the configured charset is not supported, decoding falls back to the platform
			// default charset rather than failing.
			return new String(bytes, Constant.DEFAULT_CHARSET);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}

	/** 应答解析为 JSONObject 或 JSONArray，不是JSON时返回null */
	public static Object parseJsonResponse(byte[] bytes) {
		String text = getResponseString(bytes);
		if (text == null) {
			return null;
		}
		try {
			// Leading whitespace is trimmed before tokenising. A bare value such as a string or
			// number is discarded below, and text that is not JSON at all falls into the catch;
			// both give null, as the "<html>" case in the tests expects.
			Object value = new JSONTokener(text.trim()).nextValue();
			if (value instanceof JSONObject || value instanceof org.json.JSONArray) {
				return value;
			}
		} catch (JSONException e) {
			// 不是JSON
		}
		return null;
	}

	/** 把服务端应答（code、msg、startRecord、staticNumber、columns、news、hot、last）解析为NewsDto */
	public static NewsDto analyscJsonData(JSONObject json) throws JSONException {
		// The result is ignored. The call is there to reject a reply whose code is missing or not
		// numeric: getInt throws JSONException before Gson runs.
		json.getInt(Constant.KEY_CODE);
		try {
			return new Gson().fromJson(json.toString(), NewsDto.class);
		} catch (JsonParseException e) {
			// Gson failures are rethrown as JSONException, so callers only have to handle one
			// exception type.
			throw new JSONException(e.getMessage());
		}
	}

	/** 分享服务 */
	public static UMSocialService getUMSocialService(Context context) {
		return new UMSocialService();
	}

	public static FinalDb getLocalDb(Context context) {
		return FinalDb.create(context, Constant.DB_NAME);
	}

	public static void showAppMsg(Activity activity, String msg, AppMsg.Style style) {
		AppMsg.makeText(activity, msg, style).show();
	}

	/**
	 * Adding 0.5 before the cast rounds to the nearest pixel instead of truncating; 3 dp at
	 * density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public static int Dp2Px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getPhoneAndroidSDK() {
		return Build.VERSION.SDK_INT;
	}

	/** 删除文件或目录（连同目录中的所有文件） */
	public static void deleteFile(String path) {
		deleteFile(new File(path));
	}

	/**
	 * Deletion is depth-first: children go before their directory, because deleting a non-empty
	 * directory fails. listFiles returns null for a plain file or a missing path, which ends the
	 * recursion. The result of delete() is not checked.
	 */
	private static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
