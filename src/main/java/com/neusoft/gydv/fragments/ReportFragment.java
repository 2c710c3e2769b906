/*
 * Tip tab with two panes switched by two buttons. One pane is a ReportListFragment placed in the
 * list container; the other is a pager whose only page is built from a ColumnEntity made on the
 * spot for the tip form. The list button starts selected, and widgetClick shows exactly one pane
 * and marks the matching button.
 */
package com.neusoft.gydv.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.adapter.ReportPagerAdapter;
import com.neusoft.gydv.entity.ColumnEntity;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 爆料标签页：爆料社区列表与我要爆料表单两页切换
 */
public class ReportFragment extends BaseFragment {

	@BindView(id = R.id.report_list_btn, click = true)
	private TextView listBtn;
	@BindView(id = R.id.report_user_btn, click = true)
	private TextView userBtn;
	@BindView(id = R.id.report_list_container)
	private FrameLayout listContainer;
	@BindView(id = R.id.report_pager)
	private ViewPager reportPager;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return inflater.inflate(R.layout.report_main_layout, null);
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		getChildFragmentManager().beginTransaction()
				.replace(R.id.report_list_container, new ReportListFragment()).commit();
		// 我要爆料栏目（样式2）
		ColumnEntity column = new ColumnEntity();
		column.setColumnName(getString(R.string.report_user));
		column.setColumnStyle(2);
		List<ColumnEntity> columnList = new ArrayList<ColumnEntity>();
		columnList.add(column);
		reportPager.setAdapter(new ReportPagerAdapter(getActivity(), columnList, getChildFragmentManager()));
		listBtn.setSelected(true);
	}

	@Override
	protected void widgetClick(View v) {
		super.widgetClick(v);
		// Any click other than the list button shows the form; only these two buttons are bound
		// for clicks, so in practice that is the user button.
		boolean showList = v.getId() == R.id.report_list_btn;
		listBtn.setSelected(showList);
		userBtn.setSelected(!showList);
		listContainer.setVisibility(showList ? View.VISIBLE : View.GONE);
		reportPager.setVisibility(showList ? View.GONE : View.VISIBLE);
	}
}
