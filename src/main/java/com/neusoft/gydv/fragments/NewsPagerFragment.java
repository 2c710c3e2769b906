/*
 * Shows one news column as a fragment: a looping hot-news carousel with dot indicators sits as a
 * header above a list that supports pull-to-refresh and load-more. Loading is lazy and happens at
 * most once per created view, once the fragment is both shown on screen and visible to the user.
 * Every full load is a chain: getHotNewsList reports back through onLoadDataFinish or
 * onLoadDataError, both of which rebuild or skip the header and then request the first list page.
 * mCurrentRecord is the paging cursor shared by all these paths; an empty value means the next
 * list result is the first page.
 */
package com.neusoft.gydv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.neusoft.gydv.R;
import com.neusoft.gydv.activity.ImagePagerActivity;
import com.neusoft.gydv.activity.LiveActivity;
import com.neusoft.gydv.activity.NewsDetailActivity;
import com.neusoft.gydv.activity.TopicActivity;
import com.neusoft.gydv.adapter.CommonListAdapter;
import com.neusoft.gydv.adapter.HotNewsPagerAdapter;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.logic.NewsLogic;
import com.neusoft.gydv.utils.CommonUtil;
import com.neusoft.gydv.utils.NetworkUtils;
import com.neusoft.gydv.view.ViewPagerExt;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.fragment.BaseFragment;
import org.kymjs.aframe.ui.widget.KJListView;
import org.kymjs.aframe.ui.widget.KJListViewFooter;
import org.kymjs.aframe.ui.widget.KJListViewHeader;

/**
 * 创建Fragment视图
 * 
 */
public class NewsPagerFragment extends BaseFragment implements ViewSwitcher.ViewFactory,NewsLogic.NewsLogicHandler {

	private static String TAG = NewsFragment.class.getName();
	
	private Activity aty;
	
	@BindView(id = R.id.news_listview)
	private KJListView mNewsListView;
	@BindView(id = R.id.loading_Layout)
	private RelativeLayout loadingLayout;
	@BindView(id = R.id.load_fail,click = true)
	private RelativeLayout loadFail;
	private ColumnEntity mCurrentColumn;
	/**
	 * Paging cursor: reset to empty before a first-page request, then replaced by the serverRecord
	 * of each list result and sent back on load-more.
	 */
	private String mCurrentRecord = "";
	private List<NewsEntity> mNewsList = null;
	private CommonListAdapter listAdapter;
	private ViewPagerExt mImageSwitcher;
	// 热点新闻ViewPager适配器
	private HotNewsPagerAdapter hotNewsPagerAdapter;
	private List<NewsEntity> mHotNewsList;
	private TextView hotNewsTittle; //热点新闻标题;
	private ImageView hotNewsImage; //热点新闻图片
	private LinearLayout linearLayout; 
	private View viewHeader; //listview Header
	
