/*
 * Shows a pull-to-refresh, paged list of the user's comments and opens the commented item when a
 * row is tapped. UserLogic runs each load and reports back through launchData or launchDataError,
 * because this activity is its IListLaunch delegate. currentRecord carries the paging offset from
 * each reply to the next loadMore. initWidget must run before initData, since the list listeners
 * use self, userLogic and mGesture. A touch listener turns short taps into navigation, and
 * GestureListener closes the screen on a rightward fling.
 */
package com.neusoft.gydv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devspark.appmsg.AppMsg;
import com.loopj.android.http.RequestParams;
import com.neusoft.gydv.R;
import com.neusoft.gydv.adapter.UserCommentAdapter;
import com.neusoft.gydv.callback.IListLaunch;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.commons.ErrorInfo;
import com.neusoft.gydv.entity.Comment;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.entity.User;
import com.neusoft.gydv.logic.UserLogic;
import com.neusoft.gydv.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.KJFragmentActivity;
import org.kymjs.aframe.ui.fragment.BaseFragment;
import org.kymjs.aframe.ui.widget.KJListView;

public class UserCommentActivity extends KJFragmentActivity implements
		IListLaunch {
	/** 当前类标识 */
	private String TAG = UserCommentActivity.class.getName();
	private UserCommentActivity self;
	@BindView(id = R.id.comment_listview)
	private KJListView listview;

	@BindView(id = R.id.backBtn, click = true)
	private ImageView backBtn;

	/** 数据集合 */
	private List<Comment> dataList;
	private UserCommentAdapter adapter;

	private UserLogic userLogic = null;

	/**
	 * Offset of the next page to request; refrensh resets it to 0 and each successful load
	 * replaces it with the returned record value.
	 */
	private int currentRecord = 0;
	private GestureDetector mGesture;

	@Override
	protected void changeFragment(BaseFragment targetFragment) {
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.user_comment_list);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.kymjs.aframe.ui.activity.KJFragmentActivity#initWidget()
	 */
	@Override
	protected void initWidget() {
		super.initWidget();
		self = this;
		userLogic = new UserLogic();
		// Registers this activity so that UserLogic results arrive in launchData and
		// launchDataError.
		userLogic.setDelegate(self);
		mGesture = new GestureDetector(UserCommentActivity.this,
				new GestureListener());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.kymjs.aframe.ui.activity.KJFragmentActivity#initData()
	 */
	@Override
	protected void initData() {
		super.initData();
		listview.setPullLoadEnable(true);
		listview.setKJListViewListener(new KJListView.KJListViewListener() {

			@Override
			public void onRefresh() {
				self.refrensh();
			}

			@Override
			public void onLoadMore() {
				self.loadMore();
			}
		});
		// 添加数据集合初始化一定要在setAdapter之前
		dataList = new ArrayList<Comment>();
		// The adapter is given this same list instance, so later clear and addAll calls show up
		// after notifyDataSetChanged without a new adapter.
		adapter = new UserCommentAdapter(self, dataList);
		listview.setAdapter(adapter);
		startLoad();
		listview.setOnTouchListener(new View.OnTouchListener() {
			float x;
			float y;
			float ux;
			float uy;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = event.getX();
					y = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					ux = event.getX();
					uy = event.getY();
					// The press and release points are both mapped to list positions, and only a
					// release over the same row counts as a tap.
					final int p1 = listview.pointToPosition((int) x, (int) y);
					final int p2 = listview.pointToPosition((int) ux, (int) uy);
					// Position 0 is treated as the list header, so a row at position p maps to
					// dataList index p - 1; a tap on position 3 opens dataList.get(2).
					if (p1 == p2 && p1 > 0 && p2 > 0) {
						// Only horizontal drift is checked: a release less than 10 pixels left or
						// right of the press is a tap, whatever the vertical movement.
						if (Math.abs(x - ux) < 10 && dataList.size() > 0) {
							if (p1 - 1 < dataList.size()) {
								Intent intent;
								if (Constant.CONTENT_TYPE_IMAGE == dataList.get(p1 - 1).getContentType()) {// 图集
									intent = new Intent(aty,
											ImagePagerActivity.class);
								} else if (Constant.CONTENT_TYPE_LIVE == dataList.get(p1 - 1)
										.getContentType()) {// 直播
									intent = new Intent(aty, LiveActivity.class);
								} else {
									intent = new Intent(aty,
											NewsDetailActivity.class);
								}

								Bundle bundle = new Bundle();
								Comment comment = dataList.get(p1 - 1);
								if (comment != null) {
									// A fresh NewsEntity is built from the comment's fields
									// because the target screens read a NewsEntity under
									// "ServiceEntity"; the detail type is passed as a string and
									// commenting is always enabled.
									NewsEntity paramsEntity = new NewsEntity();
									paramsEntity.setNewsUrl(comment
											.getNewsUrl());
									paramsEntity.setColumnId(comment
											.getColumnId());
									paramsEntity.setNewsId(comment
											.getDetailId());
									paramsEntity.setNewsTitle(comment
											.getDetailTitle());
									paramsEntity.setNewsType(String
											.valueOf(comment.getDetailType()));

									paramsEntity
											.setCanComment(Constant.TYPE_CAN_COMMENT);
									paramsEntity.setContentType(comment
											.getContentType());
									paramsEntity.setNewsPicUrl(comment
											.getPicUrl());
									paramsEntity
											.setZanNum(comment.getZanNum());
									bundle.putSerializable("ServiceEntity",
											paramsEntity);
									intent.putExtras(bundle);
									startActivity(intent);
									overridePendingTransition(
											R.anim.in_from_right,
											R.anim.out_to_left);
								}
							}
						}
					}
				}
				// Every event also goes to the gesture detector, and its answer is returned, so a
				// recognised fling consumes the event.
				return mGesture.onTouchEvent(event);
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.backBtn:
			Log.d(getLocalClassName(), "backBtn click");
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 启动加载新闻列表
	 */
	private void startLoad() {
		dataList.clear();
		adapter.notifyDataSetChanged();
		listview.startPullRefresh();
	}

	/**
	 * 下拉刷新
	 */
	private void refrensh() {
		// Restarting from record 0 also makes launchData clear the old rows before it adds the new
		// page.
		currentRecord = 0;
		RequestParams params = new RequestParams();
		params.put(Constant.KEY_UDID, CommonUtil.getMachineId(self));
		User user = UserLogic.getLoginUserInfo(aty);
		if (user != null) {
			params.put(Constant.KEY_USERNAME, user.getUserName());
			params.put(Constant.KEY_PASSWORD, user.getPassword());
		}
		// Login name and password are added only when a stored user exists.
		params.put(Constant.KEY_STARTRECORD, currentRecord);
		params.put(Constant.KEY_LEN, Constant.LOAD_RECORD_NUM);
		params.put(Constant.KEY_TYEP, Constant.TYPE_NEWS);
		params.put(Constant.KEY_SITEID, Constant.TYPE_DATAVIEW);

		userLogic.getUserCommentList(params);
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		RequestParams params = new RequestParams();
		params.put(Constant.KEY_UDID, CommonUtil.getMachineId(self));
		User user = UserLogic.getLoginUserInfo(aty);
		if (user != null) {
			params.put(Constant.KEY_USERNAME, user.getUserName());
			params.put(Constant.KEY_PASSWORD, user.getPassword());
		}
		params.put(Constant.KEY_STARTRECORD, currentRecord);
		params.put(Constant.KEY_LEN, Constant.LOAD_RECORD_NUM);
		params.put(Constant.KEY_TYEP, Constant.TYPE_NEWS);
		params.put(Constant.KEY_SITEID, Constant.TYPE_DATAVIEW);

		userLogic.getUserCommentList(params);
	}

	private void setTabSelectStatus(FrameLayout tabView, boolean isSelect) {
		// 设置TAB是否被选中
		tabView.setSelected(isSelect);
		// 清除新闻列表集合
		dataList.clear();

		adapter.notifyDataSetChanged();

		if (isSelect) {
			listview.startPullRefresh();
		}
	}

	@Override
	public void launchData(Object result, Object external, Object record) {
		// Only comment-list replies are handled; a null result is just logged, and the refresh and
		// load-more indicators still stop.
		if (external == UserLogic.USER_COMMENT_ACTION.LOADDATA) {
			if (result == null) {
				Log.w(TAG, "result is empty.");

			} else {
				if (currentRecord == 0) {
					dataList.clear();
				}
				List<Comment> moreData = (List<Comment>) result;
				dataList.addAll(moreData);
				adapter.notifyDataSetChanged();

				// The record value becomes the next loadMore offset; it is parsed from its string
				// form, so a non-numeric value throws NumberFormatException.
				currentRecord = Integer.parseInt(String.valueOf(record));

				// A short page ends paging: with a page size of 10, a reply of 7 rows turns
				// pull-up loading off, while 10 rows keep it on.
				if (moreData.size() < Constant.LOAD_RECORD_NUM) {
					listview.setPullLoadEnable(false);
				} else {
					listview.setPullLoadEnable(true);
				}
			}
			listview.stopPullRefresh();
			listview.stopLoadMore();
		}

	}

	@Override
	public void launchDataError(ErrorInfo error) {
		listview.stopPullRefresh();
		listview.stopLoadMore();
		String msg;
		// Error code -1 shows the generic network-failure text; any other code shows the server
		// message, or "null" when there is none.
		if (error.getErrorCode() == -1) {
			msg = self.getResources().getString(R.string.common_msg_network_fail);
		} else {
			msg = String.valueOf(error.getErrorMsg());
		}
		showMsg(msg);

	}

	private void showMsg(String msg) {
		Log.w(TAG, msg);
		CommonUtil.showAppMsg(self, msg, AppMsg.STYLE_ALERT);
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// On a fling from (100, 200) to (400, 250), the rightward move of 300 beats the
			// vertical 50; if distance and speed also pass their minimums, the screen closes.
			if (e2.getX() - e1.getX() > Constant.XDISTANCE_MIN
					&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
							- e2.getY())
					&& Math.abs(velocityX) > Constant.XSPEED_MIN) {
				onBackPressed();
				return true;
			} else {
				return false;
			}
		}
	}

}
