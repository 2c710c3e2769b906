/*
 * 替身：代替 org.kymjs.aframe 框架库 KJListView 的下拉刷新头，按本应用的调用写成（控件用代码生成，不用资源）。
 * 可见高度随下拉变化；状态：下拉刷新、松开刷新、正在刷新。
 */
package org.kymjs.aframe.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KJListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private final LinearLayout mContent;
	private final ProgressBar mProgress;
	private final TextView mHint;
	private final int mContentHeight;
	private int mState = -1;

	public KJListViewHeader(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mContentHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		mContent = new LinearLayout(context);
		mContent.setOrientation(HORIZONTAL);
		mContent.setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context);
		mContent.addView(mProgress, new LinearLayout.LayoutParams(mContentHeight / 2, mContentHeight / 2));
		mHint = new TextView(context);
		mContent.addView(mHint, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// 初始不可见：高度为0
		addView(mContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setState(STATE_NORMAL);
	}

	/** 刷新头完全展开时的高度 */
	public int getContentHeight() {
		return mContentHeight;
	}

	public int getVisibleHeight() {
		return mContent.getLayoutParams().height;
	}

	public void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mContent.setLayoutParams(lp);
	}

	public void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		mProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			mHint.setText("松开刷新数据");
		} else if (state == STATE_REFRESHING) {
			mHint.setText("正在刷新...");
		} else {
			mHint.setText("下拉刷新");
		}
	}
}
