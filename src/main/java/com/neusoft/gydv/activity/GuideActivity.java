/*
 * Builds the guide pager in code, one centred white TextView per entry of guide_texts. The enter
 * button is shown only on the last page. Pressing it starts the tab screen and finishes this one,
 * so back does not return to the guide.
 */
package com.neusoft.gydv.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.gydv.R;

import org.kymjs.aframe.ui.ActivityUtils;
import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.KJFragmentActivity;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 第一次启动时的引导页，最后一页进入主界面
 */
public class GuideActivity extends KJFragmentActivity {

	@BindView(id = R.id.guide_pager)
	private ViewPager mPager;

	@BindView(id = R.id.guide_enter, click = true)
	private Button mBtnEnter;

	/** 各页的背景色 */
	private static final int[] PAGE_COLORS = { R.color.guide_page_1, R.color.guide_page_2,
			R.color.guide_page_3 };

	@Override
	protected void setContent() {
		setContentView(R.layout.guide_layout);
	}

	@Override
	protected void changeFragment(BaseFragment targetFragment) {
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		// The page count comes from this string array, so adding a text adds a page. The array is
		// final so the adapter and the listener can both read it.
		final String[] texts = getResources().getStringArray(R.array.guide_texts);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return texts.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(aty);
				page.setText(texts[position]);
				page.setTextSize(22);
				page.setTextColor(0xFFFFFFFF);
				page.setGravity(Gravity.CENTER);
				// Colors cycle by modulo, so a fourth text reuses the first color: position 3 % 3
				// = 0.
				page.setBackgroundResource(PAGE_COLORS[position % PAGE_COLORS.length]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// 最后一页才显示“立即体验”
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three texts, only position 2 shows the button. The listener runs only on
				// page changes, so the layout sets the button's visibility before the first swipe.
				mBtnEnter.setVisibility(position == texts.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.guide_enter) {
			ActivityUtils.skipActivity(this, TabActivity.class);
			finish();
		}
	}
}
