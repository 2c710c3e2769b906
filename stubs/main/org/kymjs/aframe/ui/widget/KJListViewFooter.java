/*
 * 替身：代替 org.kymjs.aframe 框架库 KJListView 的加载更多脚，按本应用的调用写成（控件用代码生成，不用资源）。
 * normal() 显示“加载更多”，loading() 显示正在加载，hide() 收起。
 */
package org.kymjs.aframe.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KJListViewFooter extends LinearLayout {

	private final LinearLayout mContent;
	private final ProgressBar mProgress;
	private final TextView mHint;

	public KJListViewFooter(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int height = (int) (48 * context.getResources().getDisplayMetrics().density);

		mContent = new LinearLayout(context);
		mContent.setOrientation(HORIZONTAL);
		mContent.setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context);
		mContent.addView(mProgress, new LinearLayout.LayoutParams(height / 2, height / 2));
		mHint = new TextView(context);
		mContent.addView(mHint, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		normal();
	}

	/** 普通状态：点击或滑到底部加载更多 */
	public void normal() {
		show();
		mProgress.setVisibility(View.GONE);
		mHint.setText("查看更多");
	}

	/** 正在加载 */
	public void loading() {
		show();
		mProgress.setVisibility(View.VISIBLE);
		mHint.setText("正在加载...");
	}

	/** 收起（列表中仍占位，高度为0） */
	public void hide() {
		mContent.setVisibility(View.GONE);
	}

	private void show() {
		mContent.setVisibility(View.VISIBLE);
	}
}
