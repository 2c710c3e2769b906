/*
 * Shows one hot news picture inside a pager page. newInstance puts the NewsEntity into the
 * fragment arguments, and initWidget reads it back and hands its picture URL to the shared
 * ImageLoader. When the "wifioadimage" setting is on and the device is on a mobile network, the
 * picture is shown only if it is already in the disk cache; otherwise it always loads.
 */
package com.neusoft.gydv.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.utils.CommonUtil;
import com.neusoft.gydv.utils.NetworkUtils;
import com.neusoft.gydv.utils.SettingsState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 显示单条头条新闻图片的页面
 */
public class HotNewsPagerFragment extends BaseFragment {

	private static String TAG = NewsFragment.class.getName();

	private Activity aty;
	@BindView(id = R.id.hot_news_image)
	private ImageView hotNewsImage;
	private NewsEntity mHotNews;
	private DisplayImageOptions options;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.hot_news_page_layout, null);
		return view;
	}

	/**
	 * 静态方法穿值，获得fragment对象
	 * 
	 * @return
	 */
	public static HotNewsPagerFragment newInstance(NewsEntity hotNews) {
		HotNewsPagerFragment f = new HotNewsPagerFragment();

		Bundle args = new Bundle();
		args.putSerializable("hotNews", hotNews);
		f.setArguments(args);

		return f;
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		aty = getActivity();
		// Caches in memory and on disk, decodes as RGB_565 (2 bytes per pixel instead of 4 for
		// ARGB_8888), and clears the view before loading so a reused view shows no stale picture.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).build();
		mHotNews = (NewsEntity) getArguments().getSerializable("hotNews");
		// A null item leaves the image view empty.
		if (mHotNews != null) {
			int width = CommonUtil.getScreenWidth(aty);
			int height = width * 9 / 16;
			// 开启后在移动网络下只显示已缓存的图片
			boolean wifiSwitch =SettingsState.getStateByKeyDefault(aty, "wifioadimage", false);
			// The setting defaults to false, so with no saved value the image always loads.
			if(wifiSwitch){
				boolean mobile =NetworkUtils.isMobileType(aty);
				if(mobile){
					// Looks up the cached file by the picture URL; with no cached copy, nothing is
					// displayed and no download starts.
					File file =ImageLoader.getInstance().getDiskCache().get(mHotNews.getNewsPicUrl());
					if(file.exists()){
						ImageLoader.getInstance().displayImage(
								mHotNews.getNewsPicUrl(), hotNewsImage,options);
					}
				}else{
					// Not on a mobile network, so the picture loads normally, from cache or
					// network.
					ImageLoader.getInstance().displayImage(
							mHotNews.getNewsPicUrl(), hotNewsImage,options);
				}
			}else{
				ImageLoader.getInstance().displayImage(
						mHotNews.getNewsPicUrl(), hotNewsImage,options);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
	}
}
