/*
 * Shows one PublishPagerFragment per ColumnEntity, with the page index as the list index and the
 * count as the list size. Fragments scrolled off-screen are saved and dropped by the state
 * adapter.
 */
package com.neusoft.gydv.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.fragments.PublishPagerFragment;

import java.util.List;

/**
 * ViewPager的Adapter
 */
public class PublishPagerAdapter extends FragmentStatePagerAdapter {
	
	private Context aty;
	
	private List<ColumnEntity> mColumnList = null;
	

	public PublishPagerAdapter(Context aty, List<ColumnEntity> col, FragmentManager fm) {
		
		super(fm);
		this.aty = aty;
		mColumnList = col;
		
	}

	@Override
	public Fragment getItem(int position) {
		return PublishPagerFragment.newInstance(mColumnList.get(position));
	}

	@Override
	public int getCount() {
		return mColumnList.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild all pages when it is notified, so edits to the
		// column list show up.
		return POSITION_NONE;
	}

}
