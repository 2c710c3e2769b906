/*
 * Shows a paged list of the items the user has stored, opens an item on tap, and cancels an item's
 * storage after a leftward swipe and a confirmation dialog. UserLogic performs both the list load
 * and the cancel request, and reports back through launchData and launchDataError tagged with
 * USER_LIKE_ACTION values. currentRecord carries the paging offset between replies. deletePosition
 * carries the data index of the last touched row to the confirm button, the cancel callback and
 * onActivityResult. A non-cancelable progress dialog covers the screen while a cancel request is
 * pending.
 */
package com.neusoft.gydv.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devspark.appmsg.AppMsg;
import com.loopj.android.http.RequestParams;
import com.neusoft.gydv.R;
import com.neusoft.gydv.adapter.UserLikeAdapter;
import com.neusoft.gydv.callback.IListLaunch;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.commons.ErrorInfo;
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
import org.kymjs.aframe.ui.widget.KJListViewFooter;
import org.kymjs.aframe.ui.widget.KJListViewHeader;

public class UserLikeActivity extends KJFragmentActivity implements
		IListLaunch {
	/** 当前类标识 */
	private String TAG = UserLikeActivity.class.getName();
	private UserLikeActivity self;
	@BindView(id = R.id.like_listview)
	private KJListView listview;

	@BindView(id = R.id.backBtn, click = true)
	private ImageView backBtn;

	/** 数据集合 */
	private List<NewsEntity> dataList;
	private UserLikeAdapter adapter;

	private UserLogic userLogic = null;

	private int currentRecord = 0;
	private GestureDetector mGesture;
	/**
	 * Data index (list position minus one) of the row under the last press; it is -1 until the
	 * first touch ends.
	 */
	private int deletePosition = -1;
	// 进度条
	private Dialog progressDialog = null;

	@Override
	protected void changeFragment(BaseFragment targetFragment) {
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.user_like_list);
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
		userLogic.setDelegate(self);
		progressDialog = new Dialog(self, R.style.LodingDialog);
		progressDialog.setContentView(R.layout.loading_dialog);
		// Because it is not cancelable, it stays up until stopProgressDialog runs from the cancel
		// branch of a callback.
		progressDialog.setCancelable(false);
		mGesture = new GestureDetector(UserLikeActivity.this,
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
		dataList = new ArrayList<NewsEntity>();
		adapter = new UserLikeAdapter(self, dataList);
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
					final int p1 = listview.pointToPosition((int) x, (int) y);
					final int p2 = listview.pointToPosition((int) ux, (int) uy);
					// This is recorded on every release before any check, so it names the row
					// where the most recent gesture started. The dialog, the cancel callback and
					// onActivityResult all read it later.
					deletePosition = p1 - 1;
					// Press and release must land on the same data row, with position 0 treated as
					// the header. A release more than 10 pixels left of the press is a cancel
					// swipe; any other release may be a tap.
					if (p1 == p2 && p1 > 0 && p2 > 0) {
						// 左滑取消收藏
						if (x - ux > 10) {
							if (dataList.size() > 0) {
								// 屏幕上按住的那一行
								View targetView = listview.getChildAt(p1 - listview.getFirstVisiblePosition());
								targetView.startAnimation(AnimationUtils
										.loadAnimation(aty, R.anim.left_out));
								new AlertDialog.Builder(
										UserLikeActivity.this.self)
										.setTitle("取消收藏")
										.setMessage("确定取消该条收藏？")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {// 添加确定按钮
													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														// The cancel request is built only on confirmation,
														// and the item id is looked up through
														// deletePosition at that moment.
														RequestParams params = new RequestParams();
														params.put(
																Constant.KEY_UDID,
																CommonUtil
																		.getMachineId(self));
														User user = UserLogic
																.getLoginUserInfo(aty);
														if (user != null) {
															params.put(
																	Constant.KEY_USERNAME,
																	user.getUserName());
															params.put(
																	Constant.KEY_PASSWORD,
																	user.getPassword());
														}
														params.put(
																"detailId",
																dataList.get(
																		deletePosition)
																		.getNewsId());
														// The blocking dialog is shown before the request,
														// and the CANCEL_STORE branch of either callback
														// dismisses it.
														startProgressDialog();
														userLogic
																.cancelUserStore(params);

													}

												})
										.setNegativeButton("取消", null).show();
							}
						} else {
							if (!(v instanceof KJListViewHeader)
									&& !(v instanceof KJListViewFooter)) {
								// Only a release within 10 pixels horizontally of the press opens
								// the item.
								if (p1 == p2 && Math.abs(x - ux) < 10
										&& dataList.size() > 0) {
									if (p1 - 1 < dataList.size()) {

										Intent intent;
										if (Constant.CONTENT_TYPE_IMAGE == dataList.get(p1 - 1)
												.getContentType()) {// 图集
											intent = new Intent(aty,
													ImagePagerActivity.class);
										} else if (Constant.CONTENT_TYPE_LIVE == dataList.get(p1 - 1)
												.getContentType()) {// 直播
											intent = new Intent(aty,
													LiveActivity.class);
										} else {
											intent = new Intent(aty,
													NewsDetailActivity.class);
										}
										// The stored NewsEntity itself is passed under
										// "ServiceEntity", and request code 0 lets
										// onActivityResult recognise the return from this screen.
										Bundle bundle = new Bundle();
										bundle.putSerializable(
												"ServiceEntity",
												dataList.get(p1 - 1));
										intent.putExtras(bundle);
										startActivityForResult(intent, 0);
										overridePendingTransition(
												R.anim.in_from_right,
												R.anim.out_to_left);
									}
								}
							}
						}
					}
				}
				return mGesture.onTouchEvent(event);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 from the opened item removes the row that was tapped to open it,
		// found through deletePosition.
		if (requestCode == 0 && resultCode == 1) {
			dataList.remove(deletePosition);
			adapter.notifyDataSetChanged();
		}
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
		// Forcing the offset to 0 makes launchData clear the old rows before it adds the first
		// page.
		currentRecord = 0;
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

		userLogic.getUserLikeList(params);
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

		// Same request as refrensh, but it continues from the offset the last successful load
		// returned.
		userLogic.getUserLikeList(params);
	}

	/**
	 * Always clears the list, but refreshes only when the tab becomes selected.
	 */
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
		// Load replies and cancel replies share this callback and are told apart by the action tag
		// passed as external.
		if (external == UserLogic.USER_LIKE_ACTION.LOADDATA) {
			if (result == null) {
				Log.w(TAG, "result is empty.");

			} else {
				if (currentRecord == 0) {
					dataList.clear();
				}
				List<NewsEntity> moreData = (List<NewsEntity>) result;
				dataList.addAll(moreData);
				adapter.notifyDataSetChanged();

				// The returned record value becomes the next loadMore offset; it is parsed from
				// its string form, so a non-numeric value throws NumberFormatException.
				currentRecord = Integer.parseInt(String.valueOf(record));

				// A page shorter than the requested length ends paging: with a page size of 10, 7
				// rows turn pull-up loading off and 10 rows keep it on.
				if (moreData.size() < Constant.LOAD_RECORD_NUM) {
					listview.setPullLoadEnable(false);
				} else {
					listview.setPullLoadEnable(true);
				}
			}
			listview.stopPullRefresh();
			listview.stopLoadMore();
		} else if (external == UserLogic.USER_LIKE_ACTION.CANCEL_STORE) {
			// Adding 1 turns the data index back into a list position before the first visible
			// position is subtracted. With deletePosition 4 and first visible 2, child 3 is
			// animated; the child is null when that row has scrolled out of view.
			stopProgressDialog();
			// 子视图下标需减去首个可见位置
			View targetView = listview.getChildAt(deletePosition + 1
					- listview.getFirstVisiblePosition());
			if (targetView != null) {
				targetView.setAnimation(AnimationUtils.loadAnimation(aty,
						R.anim.left_out));
			}
			// The row leaves the local list only after a success reply, so a failed cancel leaves
			// it in place.
			dataList.remove(deletePosition);
			adapter.notifyDataSetChanged();
			String msg = self.getResources().getString(R.string.store_cancel);
			showMsg(msg);
		}

	}

	@Override
	public void launchDataError(ErrorInfo error) {
		// The failed request is identified by the flag in the error's user info, compared by
		// reference against the action values. Only the matching indicator or dialog is stopped,
		// but the message is always shown.
		if (UserLogic.USER_LIKE_ACTION.LOADDATA == error.getUserInfo().get(
				Constant.KEY_FLAG)) {
			listview.stopPullRefresh();
			listview.stopLoadMore();
		} else if (UserLogic.USER_LIKE_ACTION.CANCEL_STORE == error
				.getUserInfo().get(Constant.KEY_FLAG)) {
			stopProgressDialog();
		}
		String msg;
		// Error code -1 shows the generic network-failure text; other codes show the server
		// message, or "null" when it is missing.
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

	/** 启动进度条 */
	private void startProgressDialog() {
		progressDialog.show();
	}

	/** 关闭进度条 */
	private void stopProgressDialog() {

		progressDialog.dismiss();
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Closes the screen on a rightward fling that moves further sideways than vertically
			// and passes the minimum distance and speed; returning true consumes the fling.
			if (e2.getX() - e1.getX() > Constant.XDISTANCE_MIN
					&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
							- e2.getY())
					&& Math.abs(velocityX) > Constant.XSPEED_MIN) {
				// 向右滑动...
				onBackPressed();
				return true;
			} else {
				return false;
			}
		}
	}

}
