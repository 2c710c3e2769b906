/*
 * 替身：代替 org.kymjs.aframe 框架库的横向列表，按本应用的调用写成。
 * 把 ListAdapter 的各项从左到右排开（不回收），可横向拖动、scrollTo(int) 滚到给定位置，
 * 点按一项交给 setOnItemClickListener 设置的监听。
 */
package org.kymjs.aframe.ui.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** 上次布局生成的各项视图，下次布局时按位置复用 */
	private final List<View> mItemViews = new ArrayList<View>();
	/** 全部项的总宽度 */
	private int mContentWidth = 0;
	/** 要滚到的横向位置 */
	private int mTargetX = 0;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mItemViews.clear();
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollTo(getScrollX() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mItemViews.clear();
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mTargetX = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** 滚到第 position 项的左边 */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			scrollTo(getChildAt(position).getLeft());
		}
	}

	/** 横向滚到 x（限定在内容范围内） */
	public void scrollTo(int x) {
		mTargetX = x;
		applyScroll();
	}

	private void applyScroll() {
		int max = Math.max(0, mContentWidth - getWidth());
		mTargetX = Math.max(0, Math.min(mTargetX, max));
		super.scrollTo(mTargetX, 0);
	}

	private View obtainView(int position) {
		View convertView = position < mItemViews.size() ? mItemViews.get(position) : null;
		View child = mAdapter.getView(position, convertView, this);
		if (child.getLayoutParams() == null) {
			child.setLayoutParams(generateDefaultLayoutParams());
		}
		if (position < mItemViews.size()) {
			mItemViews.set(position, child);
		} else {
			mItemViews.add(child);
		}
		return child;
	}

	private void measureItem(View child, int parentHeightSpec) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = getChildMeasureSpec(parentHeightSpec, getPaddingTop() + getPaddingBottom(), lp.height);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// 高度不定时取各项的最大高度
			int max = 0;
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View child = obtainView(i);
				measureItem(child, heightMeasureSpec);
				max = Math.max(max, child.getMeasuredHeight());
			}
			max += getPaddingTop() + getPaddingBottom();
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(max, height) : max;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		while (mItemViews.size() > count) {
			mItemViews.remove(mItemViews.size() - 1);
		}
		int heightSpec = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY);
		int x = getPaddingLeft();
		for (int i = 0; i < count; i++) {
			View child = obtainView(i);
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			measureItem(child, heightSpec);
			int childTop = getPaddingTop();
			child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mContentWidth = x + getPaddingRight();
		applyScroll();
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 横向拖动与点按都由本控件处理
		mGesture.onTouchEvent(ev);
		return true;
	}
}
