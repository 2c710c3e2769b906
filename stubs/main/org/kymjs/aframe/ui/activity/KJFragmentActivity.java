/*
 * 替身：代替 org.kymjs.aframe 框架库的 FragmentActivity 基类，按本应用的调用写成。
 * onCreate 中依次：aty 指向自身、setContent()、注入 @BindView 控件（click 的交给 widgetClick）、
 * initWidget()、initData()、registerBroadcast()；onDestroy 中 unRegisterBroadcast()。
 */
package org.kymjs.aframe.ui.activity;

import org.kymjs.aframe.ui.ViewBinder;
import org.kymjs.aframe.ui.fragment.BaseFragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public abstract class KJFragmentActivity extends FragmentActivity {

	/** 当前界面自身 */
	protected FragmentActivity aty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty = this;
		setContent();
		ViewBinder.bind(this, KJFragmentActivity.class, getWindow().getDecorView(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						widgetClick(v);
					}
				});
		initWidget();
		initData();
		registerBroadcast();
	}

	@Override
	protected void onDestroy() {
		unRegisterBroadcast();
		super.onDestroy();
	}

	/** 设置界面布局 */
	protected abstract void setContent();

	/** 切换显示的Fragment */
	protected abstract void changeFragment(BaseFragment targetFragment);

	/** 初始化控件 */
	protected void initWidget() {
	}

	/** 初始化数据 */
	protected void initData() {
	}

	/** @BindView(click = true) 控件的点击 */
	public void widgetClick(View v) {
	}

	/** 注册广播，子类在此注册自己的接收者 */
	public void registerBroadcast() {
	}

	/** 注销广播 */
	public void unRegisterBroadcast() {
	}
}
