/*
 * A KJListView subclass that adds only the two constructors, so it can be built from code or
 * inflated from a layout; the inflater uses the AttributeSet one.
 */
package com.neusoft.gydv.view;

import android.content.Context;
import android.util.AttributeSet;

import org.kymjs.aframe.ui.widget.KJListView;

/**
 * 带下拉刷新、上拉加载的列表控件（搜索结果页、专题页使用）
 */
public class KJListViewExt extends KJListView {

	public KJListViewExt(Context context) {
		super(context);
	}

	public KJListViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
