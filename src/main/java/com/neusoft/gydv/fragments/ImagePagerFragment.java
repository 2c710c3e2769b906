/*
 * Shows one image in a pager page, with a spinner while it loads. newInstance stores an
 * ImageEntity in the fragment arguments, and initWidget reads it back and asks the shared
 * ImageLoader to display its URL. When the "wifioadimage" setting is on and the network is mobile,
 * the image is shown only if it is already in the disk cache. All three display paths attach the
 * same listener behaviour: spinner on at start, off on completion or failure, with a default icon
 * on failure.
 */
package com.neusoft.gydv.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.neusoft.gydv.R;
import com.neusoft.gydv.entity.ImageEntity;
import com.neusoft.gydv.utils.NetworkUtils;
import com.neusoft.gydv.utils.SettingsState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 显示单张图片的页面
 */
public class ImagePagerFragment extends BaseFragment {

	private static String TAG = ImagePagerFragment.class.getName();

	private Activity aty;
	@BindView(id = R.id.image_news)
	private ImageView imageNewsImage;
	@BindView(id = R.id.loading)
	private ProgressBar spinner;
	private ImageEntity mImageNews;
	private DisplayImageOptions options;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.image_pager_item_layout, null);
		return view;
	}

	/**
	 * 静态方法穿值，获得fragment对象
	 * 
	 * @param imageNews
	 * @return
	 */
	public static ImagePagerFragment newInstance(ImageEntity imageNews) {
		ImagePagerFragment f = new ImagePagerFragment();

		Bundle args = new Bundle();
		args.putSerializable("imageNews", imageNews);
		f.setArguments(args);

		return f;
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		aty = getActivity();
		// Memory and disk caching, RGB_565 decoding (half the memory of ARGB_8888) and clearing
		// the view before each load.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).build();
		mImageNews = (ImageEntity) getArguments().getSerializable("imageNews");
		// A null entity leaves both the image and the spinner in their layout state.
		if (mImageNews != null) {
			// 开启后在移动网络下只显示已缓存的图片
			boolean wifiSwitch =SettingsState.getStateByKeyDefault(aty, "wifioadimage", false);
			// Defaults to false when the setting was never saved, which sends the flow to the
			// plain load below.
			if(wifiSwitch){
				boolean mobile =NetworkUtils.isMobileType(aty);
				if(mobile){
					// Only an image already in the disk cache is shown; with no cached file no
					// load starts, so the listener never runs.
					File file =ImageLoader.getInstance().getDiskCache().get(mImageNews.getImageUrl());
					if(file.exists()){
						ImageLoader.getInstance().displayImage(mImageNews.getImageUrl(), imageNewsImage,
								options, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
										spinner.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										// On failure the default icon replaces the empty view, and
										// the spinner is hidden so it does not keep turning.
										imageNewsImage.setImageDrawable(getResources().getDrawable(R.drawable.icondefault));
										spinner.setVisibility(View.GONE);

									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										spinner.setVisibility(View.GONE);
									}
								});
					}
				}else{
					// On a non-mobile network the image loads normally, with the same spinner and
					// fallback handling.
					ImageLoader.getInstance().displayImage(mImageNews.getImageUrl(), imageNewsImage,
							options, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									spinner.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingFailed(String imageUri,
															View view, FailReason failReason) {
									imageNewsImage.setImageDrawable(getResources().getDrawable(R.drawable.icondefault));
									spinner.setVisibility(View.GONE);

								}

								@Override
								public void onLoadingComplete(String imageUri,
															  View view, Bitmap loadedImage) {
									spinner.setVisibility(View.GONE);
								}
							});
				}
			}else{
				// Setting off: always loads, with the same listener steps as the other two paths.
				ImageLoader.getInstance().displayImage(mImageNews.getImageUrl(), imageNewsImage,
						options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								spinner.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
														View view, FailReason failReason) {
								imageNewsImage.setImageDrawable(getResources().getDrawable(R.drawable.icondefault));
								spinner.setVisibility(View.GONE);

							}

							@Override
							public void onLoadingComplete(String imageUri,
														  View view, Bitmap loadedImage) {
								spinner.setVisibility(View.GONE);
							}
						});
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
