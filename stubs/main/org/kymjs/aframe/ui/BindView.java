/*
 * 替身：代替 org.kymjs.aframe 框架库（无仓库提供）的视图注入注解，
 * 按本应用的调用写成：id 为控件 id，click 为 true 时该控件的点击交给 widgetClick(View)。
 */
package org.kymjs.aframe.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
	/** 控件id */
	int id();

	/** 是否把点击交给 widgetClick(View) */
	boolean click() default false;
}
