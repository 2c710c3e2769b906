/*
 * Shows the first stored flash image for SHOW_TIME (two seconds), then replaces this screen with
 * the tab screen. initData reads the saved FlashImageInfo records and maps the first record's
 * picture address to a local file. If that file exists, it shows the image and posts the delayed
 * jump; otherwise it jumps at once. onDestroy removes the pending jump so it cannot fire after
 * this screen is gone.
 */
package com.neusoft.gydv.activity;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.entity.FlashImageInfo;
import com.neusoft.gydv.helper.DownloadWebImgTask;
import com.neusoft.gydv.utils.CommonUtil;

import java.io.File;
import java.util.List;

import org.kymjs.aframe.ui.ActivityUtils;
import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.KJFragmentActivity;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 广告页：显示闪屏时下载的图片片刻，再进入主界面；没有图片时直接进入
 */
public class AdActivity extends KJFragmentActivity {

	/** 广告显示时长（毫秒） */
	public static final long SHOW_TIME = 2000;

	@BindView(id = R.id.ad_image)
	private ImageView adImage;

	private Handler mHandler = new Handler();

	private Runnable mToMain = new Runnable() {
		@Override
		public void run() {
			ActivityUtils.skipActivity(AdActivity.this, TabActivity.class);
			finish();
		}
	};

	@Override
	protected void setContent() {
		setContentView(R.layout.ad_layout);
	}

	@Override
	protected void changeFragment(BaseFragment targetFragment) {
	}

	@Override
	protected void initData() {
		super.initData();
		List<FlashImageInfo> list = CommonUtil.getLocalDb(this).findAll(FlashImageInfo.class);
		File file = null;
		if (list != null && list.size() > 0) {
			file = DownloadWebImgTask.getLocalFile(this, list.get(0).getPicUrl());
		}
		if (file != null && file.isFile()) {
			adImage.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			mHandler.postDelayed(mToMain, SHOW_TIME);
		} else {
			// No record or no cached file, so the code goes straight to the tab screen without
			// showing anything.
			mToMain.run();
		}
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mToMain);
		super.onDestroy();
	}
}
