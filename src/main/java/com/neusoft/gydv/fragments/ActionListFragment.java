/*
 * Shows a pull-to-refresh, paged list of actions fetched through ActionLogic, which calls back
 * into this fragment with each result or error. mCurrentRecord is the paging cursor shared by
 * every request path: an empty string means the first page, which clears the list when data
 * arrives, and after each non-empty page it takes the server's record. Load-more stays enabled
 * only while a full page comes back. A broadcast receiver registered in initWidget and removed in
 * onDestroyView opens enrollment after a login that carries an action id.
 */
package com.neusoft.gydv.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gydv.R;
import com.neusoft.gydv.activity.ActionDetailActivity;
import com.neusoft.gydv.activity.EnrollActivity;
import com.neusoft.gydv.adapter.ActionListAdapter;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.entity.ActionEntity;
import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.logic.ActionLogic;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.kymjs.aframe.ui.ActivityUtils;
import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.fragment.BaseFragment;
import org.kymjs.aframe.ui.widget.KJListView;

public class ActionListFragment extends BaseFragment implements
		ActionLogic.ActionLogicHandler {
	private static String TAG = ActionListFragment.class.getName();

	private Activity aty;
	private ActionLogic mLogic;
	/**
	 * Empty string marks "first page"; onLoadDataFinish and onLoadDataError both branch on it.
	 */
	private String mCurrentRecord = "";
	/**
	 * The adapter is built on this same list object, so changes to it show after
	 * notifyDataSetChanged; it must be mutated in place, never replaced.
	 */
	private List<ActionEntity> mActionList = null;
	private ActionListAdapter actionListAdapter;
	@BindView(id = R.id.news_listview)
	private KJListView mActionListView;
	@BindView(id = R.id.fail_textView)
	private TextView fail_textView;
	@BindView(id = R.id.loading_Layout)
	private RelativeLayout loadingLayout;
	// 失败页面
	@BindView(id = R.id.load_fail, click = true)
	private RelativeLayout loadFail;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.action_page_layout, null);
		return view;
	}

	/**
	 * 静态方法获得fragment实例
	 * 
	 * @return
	 */
	public static ActionListFragment newInstance(ColumnEntity column) {
		ActionListFragment fragment = new ActionListFragment();
		return fragment;
	}

	/**
	 * Sets the logic handler before the first getActionList call, so the result has somewhere to
	 * go; the adapter is attached before data can arrive.
	 */
	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		aty = getActivity();
		mLogic = new ActionLogic(aty);
		mLogic.setLogicHandler(this);
		mActionList = new ArrayList<ActionEntity>();
		actionListAdapter = new ActionListAdapter(aty, mActionList);
		mActionListView.setKJListViewListener(new NewsLoadDataListener());
		mActionListView.setPullRefreshEnable(true);
		mActionListView.setPullLoadEnable(true);
		// ListView的item点击监听
		mActionListView
				.setOnItemClickListener(new DetailListItemClickListener());

		mActionListView.setAdapter(actionListAdapter);
		mLogic.getActionList(mCurrentRecord, Constant.LOAD_RECORD_NUM);
		// Registered here and unregistered in onDestroyView; the two must stay paired, or
		// unregistering would fail or the receiver would outlive the view.
		aty.registerReceiver(mLoginReceiver, new IntentFilter(Constant.ACTION_LOGIN_SUCCESS));
	}

	@Override
	public void onDestroyView() {
		aty.unregisterReceiver(mLoginReceiver);
		super.onDestroyView();
	}

	/** 未登录时点报名先去登录，登录成功的广播带回活动id，再打开该活动的报名 */
	private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only login broadcasts carrying "newsid" lead anywhere; all extras are forwarded
			// unchanged to EnrollActivity.
			if (intent.hasExtra("newsid")) {
				ActivityUtils.skipActivity(aty, EnrollActivity.class, intent.getExtras());
			}
		}
	};

	/**
	 * Redraws rows on return, so changes to list items made while away show up.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (actionListAdapter != null) {
			actionListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		// Retry: shows the loading view again and repeats the request with the current cursor, so
		// a failed first page is asked for again from the start.
		case R.id.load_fail:
			loadingLayout.setVisibility(View.VISIBLE);
			loadFail.setVisibility(View.GONE);
			mLogic.getActionList(mCurrentRecord, Constant.LOAD_RECORD_NUM);
			break;

		default:
			break;
		}
	}

	/**
	 * Handles only GET_ACTION_LIST; the unchecked cast assumes ActionLogic sends ActionEntity
	 * items for that status.
	 */
	@Override
	public <T> void onLoadDataFinish(ActionLogic.ActionLogicStatus status, List<T> dataList,
			int mCode, String mMsg, String serverRecord) {
		switch (status) {
		case GET_ACTION_LIST: {
			if (loadingLayout.getVisibility() != View.GONE) {
				loadingLayout.setVisibility(View.GONE);
				loadFail.setVisibility(View.GONE);
			}
			List<ActionEntity> actionList = (List<ActionEntity>) dataList;

			if (actionList != null && actionList.size() > 0) {
				// Clears only when the cursor is empty, so a refresh replaces the list while
				// load-more appends; the cursor moves to serverRecord only after data was added.
				if (StringUtils.equals(mCurrentRecord, "")) {
					mActionList.clear();
				}
				mActionList.addAll(actionList);
				actionListAdapter.notifyDataSetChanged();
				mCurrentRecord = serverRecord;
			} else {
				// An empty result on the first page shows the failure view; an empty later page
				// just leaves the list as it is.
				if (StringUtils.equals(mCurrentRecord, "")) {
					loadFail.setVisibility(View.VISIBLE);
				}
			}
			mActionListView.stopPullRefresh();
			mActionListView.stopLoadMore();
			// A short page means no more data: if LOAD_RECORD_NUM were 10 and 7 items came back, 7
			// < 10 disables load-more, while 10 items keep it on.
			if (actionList == null || actionList.size() < Constant.LOAD_RECORD_NUM) {
				mActionListView.setPullLoadEnable(false);
			} else {
				mActionListView.setPullLoadEnable(true);
			}
			// A nonzero code shows the message even when data was loaded.
			if (mCode != 0) {
				Toast.makeText(aty, mMsg, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * With pages already shown, the list stays visible and only a toast appears; with none, the
	 * failure view replaces the loading view.
	 */
	@Override
	public void onLoadDataError(ActionLogic.ActionLogicStatus status, int mCode, String mMsg) {
		switch (status) {
		case GET_ACTION_LIST: {
			if (!StringUtils.equals(mCurrentRecord, "")) {
				loadingLayout.setVisibility(View.GONE);
				loadFail.setVisibility(View.GONE);
			} else {
				loadingLayout.setVisibility(View.GONE);
				loadFail.setVisibility(View.VISIBLE);
			}
			mActionListView.stopPullRefresh();
			mActionListView.stopLoadMore();
			Toast.makeText(aty, mMsg, Toast.LENGTH_SHORT).show();
			break;
		}
		default:
			break;
		}
	}

	private class NewsLoadDataListener implements KJListView.KJListViewListener {
		@Override
		public void onRefresh() {
			Log.e(TAG, "onRefresh");
			// Resetting the cursor first makes the coming result clear the old list in
			// onLoadDataFinish.
			mCurrentRecord = "";
			mLogic.getActionList(mCurrentRecord, Constant.LOAD_RECORD_NUM);
		}

		@Override
		public void onLoadMore() {
			Log.e(TAG, "onLoadMore");
			// Sends the current cursor unchanged, so the server continues after the last page
			// received.
			mLogic.getActionList(mCurrentRecord, Constant.LOAD_RECORD_NUM);
		}
	}

	private class DetailListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(aty, ActionDetailActivity.class);
			Bundle bundle = new Bundle();
			// 列表带有下拉头，位置需减一
			bundle.putSerializable("ServiceEntity",
					mActionList.get(position - 1));
			intent.putExtras(bundle);
			startActivity(intent);
			aty.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

}
