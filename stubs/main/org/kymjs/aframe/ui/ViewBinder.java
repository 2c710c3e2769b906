/*
 * 替身包 org.kymjs.aframe 的辅助类（不代替框架库中的某个类）：@BindView 的注入过程，
 * 供 KJFragmentActivity 与 BaseFragment 共用。
 */
package org.kymjs.aframe.ui;

import java.lang.reflect.Field;

import android.view.View;

public final class ViewBinder {

	private ViewBinder() {
	}

	/**
	 * 从 target 的类一直到 stopClass（不含）为止，给每个带 @BindView 的字段注入 root 中的控件，
	 * click 为 true 时把点击交给 listener。
	 */
	public static void bind(Object target, Class<?> stopClass, View root,
			View.OnClickListener listener) {
		for (Class<?> c = target.getClass(); c != null && c != stopClass; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				BindView bind = field.getAnnotation(BindView.class);
				if (bind == null) {
					continue;
				}
				View view = root.findViewById(bind.id());
				if (view == null) {
					throw new IllegalStateException("@BindView 找不到控件: " + c.getName() + "." + field.getName());
				}
				try {
					field.setAccessible(true);
					field.set(target, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				if (bind.click()) {
					view.setOnClickListener(listener);
				}
			}
		}
	}
}
