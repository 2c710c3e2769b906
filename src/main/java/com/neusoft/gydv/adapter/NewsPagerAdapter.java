/*
 * Shows one NewsPagerFragment per ColumnEntity in the list, with the page count equal to the list
 * size. The state adapter saves and drops off-screen fragments as pages scroll away.
 */
package com.neusoft.gydv.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.fragments.NewsPagerFragment;

import java.util.List;

/**
 * ViewPager的Adapter
 */
public class NewsPagerAdapter extends FragmentStatePagerAdapter {
	
	private Context aty;
	
	private List<ColumnEntity> mColumnList = null;
	

	public NewsPagerAdapter(Context aty, List<ColumnEntity> col, FragmentManager fm) {
		
		super(fm);
		this.aty = aty;
		mColumnList = col;
		
	}

	@Override
	public Fragment getItem(int position) {
		return NewsPagerFragment.newInstance(mColumnList.get(position));
	}

	@Override
	public int getCount() {
		return mColumnList.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every page be recreated when the pager is notified that the column
		// list changed.
		return POSITION_NONE;
	}

}
