/*
 * Runs a news search screen. A typed keyword is sent to NewsLogic, which answers through
 * onLoadDataFinish or onLoadDataError. A new search resets the paging cursor mCurrentRecord and
 * clears mNewsList, the list the adapter shows. Each reply appends rows, stores the server's
 * cursor for the next load-more request, and turns load-more on only when a full page arrived.
 * Tapping a row opens a detail screen picked by content type, and a rightward fling anywhere on
 * screen acts as Back.
 */
package com.neusoft.gydv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gydv.R;
import com.neusoft.gydv.adapter.CommonListAdapter;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.logic.NewsLogic;
import com.neusoft.gydv.utils.CommonUtil;
import com.neusoft.gydv.utils.NetworkUtils;
import com.neusoft.gydv.view.KJListViewExt;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.KJFragmentActivity;
import org.kymjs.aframe.ui.fragment.BaseFragment;
import org.kymjs.aframe.ui.widget.KJListView;
import org.kymjs.aframe.ui.widget.KJListViewFooter;
import org.kymjs.aframe.ui.widget.KJListViewHeader;

/**
 * 
 * 搜索界面
 *
 */
public class SearchActivity extends KJFragmentActivity implements NewsLogic.NewsLogicHandler {
	@BindView(id = R.id.loading_Layout)
	private RelativeLayout loadingLayout;
	@BindView(id = R.id.load_fail, click = true)
	private RelativeLayout loadFail;
	@BindView(id = R.id.fail_textView)
	private TextView fail_textView;
	@BindView(id = R.id.btn_return, click = true)
	private ImageView btnReturn;
	@BindView(id = R.id.search_keyword)
	private EditText keywordText;
	@BindView(id = R.id.news_listview)
	private KJListViewExt mNewsListView;
	@BindView(click = true, id = R.id.searchBtn)
	private TextView searchBtn;
	
	private CommonListAdapter listAdapter;
	
	/**
	 * Paging cursor passed to NewsLogic. It is empty after a new search and is replaced by
	 * serverRecord after every reply. The failure handlers also check whether it is empty to
	 * decide between the full failure panel and a toast.
	 */
	private String mCurrentRecord = "";
	private NewsLogic mLogic;
	private GestureDetector mGesture;
	
	/**
	 * Shared with the adapter and changed in place, so notifyDataSetChanged is enough to redraw.
	 */
	private List<NewsEntity> mNewsList = null;
	/**
	 * Kept so that onLoadMore asks for the next page of the same term, even if the text box has
	 * been edited since.
	 */
	private String keyword;
	
	@Override
	protected void setContent() {
		// 设置布局
		setContentView(R.layout.search_main_layout);
	}
	
	@Override
	protected void initData() {
		super.initData();
		// Fed every touch from dispatchTouchEvent, so flings are seen even over the list.
		mGesture = new GestureDetector(this, new GestureListener());
		// 新闻逻辑对象的初始化
		mLogic = new NewsLogic(aty);
		// Registers this activity as the receiver of search results and errors.
		mLogic.setmLogicHandler(this);
		fail_textView.setText("");
		loadingLayout.setVisibility(View.GONE);
		
		// 创建适配器
		mNewsList = new ArrayList<NewsEntity>();
		listAdapter = new CommonListAdapter(aty, mNewsList);
		mNewsListView.setKJListViewListener(new NewsLoadDataListener());
		
		// Pull-to-refresh is off, and onRefresh only logs.
		mNewsListView.setPullRefreshEnable(false);
		// Load-more stays off until a search has brought a full page.
		mNewsListView.setPullLoadEnable(false);
		mNewsListView.setOnItemClickListener(new DetailListItemClickListener());
		mNewsListView.setAdapter(listAdapter);
		
	}
	
