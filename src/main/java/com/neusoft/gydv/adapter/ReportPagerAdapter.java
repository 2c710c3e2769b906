/*
 * Gives each ColumnEntity in the list its own ViewPager page, choosing the fragment class from the
 * column's style number. The page count is the list size, and off-screen fragments are saved and
 * dropped by the state adapter.
 */
package com.neusoft.gydv.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.fragments.ReportListFragment;
import com.neusoft.gydv.fragments.ReportUserFragment;

import java.util.List;

/**
 * ViewPager的Adapter
 */
public class ReportPagerAdapter extends FragmentStatePagerAdapter {

	private Context aty;

	private List<ColumnEntity> mColumnList = null;

	public ReportPagerAdapter(Context aty, List<ColumnEntity> col,
			FragmentManager fm) {

		super(fm);
		this.aty = aty;
		mColumnList = col;

	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		ColumnEntity entity = mColumnList.get(position);
		// getColumnStyle's result is assigned to an int, so it is unboxed if it returns a wrapper
		// type.
		int style = entity.getColumnStyle();
		// Column style 2 gets a ReportUserFragment; every other style gets the report list.
		switch (style) {
		case 2:
			fragment = ReportUserFragment.newInstance(mColumnList.get(position));
			break;

		default:
			// The report list fragment is created without the column entity, unlike the style 2
			// page.
			fragment = new ReportListFragment();
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return mColumnList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager recreate each page after a change is signalled,
		// so a new style for a column gets the other fragment class.
		return POSITION_NONE;
	}

}
