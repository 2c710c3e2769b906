/*
 * Pages through a list of images handed over in the intent, starting at the tapped image. Nothing
 * is loaded here: the list under "imgUrls" goes straight to the shared ImagePagerAdapter, and the
 * counter follows the selected page.
 */
package com.neusoft.gydv.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.adapter.ImagePagerAdapter;
import com.neusoft.gydv.entity.ImageEntity;

import java.util.List;

import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.KJFragmentActivity;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 正文图片页面：从点击的图片起翻页显示页面中的图片（"imgUrls"、"imgPosition"）
 */
public class ImageShowActivity extends KJFragmentActivity {
	@BindView(id = R.id.btn_return, click = true)
	private ImageView mBtnReturn;
	@BindView(id = R.id.image_page_num)
	private TextView mPageNum;
	@BindView(id = R.id.image_viewpager)
	private ViewPager mViewPager;

	private List<ImageEntity> mImageList;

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
		// This is an unchecked cast. The caller must put a List of ImageEntity under "imgUrls",
		// because showPageNum reads its size.
		mImageList = (List<ImageEntity>) getIntent().getSerializableExtra("imgUrls");
		int position = getIntent().getIntExtra("imgPosition", 0);

		mViewPager.setAdapter(new ImagePagerAdapter(aty, mImageList, getSupportFragmentManager()));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPageNum(position);
			}
		});
		mViewPager.setCurrentItem(position);
		// The counter is also set directly, since setCurrentItem(0) on a pager already at 0
		// triggers no onPageSelected. With imgPosition 2 and 4 images it shows "3/4".
		showPageNum(position);
	}

	/** 页码：当前页/总页数 */
	private void showPageNum(int position) {
		mPageNum.setText((position + 1) + "/" + mImageList.size());
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.btn_return:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