	@Override
	protected void changeFragment(BaseFragment targetFragment) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.btn_return:
			onBackPressed();
			break;
		case R.id.searchBtn:
			keyword = String.valueOf(keywordText.getText());
			// Only an empty string is rejected; a whitespace-only keyword is still searched.
			if (StringUtils.isNotEmpty(keyword)) {
				// Cursor and rows are reset before the request, so results start from the first
				// page and old rows disappear at once.
				mCurrentRecord = "";
				mNewsList.clear();
				listAdapter.notifyDataSetChanged();
				mLogic.getSearchNewsList(keyword, mCurrentRecord,
						Constant.LOAD_RECORD_NUM);
				loadingLayout.setVisibility(View.VISIBLE);
				loadFail.setVisibility(View.GONE);
			} else {
				Toast.makeText(aty,
						getResources().getString(R.string.search_warn),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * 内部控件点击事件
	 * 
	 */
	private class DetailListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			// 点击列表的头部、底部或搜索结果为空时，不做处理。
			if (!(view instanceof KJListViewHeader) && !(view instanceof KJListViewFooter)) {
				// Position 0 is the list header, so row position 1 maps to mNewsList index 0.
				if (mNewsList.size() > 0 && (position - 1) < mNewsList.size()) {
					NewsEntity nsEntity = mNewsList.get(position - 1);// 获取点击实体对象
					Intent nIntent;
					// 判断新闻详情类型，并跳转到对应的详情页面
					int detailType = nsEntity.getContentType();
					// Any content type other than image, topic or live falls through to the plain
					// news detail screen.
					switch (detailType) {
					case Constant.CONTENT_TYPE_IMAGE:// 图片
						// 调图片详情
						nIntent = new Intent(aty, ImagePagerActivity.class);
						break;
					case Constant.CONTENT_TYPE_TOPIC:// 专题
						nIntent = new Intent(aty, TopicActivity.class);
						break;
					case Constant.CONTENT_TYPE_LIVE:// 直播
						nIntent = new Intent(aty, LiveActivity.class);
						break;
					default:
						// 调新闻详情
						nIntent = new Intent(aty, NewsDetailActivity.class);
						break;
					}
					Bundle nBundle = new Bundle();
					// putSerializable needs the entity to be Serializable.
					nBundle.putSerializable("ServiceEntity", nsEntity);
					nIntent.putExtras(nBundle);
					startActivity(nIntent);
					aty.overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					// 判断网络是否连接，如果可以连接，则保存阅读历史记录
					if (NetworkUtils.isNetworkAvailable(aty)) {
						mLogic.saveReadRecord(nsEntity);
					}
				}
			}
		}
	}
	
	/**
	 * KJListView 监听类 上拉、下拉监听
	 * 
	 * 
	 */
	private class NewsLoadDataListener implements KJListView.KJListViewListener {
		@Override
		public void onRefresh() {
			// 不支持下拉刷新
			Log.e("test", "onRefresh");
		}
		
		@Override
		public void onLoadMore() {
			// 获取更多
			Log.e("test", "onLoadMore");
			mLogic.getSearchNewsList(keyword, mCurrentRecord,
					Constant.LOAD_RECORD_NUM);
		}
	}
	
	@Override
	public <T> void onLoadDataFinish(final NewsLogic.NewsLoadStatus status,
			final Object dataList, int mCode, String mMsg, String serverRecord) {
		switch (status) {
		case StatusSearchNews:
			if (loadingLayout.getVisibility() != View.GONE) {
				loadingLayout.setVisibility(View.GONE);
			}
			// Unchecked cast. A null result is allowed and simply adds no rows.
			List<NewsEntity> newsList = (List<NewsEntity>) dataList;
			
			if (newsList != null && newsList.size() > 0) {
				mNewsList.addAll(newsList);
			}
			listAdapter.notifyDataSetChanged();
			// The cursor is replaced even when no rows came back.
			mCurrentRecord = serverRecord;
			// A reply shorter than a page means there is nothing more to load. For a page size of
			// N, receiving N-1 rows turns load-more off, while receiving exactly N keeps it on.
			if (newsList == null || newsList.size() < Constant.LOAD_RECORD_NUM) {
				mNewsListView.setPullLoadEnable(false);
			} else {
				mNewsListView.setPullLoadEnable(true);
			}
			mNewsListView.stopPullRefresh();
			mNewsListView.stopLoadMore();
			// This check runs after the cursor update. If the returned cursor is empty, the
			// failure panel and a no-result toast are shown, but only once while the panel is
			// hidden. Otherwise only the server message is shown.
			if (mCode != 0) {
				if (StringUtils.equals(mCurrentRecord, "")) {
					if (loadFail.getVisibility() == View.GONE) {
						fail_textView.setText("");
						loadFail.setVisibility(View.VISIBLE);
						Toast.makeText(aty,
								getResources().getString(R.string.search_warn_result),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(aty, mMsg, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onLoadDataError(final NewsLogic.NewsLoadStatus status, int mCode,
			String mMsg) {
		switch (status) {
		case StatusSearchNews:
			// The failure panel replaces the list only when nothing has loaded yet. After earlier
			// pages, the existing rows stay and only the load-more footer stops.
			if (StringUtils.equals(mCurrentRecord, "")) {
				fail_textView.setText("");
				loadingLayout.setVisibility(View.GONE);
				loadFail.setVisibility(View.VISIBLE);
			}
			mNewsListView.stopLoadMore();
			Toast.makeText(aty, mMsg, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * The minimum swipe distance is converted from dp to pixels once, when the listener is
		 * built.
		 */
		int min = CommonUtil.Dp2Px(aty, Constant.XDISTANCE_MIN);
		
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// A fling counts as Back when it moves right by more than min, more horizontally than
			// vertically, and faster than XSPEED_MIN. For example, dx 200px with dy 50px passes
			// the direction test.
			if (e2.getX() - e1.getX() > min
					&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
							- e2.getY()) && Math.abs(velocityX) > Constant.XSPEED_MIN) {
				onBackPressed();
			}
			return false;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector only observes touches; its result is ignored and every event still goes
		// through normal dispatch, so the list keeps scrolling and handling clicks.
		mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
}
