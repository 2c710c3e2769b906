package com.neusoft.gydv.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.fragments.HotNewsPagerFragment;

import java.util.List;

/**
 * ViewPager的Adapter
 */
public class HotNewsPagerAdapter extends FragmentStatePagerAdapter {
	
	private Context aty;
	private List<NewsEntity> mHotNewsList = null;
	
	/**
	 * Pager position 500 shows list item 0. Positions on either side wrap around the list in both
	 * directions.
	 */
	private int  mStartIndex = 500;
	
	

	public HotNewsPagerAdapter(Context aty, List<NewsEntity> hotNewsList, FragmentManager fm) {
		
		super(fm);
		this.aty = aty;
		mHotNewsList = hotNewsList;
		
	}

	@Override
	public Fragment getItem(int position) {
		
		// With 3 items: 500→0, 502→2, 503→0, 499→2, 498→1, 497→0. The list must not be empty, or %
		// size throws.
		if(position >= mStartIndex) {
			
			return HotNewsPagerFragment.newInstance(mHotNewsList.get((position - mStartIndex)%mHotNewsList.size()));
			
		} else {
			//小于起始位置
			if((mStartIndex - position)%mHotNewsList.size() == 0) {
				
				return HotNewsPagerFragment.newInstance(mHotNewsList.get(0));
				
			} else {
				
				return HotNewsPagerFragment.newInstance(mHotNewsList.get(mHotNewsList.size() - (mStartIndex - position)%mHotNewsList.size()));
				
			}
			
		}
	}

	@Override
	public int getCount() {
		// A huge count lets the user keep swiping in either direction. With no hot news there is no
		// page, since getItem would divide by the empty list's size.
		return mHotNewsList.size() == 0 ? 0 : Integer.MAX_VALUE;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged rebuild every page from the current list.
		return POSITION_NONE;
	}

}
