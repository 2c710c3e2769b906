/*
 * Builds the bottom tab bar in code and swaps one page fragment into tab_content for each tab.
 * addTab appends a TextView and records the fragment class at the same index, so list positions
 * and bar child positions match. selectTab marks that child as selected and creates a new fragment
 * of the recorded class, which replaces the previous one. The first tab is selected only after all
 * eight tabs exist.
 */
package com.neusoft.gydv.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.fragments.ActionListFragment;
import com.neusoft.gydv.fragments.MukeFragment;
import com.neusoft.gydv.fragments.NewsFragment;
import com.neusoft.gydv.fragments.PublishFragment;
import com.neusoft.gydv.fragments.ReportFragment;
import com.neusoft.gydv.fragments.ServiceFragment;
import com.neusoft.gydv.fragments.UserFragment;
import com.neusoft.gydv.fragments.WebFragment;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.KJFragmentActivity;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 主界面：底部标签栏切换各个页面
 */
public class TabActivity extends KJFragmentActivity {

	@BindView(id = R.id.tab_bar)
	private LinearLayout tabBar;

	/** 各标签对应页面的类：每次切换到标签都生成新的页面，从头载入 */
	private List<Class<? extends BaseFragment>> mTabs = new ArrayList<Class<? extends BaseFragment>>();

	@Override
	protected void setContent() {
		setContentView(R.layout.tab_main_layout);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		addTab(R.string.tab_news, NewsFragment.class);
		addTab(R.string.tab_muke, MukeFragment.class);
		addTab(R.string.tab_report, ReportFragment.class);
		addTab(R.string.tab_publish, PublishFragment.class);
		addTab(R.string.tab_service, ServiceFragment.class);
		addTab(R.string.tab_action, ActionListFragment.class);
		addTab(R.string.tab_web, WebFragment.class);
		addTab(R.string.tab_user, UserFragment.class);
		selectTab(0);
	}

	/**
	 * 添加一个标签
	 */
	private void addTab(int titleId, Class<? extends BaseFragment> fragment) {
		// The index is read before the class is added, so the first tab gets 0. Each click
		// listener captures its own fixed index.
		final int index = mTabs.size();
		TextView tab = new TextView(this);
		tab.setText(titleId);
		tab.setGravity(Gravity.CENTER);
		tab.setTextColor(getResources().getColorStateList(R.color.tab_text));
		tab.setPadding(0, 20, 0, 20);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(index);
			}
		});
		// Zero width with weight 1 splits the bar equally among all tabs.
		tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mTabs.add(fragment);
	}

	/** 新闻页的搜索按钮（news_main_layout 中的 android:onClick） */
	public void openSearch(View v) {
		startActivity(new Intent(this, SearchActivity.class));
	}

	/**
	 * 切换到指定标签
	 */
	private void selectTab(int index) {
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			tabBar.getChildAt(i).setSelected(i == index);
		}
		// Fragment.instantiate builds a new instance by class name through the no-argument
		// constructor, so every tab fragment needs one. Switching back to a tab starts it fresh.
		changeFragment((BaseFragment) Fragment.instantiate(this, mTabs.get(index).getName()));
	}

	@Override
	protected void changeFragment(BaseFragment targetFragment) {
		// replace removes the fragment that held tab_content before adding the new one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.tab_content, targetFragment).commit();
	}
}
