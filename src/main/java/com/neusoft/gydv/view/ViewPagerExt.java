/*
 * A ViewPager subclass that adds only the two constructors, so it can be created from code or
 * inflated from a layout.
 */
package com.neusoft.gydv.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 头条焦点图使用的ViewPager
 */
public class ViewPagerExt extends ViewPager {

	public ViewPagerExt(Context context) {
		super(context);
	}

	public ViewPagerExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