	/**
	 * Adapter position of the carousel page, not an index into mHotNewsList; it is mapped back to
	 * an index by modulo against mStartIndex.
	 */
	private int currentPosition = -1 ;
	private NewsLogic mLogic;
	private GestureDetector mAdDetector = null;
	private ImageView[] tips;
	/**
	 * Guards the lazy load so it runs only once per created view, whether it is started from
	 * initWidget or from setUserVisibleHint.
	 */
	private boolean mHasLoadedOnce= false; 
	//lazy loading
	private boolean isVisibleToUser = false;
	// 预设一个超大的值实现无限循环
	private int mStartIndex = 500;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,Bundle bundle){
		View view = inflater.inflate(R.layout.news_page_layout, null);
		return view;
	}
	/**
	 * 创建带栏目参数的Fragment实例
	 * @param column 栏目
	 * @return NewsPagerFragment
	 */
	public static NewsPagerFragment newInstance(ColumnEntity column) {  
        NewsPagerFragment f = new NewsPagerFragment();  
        Bundle args = new Bundle();  
        args.putSerializable("column", column);  
        f.setArguments(args);  
        return f;  
    }
	
	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		aty = getActivity();
		mAdDetector = new GestureDetector(aty, new AdGestureListener());
		mLogic = new NewsLogic(aty);
		mLogic.setmLogicHandler(this);
		initHeaderView();
		mNewsList = new ArrayList<NewsEntity>();
		// A new view starts with an empty list, so it has to load again when shown.
		mHasLoadedOnce = false;
		listAdapter = new CommonListAdapter(aty, mNewsList);
		mNewsListView.setKJListViewListener(new NewsLoadDataListener());
		mNewsListView.setPullRefreshEnable(true);
		mNewsListView.setPullLoadEnable(true);
		mNewsListView.addHeaderView(viewHeader, null, false);
		mNewsListView.setOnItemClickListener(new DetailListItemClickListener());
		mNewsListView.setAdapter(listAdapter);
		// 懒加载
		if (!isVisible() && isVisibleToUser) {
			ColumnEntity column = (ColumnEntity) getArguments().getSerializable("column");
			if (column != null) {
				setNewsList(column);
			}
			mHasLoadedOnce = true;
		}
	}
	
	@Override  
    public void setUserVisibleHint(boolean isVisibleToUser) {  
        this.isVisibleToUser = isVisibleToUser;  
        // Loads only when the view is showing, the user can see the page, and no load has yet run
        // for this view.
        if (isVisible() && isVisibleToUser && !mHasLoadedOnce) {  
        	ColumnEntity column = (ColumnEntity) getArguments().getSerializable("column");
    		if (column != null) {
    			setNewsList(column);
    		}
            mHasLoadedOnce = true;
        }  
        super.setUserVisibleHint(isVisibleToUser);  
    }  
	
	@Override
	public void onResume() {
		super.onResume();
		if (listAdapter != null) {
			// Rows are redrawn on every resume from the data they already hold; nothing is fetched
			// again here.
			listAdapter.notifyDataSetChanged();
		}
	}
	
	private void initHeaderView() {
		viewHeader = LayoutInflater.from(aty).inflate(
				R.layout.news_image_switcher, null);
		mImageSwitcher = (ViewPagerExt) viewHeader.findViewById(R.id.news_image_switcher);
		mHotNewsList = new ArrayList<NewsEntity>();
		//viewpager height
		final int mWindowWidth = CommonUtil.getScreenWidth(aty);
		// Keeps the carousel at 16:9; for example, a 1080 px wide screen gives 1080*9/16 = 607 px
		// after integer division.
		final int switcherHeight = mWindowWidth*9/16;
		RelativeLayout.LayoutParams reParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,switcherHeight);
		mImageSwitcher.setLayoutParams(reParams);
		
		hotNewsPagerAdapter = new HotNewsPagerAdapter(aty, mHotNewsList,getChildFragmentManager());
		mImageSwitcher.setAdapter(hotNewsPagerAdapter);
		mImageSwitcher.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The size check avoids a modulo by zero. With 3 hot items: page 504 maps to
				// (504-500)%3 = 1; page 499 maps to 3-(1%3) = 2; page 497 maps to 0 because (3)%3
				// == 0.
				if (mHotNewsList.size() != 0) {
					currentPosition = position;
					int index = 0;
					if(position >= mStartIndex ){
						index = (position-mStartIndex)%mHotNewsList.size();
					}else{
						if((mStartIndex - position)%mHotNewsList.size() == 0){
							index = 0;
						}else{
							index = mHotNewsList.size()-(mStartIndex-position)%mHotNewsList.size();
						}
					}
					NewsEntity hotEntity = mHotNewsList.get(index);
					hotNewsTittle.setText(hotEntity.getNewsTitle());
					setImageBackground(index);
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
		});
		// Set OnTouchListener for ImageSwitcher to receive touch events
		mImageSwitcher.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    // Stops the list's parent from taking the touch sequence, so horizontal swipes
			    // stay with the carousel.
			    mNewsListView.getParent().requestDisallowInterceptTouchEvent(true);
				// Any event the detector does not consume falls through to the pager's own
				// scrolling; a completed tap is consumed and opens the current hot item.
				return mAdDetector.onTouchEvent(event);
			}
		});
		hotNewsTittle = (TextView) viewHeader.findViewById(R.id.hot_news_tittle);
		hotNewsImage = (ImageView)viewHeader.findViewById(R.id.hot_news_image);
		linearLayout = (LinearLayout) viewHeader.findViewById(R.id.view_group);
		// Holds one dot per hot item; the dots are rebuilt in getHeaderView.
		linearLayout.setMinimumHeight(20);
	}

	/**
	 * Empties both lists and rebuilds the header with no dots before a new column's data arrives,
	 * so old items do not show while it loads.
	 */
	private void beforeHandNewsList() {
		mHotNewsList.clear();
		getHeaderView(); 
		mNewsList.clear();
		listAdapter.notifyDataSetInvalidated();
	}

	private void setNewsList(ColumnEntity column) {
		mCurrentColumn = column;
		beforeHandNewsList();
		if (mCurrentColumn != null) {
			// An empty cursor makes the first list result replace rows instead of being appended
			// to them.
			mCurrentRecord = "";
			mLogic.getHotNewsList(mCurrentColumn);
		}
	}

	/**
	 * Rebuilds one 6 dp dot with a 6 dp left margin for each hot item, sets the title to the first
	 * item or to blank, and jumps the pager back to mStartIndex with dot 0 focused.
	 */
	private View getHeaderView() {
		if (mHotNewsList.size() > 0) {
			NewsEntity hotEntity = mHotNewsList.get(0);
			hotNewsTittle.setText(hotEntity.getNewsTitle());
		}else{
			hotNewsTittle.setText("");
		}
		tips = new ImageView[mHotNewsList.size()];
		linearLayout.removeAllViews();
        for(int i=0; i<mHotNewsList.size(); i++){  
            ImageView mImageView = new ImageView(aty);  
            tips[i] = mImageView;  
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(  
                        new ViewGroup.LayoutParams(CommonUtil.Dp2Px(aty, 6),CommonUtil.Dp2Px(aty, 6)));  
            layoutParams.leftMargin = CommonUtil.Dp2Px(aty, 6);  
            mImageView.setBackgroundResource(R.drawable.page_indicator_unfocused);  
            linearLayout.addView(mImageView, layoutParams);  
        }  
        // Resetting to mStartIndex keeps the modulo mapping in step with dot 0 and with the title
        // set above.
        currentPosition = mStartIndex;
        setImageBackground(0);
        mImageSwitcher.setCurrentItem(currentPosition);
		return viewHeader;
	}
	
	private void setImageBackground(int selectItems){  
        // tips has the hot-list size from the last rebuild; an index outside it leaves every dot
        // unfocused.
        for(int i=0; i<tips.length; i++){  
            if(i == selectItems){  
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);  
            }else{  
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);  
            }  
        }  
    } 
	
	/**
	 * 
	 * @ClassName: NewsLoadDataListener
	 * @Description: List分页加载
	 * 
	 */
	private class NewsLoadDataListener implements KJListView.KJListViewListener {
		// 刷新
		@Override
		public void onRefresh() {
			Log.e("test", "onRefresh");
			// A refresh restarts the whole chain from the hot list, which in turn reloads the
			// first list page.
			if (mCurrentColumn != null) {
				mCurrentRecord = "";
				mLogic.getHotNewsList(mCurrentColumn);
			}
		}
		// 加载更多
		@Override
		public void onLoadMore() {
			Log.e("test", "onLoadMore");
			if (mCurrentColumn != null) {
				// Load-more sends the cursor saved from the previous list result, so the server
				// continues after it.
				mLogic.getNewsList(mCurrentColumn, mCurrentRecord, Constant.LOAD_RECORD_NUM);
			}
		}
	}
	
	/**
	 * 列表项点击监听
	 * 
	 */
	private class DetailListItemClickListener implements AdapterView.OnItemClickListener {
		// 点击进入详情
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			
			if (view instanceof KJListViewHeader || view instanceof KJListViewFooter) {
				return;
			}
			// Positions 0 and 1 are header rows (the list's own pull header and the carousel
			// header), so position 2 is mNewsList index 0.
			if (mNewsList.size() > 0 && position-2 < mNewsList.size()) {
				NewsEntity entity = mNewsList.get(position-2);
				Intent intent;
				// The content type picks the screen to open; any other type opens the plain detail
				// screen.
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
				startActivity(intent);
				aty.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				// The screen opens even when offline; only saving the read record depends on the
				// network.
				if (NetworkUtils.isNetworkAvailable(aty)) {
					mLogic.saveReadRecord(entity);
				}
			}
		}
	}
	
	/**
	 * 手势事件
	 * 
	 */
	private class AdGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			// Uses the same mapping as onPageSelected, applied to the last selected page, so the
			// tap opens the item whose title is shown.
			if (mHotNewsList != null && mHotNewsList.size() > 0) {
				int index = 0;
				if(currentPosition >= mStartIndex ){
					index = (currentPosition-mStartIndex)%mHotNewsList.size();
				}else{
					if((mStartIndex - currentPosition)%mHotNewsList.size() == 0){
						index = 0;
					}else{
						index = mHotNewsList.size()-(mStartIndex-currentPosition)%mHotNewsList.size();
					}
				}
				if (mHotNewsList.size() > 0 && index < mHotNewsList.size()) {
					NewsEntity hotEntity = mHotNewsList.get(index);
					Intent intent;
					switch (hotEntity.getContentType()) {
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
					bundle.putSerializable("ServiceEntity", hotEntity);
					intent.putExtras(bundle);
					aty.startActivity(intent);
					aty.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}
			}
			// Returns true even when there are no items, so every single tap counts as handled.
			return true;
		}
	}

	@Override
	public <T> void onLoadDataFinish(NewsLogic.NewsLoadStatus status, Object dataList,
			int mCode, String mMsg, String serverRecord) {
		switch (status) {
		// A hot-list result resets the carousel data, then rebuilds the header and starts the
		// first list page.
		case StatusLoadHotList:
			mHotNewsList.clear();
			List<NewsEntity> hotNewsList = (List<NewsEntity>) dataList;
			if (hotNewsList != null && hotNewsList.size() > 0) {
				NewsEntity entity = hotNewsList.get(0);
				if (mCurrentColumn != null) {
					// 不属于当前栏目的热点数据直接丢弃
					if (!entity.getColumnId().equals(mCurrentColumn.getColumnId())
							|| !entity.getNewsType().equals(Constant.TYPE_HOTNEWS)) {
						break;
					}
					mHotNewsList.addAll(hotNewsList);
					hotNewsPagerAdapter.notifyDataSetChanged();
				}
			}
			// Rebuilds the header even for an empty or null result, which clears the dots and the
			// title.
			getHeaderView(); //获取头部焦点图片
			if (mCurrentColumn != null) {
				mCurrentRecord = "";
				mLogic.getNewsList(mCurrentColumn, mCurrentRecord, Constant.LOAD_RECORD_NUM);
			}
			break;
		case StatusLoadList:
			if (loadingLayout.getVisibility() != View.GONE) {
				loadingLayout.setVisibility(View.GONE);
				loadFail.setVisibility(View.GONE);
			}
			List<NewsEntity> newsList = (List<NewsEntity>) dataList;
			if (newsList != null && newsList.size() > 0) {
				// An empty cursor marks the first page, so old rows are replaced. An empty result
				// leaves the current rows untouched.
				if (StringUtils.equals(mCurrentRecord, "")) {
					mNewsList.clear();
				}
				mNewsList.addAll(newsList);
				listAdapter.notifyDataSetChanged();
			}
			// The cursor is stored even when the page is empty, so the next load-more continues
			// from the server's position.
			mCurrentRecord = serverRecord;
			mNewsListView.stopPullRefresh();
			mNewsListView.stopLoadMore();
			// A page shorter than LOAD_RECORD_NUM, or a null one, is taken as the last page, so
			// load-more is turned off until a full page arrives.
			if (newsList == null || newsList.size() < Constant.LOAD_RECORD_NUM) {
				mNewsListView.setPullLoadEnable(false);
			} else {
				mNewsListView.setPullLoadEnable(true);
			}
			// A nonzero code shows the server message even though the rows were applied.
			if (mCode != 0) {
				Toast.makeText(aty, mMsg, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadDataError(NewsLogic.NewsLoadStatus status, int mCode, String mMsg) {
		switch (status) {
		case StatusLoadHotList:
			// A failed hot-list load still goes on to request the first list page, so the list can
			// appear without a carousel.
			if (mCurrentColumn != null) {
				mCurrentRecord = "";
				mLogic.getNewsList(mCurrentColumn, mCurrentRecord, Constant.LOAD_RECORD_NUM);
			}
			break;
		case StatusLoadList:
			// The failure panel appears only while the cursor is empty, meaning no page has loaded
			// in this chain; later failures only show the toast.
			if (StringUtils.equals(mCurrentRecord, "")) {//第一次加载失败才显示
				loadingLayout.setVisibility(View.GONE);
				loadFail.setVisibility(View.VISIBLE);
			}
			mNewsListView.stopPullRefresh();
			mNewsListView.stopLoadMore();
			Toast.makeText(aty, mMsg, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * ViewSwitcher.ViewFactory
	 */
	@Override
	public View makeView() {
		// Builds each view for a ViewSwitcher: a black, center-cropped image that fills its
		// parent.
		final ImageView i = new ImageView(aty);
		i.setBackgroundColor(0xFF000000);
		i.setScaleType(ImageView.ScaleType.CENTER_CROP);
		i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		return i;
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.load_fail:
			// Retry shows the loading panel again and restarts the full chain from the hot list
			// with a reset cursor.
			loadingLayout.setVisibility(View.VISIBLE);
			loadFail.setVisibility(View.GONE);
			if (mCurrentColumn != null) {
				mCurrentRecord = "";
				mLogic.getHotNewsList(mCurrentColumn);
			}
			break;
		}
	}
}
