/*
 * 替身：代替友盟推送（com.umeng.message，无仓库提供）的推送入口，按本应用的调用写成，不连接任何推送服务。
 * 记住推送开或关；deliver(UMessage) 代表一条送达的消息，只在开启时交给消息处理者发出通知。
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {

	private static PushAgent sInstance;

	private final Context mContext;
	private boolean mEnabled = false;
	private UmengMessageHandler mHandler;

	private PushAgent(Context context) {
		mContext = context;
	}

	/** 每个应用（Application）一个实例 */
	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new PushAgent(app);
		}
		return sInstance;
	}

	/** 开启推送 */
	public void enable() {
		// Only sets a flag; Umeng's SDK enable registers the device with its push service.
		mEnabled = true;
	}

	/** 关闭推送 */
	public void disable() {
		mEnabled = false;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		mHandler = handler;
	}

	/** 一条消息送达：推送开启时交给消息处理者发出通知，关闭时丢弃 */
	public void deliver(UMessage msg) {
		if (mEnabled && mHandler != null) {
			mHandler.postNotification(mContext, msg);
		}
	}
}
