/*
 * Shows the splash screen and, while it is up, asks SplashLogic for the splash image, the news
 * columns and the publish columns; each reply comes back through launchData, keyed by its action
 * value. The splash image URL is kept as the only FlashImageInfo row in the local database and
 * downloaded, news columns are merged with the stored ones on a background thread, and publish
 * columns replace the stored set. When the splash ends, redirectTo waits a second and opens the
 * guide screen on the first run, otherwise the ad screen.
 */
package com.neusoft.gydv.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.neusoft.gydv.R;
import com.neusoft.gydv.callback.IDataLaunch;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.commons.ErrorInfo;
import com.neusoft.gydv.dao.NewsDao;
import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.entity.FlashImageInfo;
import com.neusoft.gydv.helper.DownloadWebImgTask;
import com.neusoft.gydv.logic.SplashLogic;
import com.neusoft.gydv.utils.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.commons.lang.StringUtils;
import org.kymjs.aframe.ui.ActivityUtils;
import org.kymjs.aframe.ui.activity.BaseSplash;

/**********************************
 * 应用主入口
 *
 *********************************/
public class MainActivity extends BaseSplash implements IDataLaunch {
	
	private String TAG = MainActivity.class.getName();
	/** 获取闪屏页信息 **/
	private SplashLogic mLogic;
	// imageLoader显示参数
	private DisplayImageOptions options;
	/** 数据库操作 **/
	private FinalDb db;
	// 新闻数据库操作类
	private NewsDao mNewsDao;

	@Override
	protected void initWidget() {
		super.initWidget();
		// Zero enter and exit animations, so the splash appears without a transition.
		this.overridePendingTransition(0, 0);
		// imageLoader 初始化配置
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).build();
		// 数据库初始化
		db = CommonUtil.getLocalDb(this);
		mNewsDao = new NewsDao(this);

		backImgView.setBackgroundResource(R.drawable.bg);

		/** 获取闪屏页图片Url **/
		mLogic = new SplashLogic();
		mLogic.setDelegate(this);
		// Three requests start here, and each reply is handled separately in launchData by its
		// action value.
		mLogic.getFlashImageInfo();
		mLogic.getColumnInfo();
		mLogic.getPublishColumn();

	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void redirectTo() {
		transToNext();
		super.redirectTo();
	}

	/**********************************
	 * 页面导航
	 *********************************/
	private void transToNext() {
		// Blocks the calling thread for one second before choosing the next screen.
		SystemClock.sleep(1000);

		// firstsInstall also clears the flag, so a second call in the same launch would already
		// return false.
		if (firstsInstall()) {
			ActivityUtils.skipActivity(this, GuideActivity.class);
		}else{
			ActivityUtils.skipActivity(this, AdActivity.class);
		}
	}

	@Override
	protected boolean firstsInstall() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Defaults to true while the key has never been written, which marks the first run.
		boolean firstTime = prefs.getBoolean("first_time", true);
		if (firstTime) { // 第一次进入，打开引导用户界面
			SharedPreferences.Editor pEdit = prefs.edit();
			pEdit.putBoolean("first_time", false); // 写入信息，表示以后写不进入引导用户界面了
			// commit writes synchronously, so the flag is stored before the next screen opens.
			pEdit.commit();
		}
		return firstTime;
	}

	@Override
	protected void checkVersion() {
		super.checkVersion();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void launchData(Object result, Object external) {
		// 获取开屏图片信息
		if (external == SplashLogic.FLASH_LOGIC_ACTION.GET_FLASH_IMAGE_INFO) {
			if (result != null) {
				@SuppressWarnings("unchecked")
				Map<String, String> data = (Map<String, String>) result;
				String picUrl = data.get(Constant.KEY_FLASH_PIC_URL);
				/**
				 * 1、删除上次的记录 2、保存本次的记录 3、下载图片文件
				 */
				db.deleteAll(FlashImageInfo.class);
				// The previous row was already deleted, so an empty URL leaves no splash image
				// stored.
				if (StringUtils.isEmpty(picUrl)) {
					Log.w(TAG, "闪屏图地址为空");
				} else {
					FlashImageInfo entity = new FlashImageInfo();
					entity.setPicUrl(picUrl);
					db.save(entity);

					// 启动下载图片任务
					DownloadWebImgTask downloadTask = new DownloadWebImgTask(aty,
							null);
					String[] urls = { picUrl };
					downloadTask.execute(urls);
				}
			}
		}
		// 获取新闻栏目，并存储到数据库
		else if (external == SplashLogic.FLASH_LOGIC_ACTION.GET_COLUMN_INFO) {
			@SuppressWarnings("unchecked")
			final List<ColumnEntity> netList = (List<ColumnEntity>) result;
			// A missing or empty reply leaves the stored columns unchanged.
			if (netList == null || netList.size() == 0) {
				return;
			}

			new Thread(new Runnable() {
				@Override
				public void run() {

					List<ColumnEntity> updateList = new ArrayList<ColumnEntity>();
					List<ColumnEntity> addList = new ArrayList<ColumnEntity>();
					List<ColumnEntity> dbList = mNewsDao.getAllColumnList(Constant.TYPE_NEWS);
					// With no stored news columns the merge is skipped, so this path never saves
					// network columns into an empty table.
					if (dbList == null || dbList.size() == 0) {
						return;
					}
					for (ColumnEntity netColumn : netList) {
						boolean isExist = false;
						for (ColumnEntity dbColumn : dbList) {
							// A stored column matching by id keeps its own order and other local
							// fields and takes only the network name.
							if (StringUtils.equals(dbColumn.getColumnId(), netColumn.getColumnId())) {
								dbColumn.setColumnName(netColumn.getColumnName());
								updateList.add(dbColumn);
								isExist = true;
								break;
							}
						}
						if (!isExist) { // 新增、网络级别
							// Columns not stored before get recommend 0 and are appended after the
							// sorted existing ones.
							netColumn.setRecommend(0);
							addList.add(netColumn);
						}
					}

					// 按照order排序
					Collections.sort(updateList, new Comparator<ColumnEntity>() {
						@Override
						public int compare(ColumnEntity arg0, ColumnEntity arg1) {
							return arg0.getOrderId().compareTo(arg1.getOrderId());
						}
					});

					// E.g. stored A(order 2) and B(order 1) with network A and C gives B, A, C.
					updateList.addAll(addList);

					// Stored columns absent from the network list are not in updateList, so
					// deleting all and saving it drops them.
					mNewsDao.deleteAllColumn(Constant.TYPE_NEWS);
					mNewsDao.saveColumn(updateList);
				}
			}).start();
		}
		else if (external == SplashLogic.FLASH_LOGIC_ACTION.GET_PUBLISH_COLUMN) {
			/** 保存发布互动栏目信息 */
			@SuppressWarnings("unchecked")
			final List<ColumnEntity> netList = (List<ColumnEntity>) result;
			if (netList == null || netList.size() == 0) {
				return;
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					// Publish columns are replaced wholesale by the network list, with no merge.
					mNewsDao.deleteAllColumn(Constant.TYPE_PUBLISHNEWS);
					mNewsDao.saveColumn(netList);
				}
			}).start();
		}
	}

	/**
	 * Request failures are ignored, leaving the stored splash image and columns as they were.
	 */
	@Override
	public void launchDataError(ErrorInfo error) {		
	}
}
