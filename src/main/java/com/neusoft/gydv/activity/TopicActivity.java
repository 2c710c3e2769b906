/*
 * Shows a topic news item: a header with the topic picture and description, above a paged news
 * list loaded through ServiceLogic. Every request sends mCurrentRecord as the start position.
 * Every reply appends its news, stores the next start position from the reply map, and enables
 * load-more only when a full page arrived. An empty mCurrentRecord marks the first page, the only
 * one that fills the header or shows the retry panel on failure. openNews sends any news item to
 * the screen for its content type.
 */
package com.neusoft.gydv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gydv.R;
import com.neusoft.gydv.adapter.CommonListAdapter;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.logic.NewsLogic;
import com.neusoft.gydv.logic.ServiceLogic;
import com.neusoft.gydv.utils.NetworkUtils;
import com.neusoft.gydv.view.KJListViewExt;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.KJFragmentActivity;
import org.kymjs.aframe.ui.fragment.BaseFragment;
import org.kymjs.aframe.ui.widget.KJListView;
import org.kymjs.aframe.ui.widget.KJListViewFooter;
import org.kymjs.aframe.ui.widget.KJListViewHeader;

/**
 * 专题页面：专题图片、简介和专题的新闻列表
 */
public class TopicActivity extends KJFragmentActivity implements ServiceLogic.ServiceLogicHandler {
	@BindView(id = R.id.btn_return, click = true)
	private ImageView mBtnReturn;
	@BindView(id = R.id.topic_title)
	private TextView mTitle;
	@BindView(id = R.id.loading_Layout)
	private RelativeLayout loadingLayout;
	@BindView(id = R.id.load_fail, click = true)
	private RelativeLayout loadFail;
	@BindView(id = R.id.news_listview)
	private KJListViewExt mNewsListView;

	private ImageView mTopicPic;
	private TextView mTopicDesc;

	private NewsEntity mNewsEntity;
	private ServiceLogic mServiceLogic;
	private NewsLogic mNewsLogic;
	private CommonListAdapter listAdapter;
	private List<NewsEntity> mNewsList = null;
	/**
	 * Start position of the next page. It stays empty until the first reply sets it, and every
	 * request sends its current value.
	 */
	private String mCurrentRecord = "";

	@Override
	protected void setContent() {
		setContentView(R.layout.topic_layout);
	}

	@Override
	protected void changeFragment(BaseFragment targetFragment) {
	}

