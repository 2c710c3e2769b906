/*
 * One publish column's news list, with pull-to-refresh and load-more paging. newInstance puts the
 * column into the arguments; initWidget reads it back and asks PublishLogic for the first page,
 * and PublishLogic answers through onLoadDataFinish or onLoadDataError. mCurrentRecord is the
 * cursor shared by these steps: empty for the first page, then replaced by the start record the
 * server returns. Every refresh, load-more or retry sends its current value.
 */
package com.neusoft.gydv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.neusoft.gydv.R;
import com.neusoft.gydv.activity.TopicActivity;
import com.neusoft.gydv.adapter.CommonListAdapter;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.logic.NewsLogic;
import com.neusoft.gydv.logic.PublishLogic;
import com.neusoft.gydv.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.fragment.BaseFragment;
import org.kymjs.aframe.ui.widget.KJListView;
import org.kymjs.aframe.ui.widget.KJListViewFooter;
import org.kymjs.aframe.ui.widget.KJListViewHeader;

/**
 * 发布栏目的列表页
 */
public class PublishPagerFragment extends BaseFragment implements PublishLogic.PublishLogicHandler {

	private Activity aty;
	@BindView(id = R.id.news_listview)
	private KJListView mNewsListView;
	@BindView(id = R.id.loading_Layout)
	private RelativeLayout loadingLayout;
	@BindView(id = R.id.load_fail, click = true)
	private RelativeLayout loadFail;
	private ColumnEntity mCurrentColumn;
	/** 下一页的起始记录号，空串为第一页 */
	private String mCurrentRecord = "";
	private List<NewsEntity> mNewsList = null;
	private CommonListAdapter listAdapter;
	private PublishLogic mLogic;
	private NewsLogic mNewsLogic;

	/**
	 * 创建带栏目参数的Fragment实例
	 * @param column 栏目
	 * @return PublishPagerFragment
	 */
	public static PublishPagerFragment newInstance(ColumnEntity column) {
		PublishPagerFragment f = new PublishPagerFragment();
		Bundle args = new Bundle();
		// The column travels in the arguments Bundle, so ColumnEntity has to be Serializable, and
		// a recreated fragment reads the same column back.
		args.putSerializable("column", column);
		f.setArguments(args);
		return f;
	}

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return inflater.inflate(R.layout.news_page_layout, null);
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		aty = getActivity();
		mLogic = new PublishLogic(aty);
		mLogic.setLogicHandler(this);
		mNewsLogic = new NewsLogic(aty);
		mNewsList = new ArrayList<NewsEntity>();
		listAdapter = new CommonListAdapter(aty, mNewsList);
		mNewsListView.setKJListViewListener(new KJListView.KJListViewListener() {
			@Override
			public void onRefresh() {
				// Resetting the cursor makes the finish handler clear the list before adding the
				// new first page.
				mCurrentRecord = "";
				mLogic.getPublishList(mCurrentColumn, mCurrentRecord, Constant.LOAD_RECORD_NUM);
			}

			@Override
			public void onLoadMore() {
				mLogic.getPublishList(mCurrentColumn, mCurrentRecord, Constant.LOAD_RECORD_NUM);
			}
		});
		mNewsListView.setPullRefreshEnable(true);
		mNewsListView.setPullLoadEnable(true);
		mNewsListView.setOnItemClickListener(new DetailListItemClickListener());
		mNewsListView.setAdapter(listAdapter);
		// The column is read before the first request, which needs it. The listeners above read
		// mCurrentColumn only when they fire, so their place before this line does no harm.
		mCurrentColumn = (ColumnEntity) getArguments().getSerializable("column");
		mLogic.getPublishList(mCurrentColumn, mCurrentRecord, Constant.LOAD_RECORD_NUM);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.load_fail) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadFail.setVisibility(View.GONE);
			// Retries from the current cursor, so a failed first page is requested again from the
			// start.
			mLogic.getPublishList(mCurrentColumn, mCurrentRecord, Constant.LOAD_RECORD_NUM);
		}
	}

	@Override
	public <T> void onLoadDataFinish(PublishLogic.PublishLogicStatus status, List<T> dataList, int mCode,
			String mMsg, String serverRecord) {
		loadingLayout.setVisibility(View.GONE);
		List<NewsEntity> newsList = (List<NewsEntity>) dataList;
		// A null or empty page leaves both the list and the cursor as they were.
		if (newsList != null && newsList.size() > 0) {
			// 第一页（含下拉刷新）替换原有的行
			if (StringUtils.equals(mCurrentRecord, "")) {
				mNewsList.clear();
			}
			mNewsList.addAll(newsList);
			listAdapter.notifyDataSetChanged();
			// The cursor advances only after rows have arrived, so the next load-more asks for the
			// page that follows them.
			mCurrentRecord = serverRecord;
		}
		mNewsListView.stopPullRefresh();
		mNewsListView.stopLoadMore();
		// 不足一页即最后一页
		mNewsListView.setPullLoadEnable(newsList != null && newsList.size() >= Constant.LOAD_RECORD_NUM);
		// A nonzero code shows the server message even when rows were added.
		if (mCode != 0) {
			Toast.makeText(aty, mMsg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoadDataError(PublishLogic.PublishLogicStatus status, int mCode, String mMsg) {
		loadingLayout.setVisibility(View.GONE);
		// 第一页失败才显示重新加载
		if (StringUtils.equals(mCurrentRecord, "")) {
			loadFail.setVisibility(View.VISIBLE);
		}
		mNewsListView.stopPullRefresh();
		mNewsListView.stopLoadMore();
		// Later pages get only the toast, and the rows already loaded stay visible.
		Toast.makeText(aty, mMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 列表项点击：按内容类型进入详情
	 */
	private class DetailListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (view instanceof KJListViewHeader || view instanceof KJListViewFooter) {
				return;
			}
			// 位置0是下拉刷新头
			if (position - 1 < mNewsList.size()) {
				NewsEntity entity = mNewsList.get(position - 1);
				TopicActivity.openNews(aty, entity);
				if (NetworkUtils.isNetworkAvailable(aty)) {
					mNewsLogic.saveReadRecord(entity);
				}
			}
		}
	}
}
