/*
 * 替身：代替 org.kymjs.aframe 框架库的下拉刷新、上拉加载列表，按本应用的调用写成。
 * 位置0是刷新头 KJListViewHeader（始终在列表中，关闭下拉刷新时不展开），最后是加载脚 KJListViewFooter。
 * 在列表顶部下拉超过刷新头高度再松手，或调用 startPullRefresh()，触发 onRefresh()；
 * 点击加载脚，或滚动停在列表末尾，触发 onLoadMore()。
 */
package org.kymjs.aframe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

public class KJListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新、加载更多的监听 */
	public interface KJListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 下拉距离与刷新头展开高度之比 */
	private static final float PULL_RATIO = 1.8f;

	private KJListViewHeader mHeader;
	private KJListViewFooter mFooter;
	private KJListViewListener mListener;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private boolean mUserScrolled = false;
	private float mLastY = -1;
	/** 按下时的位置；下拉超过 touch slop 后手势归下拉，置为 NaN */
	private float mDownY = Float.NaN;

	public KJListView(Context context) {
		super(context);
		init(context);
	}

	public KJListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public KJListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		super.setOnScrollListener(this);
		mHeader = new KJListViewHeader(context);
		addHeaderView(mHeader);
		mFooter = new KJListViewFooter(context);
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooter.hide();
		addFooterView(mFooter);
	}

	public void setKJListViewListener(KJListViewListener listener) {
		mListener = listener;
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable && !mRefreshing) {
			mHeader.setVisibleHeight(0);
		}
	}

	/** 是否允许加载更多：不允许时收起加载脚 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			if (!mLoading) {
				mFooter.normal();
			}
		} else {
			mLoading = false;
			mFooter.hide();
		}
	}

	/** 展开刷新头并开始刷新 */
	public void startPullRefresh() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeader.setState(KJListViewHeader.STATE_REFRESHING);
		mHeader.setVisibleHeight(mHeader.getContentHeight());
		setSelection(0);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	/** 刷新结束，收起刷新头 */
	public void stopPullRefresh() {
		mRefreshing = false;
		mHeader.setState(KJListViewHeader.STATE_NORMAL);
		mHeader.setVisibleHeight(0);
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			if (mEnablePullLoad) {
				mFooter.normal();
			}
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mLoading || mRefreshing) {
			return;
		}
		mLoading = true;
		mFooter.loading();
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (mHeader.getVisibleHeight() > 0 || deltaY > 0)) {
				int height = mHeader.getVisibleHeight() + (int) (deltaY / PULL_RATIO);
				mHeader.setVisibleHeight(height);
				mHeader.setState(height > mHeader.getContentHeight()
						? KJListViewHeader.STATE_READY : KJListViewHeader.STATE_NORMAL);
				setSelection(0);
				if (ev.getRawY() - mDownY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					// 列表只收到一次取消，松手时不再把这次下拉当作点击按下的那一项
					mDownY = Float.NaN;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0) {
				if (mHeader.getVisibleHeight() > mHeader.getContentHeight()) {
					startPullRefresh();
				} else {
					mHeader.setVisibleHeight(0);
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE) {
			mUserScrolled = true;
		} else if (mUserScrolled) {
			mUserScrolled = false;
			// 滚动停在列表末尾时加载更多
			if (getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
