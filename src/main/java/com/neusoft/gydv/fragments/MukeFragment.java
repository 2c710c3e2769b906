/*
 * Shows news for one fixed column in a ViewPager. initWidget builds that column locally with id
 * "200", wraps it in a one-item list for NewsPagerAdapter, and shows the pager at once. No request
 * is made here, so the loading and failure views are simply hidden.
 */
package com.neusoft.gydv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.neusoft.gydv.R;
import com.neusoft.gydv.adapter.NewsPagerAdapter;
import com.neusoft.gydv.entity.ColumnEntity;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 慕课页面：显示固定栏目的新闻
 * 
 */
public class MukeFragment extends BaseFragment{
	private static String TAG = MukeFragment.class.getName();

	private Activity aty;
	private List<ColumnEntity> mColumnList = null;
	@BindView(id = R.id.news_pager)
	private ViewPager newsPager;
	// 加载中页面
	@BindView(id = R.id.loading_Layout)
	private RelativeLayout loadingLayout;
	// 失败页面
	@BindView(id = R.id.load_fail, click = true)
	private RelativeLayout loadFail;

	private NewsPagerAdapter pagerAdapter;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.muke_layout, null);
		return view;
	}


	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		aty = getActivity();
		// Only columnId is set; the other fields keep their defaults from the no-argument
		// constructor.
		ColumnEntity entity =new ColumnEntity();
		entity.setColumnId("200");
		mColumnList = new ArrayList<ColumnEntity>();
		mColumnList.add(entity);
		// The adapter is given the fragment manager from getFragmentManager, not the child
		// fragment manager.
		pagerAdapter = new NewsPagerAdapter(aty, mColumnList, getFragmentManager());
		newsPager.setOffscreenPageLimit(1);
		newsPager.setAdapter(pagerAdapter);
		// No load runs here, so the loading view is hidden at once; the failure view has click
		// binding but no handler in this class.
		loadingLayout.setVisibility(View.GONE);
		newsPager.setVisibility(View.VISIBLE);
		loadFail.setVisibility(View.GONE);
	}
}
