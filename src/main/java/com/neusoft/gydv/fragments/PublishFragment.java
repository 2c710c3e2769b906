/*
 * Publish tab. When the widgets are set up, it reads the saved publish columns once through
 * PublishLogic and hands them to a pager adapter with one page per column. The child fragment
 * manager is passed because the pages are fragments nested inside this one.
 */
package com.neusoft.gydv.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.gydv.R;
import com.neusoft.gydv.adapter.PublishPagerAdapter;
import com.neusoft.gydv.logic.PublishLogic;

import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 发布标签页：启动时保存的发布栏目，每栏一页
 */
public class PublishFragment extends BaseFragment {

	@BindView(id = R.id.publish_pager)
	private ViewPager publishPager;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return inflater.inflate(R.layout.publish_main_layout, null);
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		publishPager.setAdapter(new PublishPagerAdapter(getActivity(),
				new PublishLogic(getActivity()).getPublishColumn(), getChildFragmentManager()));
	}
}