	@Override
	protected void initData() {
		super.initData();
		mNewsEntity = (NewsEntity) getIntent().getSerializableExtra("ServiceEntity");
		mServiceLogic = new ServiceLogic(this);
		mServiceLogic.setmLogicHandler(this);
		mNewsLogic = new NewsLogic(this);

		mTitle.setText(mNewsEntity.getNewsTitle());

		// 列表头：专题图片和简介
		View header = LayoutInflater.from(this).inflate(R.layout.topic_header_layout, null);
		mTopicPic = (ImageView) header.findViewById(R.id.topic_pic);
		mTopicDesc = (TextView) header.findViewById(R.id.topic_desc);

		mNewsList = new ArrayList<NewsEntity>();
		listAdapter = new CommonListAdapter(aty, mNewsList);
		mNewsListView.setKJListViewListener(new NewsLoadDataListener());
		mNewsListView.setPullRefreshEnable(false);
		mNewsListView.setPullLoadEnable(true);
		// The header is added as a non-selectable row, which shifts every news row's list position
		// by one.
		mNewsListView.addHeaderView(header, null, false);
		mNewsListView.setOnItemClickListener(new DetailListItemClickListener());
		mNewsListView.setAdapter(listAdapter);

		// The first request goes out with an empty start position.
		mServiceLogic.getTopicList(mNewsEntity, mCurrentRecord, Constant.LOAD_RECORD_NUM);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 返回时刷新已读状态
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.btn_return:
			onBackPressed();
			break;
		case R.id.load_fail:
			loadingLayout.setVisibility(View.VISIBLE);
			loadFail.setVisibility(View.GONE);
			// The retry resends the current start position, which is still empty after a
			// first-page failure.
			mServiceLogic.getTopicList(mNewsEntity, mCurrentRecord, Constant.LOAD_RECORD_NUM);
			break;
		default:
			break;
		}
	}

	private class NewsLoadDataListener implements KJListView.KJListViewListener {
		@Override
		public void onRefresh() {
			// 不支持下拉刷新
		}

		@Override
		public void onLoadMore() {
			mServiceLogic.getTopicList(mNewsEntity, mCurrentRecord, Constant.LOAD_RECORD_NUM);
		}
	}

	/**
	 * 按内容类型打开新闻对应的页面（专题、图集、直播、普通新闻）
	 */
	public static void openNews(Activity aty, NewsEntity entity) {
		Intent intent;
		// Unknown content types fall through to the plain news detail screen. Every target
		// receives the entity under "ServiceEntity".
		switch (entity.getContentType()) {
		case Constant.CONTENT_TYPE_TOPIC:
			intent = new Intent(aty, TopicActivity.class);
			break;
		case Constant.CONTENT_TYPE_IMAGE:
			intent = new Intent(aty, ImagePagerActivity.class);
			break;
		case Constant.CONTENT_TYPE_LIVE:
			intent = new Intent(aty, LiveActivity.class);
			break;
		default:
			intent = new Intent(aty, NewsDetailActivity.class);
			break;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("ServiceEntity", entity);
		intent.putExtras(bundle);
		aty.startActivity(intent);
		// The slide animation applies to this switch because it is set right after startActivity.
		aty.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 点击进入详情，按内容类型打开对应的页面
	 */
	private class DetailListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps on the KJListView refresh header or load-more footer are ignored.
			if (view instanceof KJListViewHeader || view instanceof KJListViewFooter) {
				return;
			}
			// 位置0是刷新头，位置1是专题列表头
			if (mNewsList.size() > 0 && position - 2 < mNewsList.size()) {
				// Position 2 maps to news index 0 and position 5 to index 3. The size check stops
				// a position past the list from throwing.
				NewsEntity entity = mNewsList.get(position - 2);
				openNews(aty, entity);
				// The read record is saved only when a network is available. onResume later
				// redraws the list so the read state shows.
				if (NetworkUtils.isNetworkAvailable(aty)) {
					mNewsLogic.saveReadRecord(entity);
				}
			}
		}
	}

	@Override
	public <T> void onLoadDataFinish(ServiceLogic.ServiceLogicStatus status, Object data,
			int mCode, String mMsg, Map<String, Object> map) {
		switch (status) {
		case StatusLoadTopic:
			loadingLayout.setVisibility(View.GONE);
			loadFail.setVisibility(View.GONE);
			// 第一页带专题的图片和简介
			if (StringUtils.equals(mCurrentRecord, "")) {
				// The picture and description come from the reply map only with the first page.
				// Later pages leave the header as it is.
				String picUrl = (String) map.get(Constant.KEY_TOPIC_PIC_URL);
				if (StringUtils.isNotEmpty(picUrl)) {
					ImageLoader.getInstance().displayImage(picUrl, mTopicPic);
				}
				mTopicDesc.setText((String) map.get(Constant.KEY_TOPIC_DESC));
			}
			List<NewsEntity> newsList = (List<NewsEntity>) data;
			if (newsList != null) {
				mNewsList.addAll(newsList);
			}
			listAdapter.notifyDataSetChanged();
			// String.valueOf turns a missing key into "null", which is not empty. After that, no
			// later reply refills the header or shows the retry panel.
			mCurrentRecord = String.valueOf(map.get(Constant.KEY_STARTRECORD));
			// 不足一页时没有下一页
			mNewsListView.setPullLoadEnable(newsList != null
					&& newsList.size() >= Constant.LOAD_RECORD_NUM);
			// If N is LOAD_RECORD_NUM, a reply with fewer than N items, or a null list, turned
			// load-more off just above. stopLoadMore ends the footer's loading state in both
			// cases.
			mNewsListView.stopLoadMore();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadDataError(ServiceLogic.ServiceLogicStatus status, int mCode, String mMsg) {
		switch (status) {
		case StatusLoadTopic:
			// 还没有数据时显示重试，已有数据时只提示
			if (StringUtils.equals(mCurrentRecord, "")) {
				loadingLayout.setVisibility(View.GONE);
				loadFail.setVisibility(View.VISIBLE);
			}
			mNewsListView.stopLoadMore();
			// Failures after the first page keep the list and only show a toast, so pulling up
			// again retries from the same start position.
			Toast.makeText(aty, mMsg, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
