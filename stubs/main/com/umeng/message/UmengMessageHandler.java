/*
 * 替身：代替友盟推送（com.umeng.message，无仓库提供）的消息处理者，按本应用的调用写成。
 * 送达的消息由 getNotification 生成通知，再经 NotificationManager 发出。
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Abstract here, so every handler must supply getNotification; Umeng's handler is a concrete class
 * with default behaviour.
 */
public abstract class UmengMessageHandler {

	/** 每条消息一个通知id */
	private static int sNotificationId = 0;

	/** 把消息做成通知，由应用实现 */
	public abstract Notification getNotification(Context context, UMessage msg);

	/** 发出这条消息的通知 */
	public void postNotification(Context context, UMessage msg) {
		Notification notification = getNotification(context, msg);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(++sNotificationId, notification);
	}
}
