/*
 * Pages through a list of ImageEntity items, making one ImagePagerFragment per position from the
 * item at that index. The state adapter saves and drops off-screen fragments instead of keeping
 * every one.
 */
package com.neusoft.gydv.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.neusoft.gydv.entity.ImageEntity;
import com.neusoft.gydv.fragments.ImagePagerFragment;

import java.util.List;

/**
 * ViewPager的Adapter
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {
	
	private Context aty;
	private List<ImageEntity> mImageNewsList = null;
	

	public ImagePagerAdapter(Context aty, List<ImageEntity> imageNewsList, FragmentManager fm) {
		
		super(fm);
		this.aty = aty;
		mImageNewsList = imageNewsList;
		
	}

	@Override
	public Fragment getItem(int position) {
		return ImagePagerFragment.newInstance(mImageNewsList.get(position));
	}

	@Override
	public int getCount() {
		return mImageNewsList.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page when notified of a change to the list.
		return POSITION_NONE;
	}

}
