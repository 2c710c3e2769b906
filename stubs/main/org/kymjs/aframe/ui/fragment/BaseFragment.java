/*
 * 替身：代替 org.kymjs.aframe 框架库的 support-v4 Fragment 基类，按本应用的调用写成。
 * onCreateView 中依次：inflaterView()、在其视图中注入 @BindView 控件（click 的交给 widgetClick）、
 * initWidget(View)、initData()。
 */
package org.kymjs.aframe.ui.fragment;

import org.kymjs.aframe.ui.ViewBinder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflaterView(inflater, container, savedInstanceState);
		ViewBinder.bind(this, BaseFragment.class, view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				widgetClick(v);
			}
		});
		initWidget(view);
		initData();
		return view;
	}

	/** 生成本Fragment的视图 */
	protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle);

	/** 初始化控件 */
	protected void initWidget(View parentView) {
	}

	/** 初始化数据 */
	protected void initData() {
	}

	/** @BindView(click = true) 控件的点击 */
	protected void widgetClick(View v) {
	}
}
