/*
 * Shows the pictures of one gallery news item in a pager. initData binds the adapter to an empty
 * list and asks ServiceLogic for the images. The reply arrives in onLoadDataFinish, which refills
 * that same list in place and redraws the adapter and the page counter. A failed load hides the
 * spinner, shows the retry panel and toasts the message; tapping the panel repeats the request.
 */
package com.neusoft.gydv.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gydv.R;
import com.neusoft.gydv.adapter.ImagePagerAdapter;
import com.neusoft.gydv.entity.ImageEntity;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.logic.ServiceLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.KJFragmentActivity;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 图集页面：翻页显示图集的图片
 */
public class ImagePagerActivity extends KJFragmentActivity implements ServiceLogic.ServiceLogicHandler {
	@BindView(id = R.id.btn_return, click = true)
	private ImageView mBtnReturn;
	@BindView(id = R.id.image_title)
	private TextView mTitle;
	@BindView(id = R.id.image_page_num)
	private TextView mPageNum;
	@BindView(id = R.id.image_viewpager)
	private ViewPager mViewPager;
	@BindView(id = R.id.loading_Layout)
	private RelativeLayout loadingLayout;
	@BindView(id = R.id.load_fail, click = true)
	private RelativeLayout loadFail;

	private NewsEntity mNewsEntity;
	private ServiceLogic mServiceLogic;
	private List<ImageEntity> mImageList;
	private ImagePagerAdapter mAdapter;

	@Override
	protected void setContent() {
		setContentView(R.layout.image_pager_layout);
	}

	@Override
	protected void changeFragment(BaseFragment targetFragment) {
	}

	@Override
	protected void initData() {
		super.initData();
		// The gallery item arrives as a NewsEntity under "ServiceEntity" and is reused for every
		// retry.
		mNewsEntity = (NewsEntity) getIntent().getSerializableExtra("ServiceEntity");
		mServiceLogic = new ServiceLogic(this);
		mServiceLogic.setmLogicHandler(this);

		mTitle.setText(mNewsEntity.getNewsTitle());
		// The adapter holds this exact list object, so later loads must change it in place rather
		// than assign a new list.
		mImageList = new ArrayList<ImageEntity>();
		mAdapter = new ImagePagerAdapter(aty, mImageList, getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPageNum(position);
			}
		});

		loadingLayout.setVisibility(View.VISIBLE);
		mServiceLogic.getImageList(mNewsEntity);
	}

	/** 页码：当前页/总页数 */
	private void showPageNum(int position) {
		// For example, position 0 with 5 images reads "1/5".
		mPageNum.setText((position + 1) + "/" + mImageList.size());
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
			mServiceLogic.getImageList(mNewsEntity);
			break;
		default:
			break;
		}
	}

	@Override
	public <T> void onLoadDataFinish(ServiceLogic.ServiceLogicStatus status, Object data,
			int mCode, String mMsg, Map<String, Object> map) {
		switch (status) {
		case StatusLoadImage:
			loadingLayout.setVisibility(View.GONE);
			// Clearing first makes a retry replace the images rather than append to them. A null
			// payload leaves the pager empty.
			mImageList.clear();
			if (data != null) {
				mImageList.addAll((List<ImageEntity>) data);
			}
			mAdapter.notifyDataSetChanged();
			// The counter is drawn here for whatever page is current, because no page change has
			// happened yet to trigger onPageSelected.
			showPageNum(mViewPager.getCurrentItem());
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadDataError(ServiceLogic.ServiceLogicStatus status, int mCode, String mMsg) {
		switch (status) {
		case StatusLoadImage:
			// The retry panel takes the spinner's place. Its click case in widgetClick sends the
			// same request again.
			loadingLayout.setVisibility(View.GONE);
			loadFail.setVisibility(View.VISIBLE);
			Toast.makeText(aty, mMsg, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
