/*
 * Runs once per process before any activity and sets up process-wide services in a fixed order: a
 * crash handler that first sends any earlier reports, a version check that clears the local home
 * cache directory after an install or upgrade, the shared ImageLoader with its memory and disk
 * caches, and the push agent. The push agent is switched on or off from the stored newsPush
 * setting and is given a handler that builds a custom notification layout. The class also holds
 * the last known Location for other components to set and read.
 */
package com.neusoft.gydv.commons;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.neusoft.gydv.R;
import com.neusoft.gydv.commons.exception.CrashHandler;
import com.neusoft.gydv.utils.CommonUtil;
import com.neusoft.gydv.utils.LocalCacheUtil;
import com.neusoft.gydv.utils.SettingsState;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

/**
 * 设置应用程序的CrashHandler实现异常捕获
 *
 */
public class CrashApplication extends Application {

	/**
	 * Stays null until some component calls setLastLocation, so callers must handle null, for
	 * example before any location has been recorded.
	 */
	private Location lastLocation = null;

	@Override
	public void onCreate() {
		// The crash handler is set up before the version check, image loader and push agent so it
		// is in place while they run, and init gets the application context before earlier reports
		// are sent.
		super.onCreate();
		// 获取CrashHandler实例
		final CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		crashHandler.sendPreviousReportsToServer();
		// Runs before the image loader is built, so any cache deletion on a version change
		// finishes before the loader starts.
		checkVersion();
		initImageLoaderConfiguration();
		// 友盟推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		// With no stored value the default true applies, so push is enabled on a first launch; it
		// is disabled only after false has been saved under newsPush.
		boolean pushChecked = SettingsState.getStateByKeyDefault(this, Constant.SHARE_PUSH, true);
		if (pushChecked){
			 mPushAgent.enable();
		}else{
			mPushAgent.disable();
		}
		
		// The handler is attached whether push is on or off; messageHandler is a field set when
		// the object is built, so it is already non-null here.
		mPushAgent.setMessageHandler(messageHandler);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	public void setLastLocation(Location lastLocation) {
		this.lastLocation = lastLocation;
	}
	
	/**
	 * Compares the stored version code, 0 when none was saved, with the installed one; e.g. stored
	 * 5 and installed 6 deletes the home cache directory and saves 6, and a fresh install always
	 * differs from 0, so it clears and saves once.
	 */
	private void checkVersion(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int oldVersion = prefs.getInt(Constant.VERSION_CODE, 0);
		int newVersion = 1;
		// If the package lookup fails, newVersion stays 1, so a stored 1 would skip the clear.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			newVersion = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 取不到版本号时使用默认值
		}
        if (newVersion != oldVersion){
        	// 版本变化时清除缓存目录
        	CommonUtil.deleteFile(LocalCacheUtil.getHomeDir(getApplicationContext()));
        	SharedPreferences.Editor pEdit = prefs.edit();
        	pEdit.putInt(Constant.VERSION_CODE, newVersion);
        	// commit writes synchronously, so the new code is saved before onCreate goes on; if
        	// the process dies before this line, the next start clears the cache again.
        	pEdit.commit();
		}
	}
	
	/**
	 * Configures the loader once for the process: 3 threads at priority 3 (NORM_PRIORITY 5 minus
	 * 2), requests served first in first out, an LRU memory cache of 2,097,152 bytes, images held
	 * at most 480 by 800 in memory, and disk files named by the MD5 of their URL inside the app's
	 * own cache directory.
	 */
	private void initImageLoaderConfiguration(){
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800) // 即保存的每个缓存文件的最大长宽
                .threadPoolSize(3)  //线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO) //任务处理顺序--先进先出
                .denyCacheImageMultipleSizesInMemory() //内存中不缓存同一图片的多种尺寸
                .memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024)) //设置LRU缓存算法
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13) 
                .diskCacheSize(50 * 1024 * 1024)  
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())//设置文件名字
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .diskCacheFileCount(100)    
                .diskCache(new UnlimitedDiscCache(StorageUtils.
                		getOwnCacheDirectory(CrashApplication.this, LocalCacheUtil.getCacheImgPath(CrashApplication.this)),
                		null,new Md5FileNameGenerator()))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(CrashApplication.this, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                .writeDebugLogs()
                .build();
        // Must run before any ImageLoader display call elsewhere; Application.onCreate runs before
        // activities are created, which gives that order.
        ImageLoader.getInstance().init(config);
    }
	
	
	 /**
	  * Builds the notification for each push message from the notification_item layout, with the
	  * message text placed in service_list_item_des.
	  */
	 UmengMessageHandler messageHandler = new UmengMessageHandler() {
	        @Override
			public Notification getNotification(Context context, UMessage msg) {
	        	NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	        	builder.setSmallIcon(R.drawable.icondefault); // 没有小图标的通知系统不予显示
	        	
	            RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_item);
	            myNotificationView.setTextViewText(R.id.service_list_item_des, msg.text);
	            builder.setContent(myNotificationView);
	            // Auto-cancel removes the notification once the user taps it.
	            builder.setAutoCancel(true);
	            Notification mNotification = builder.build();
	            // 直接指定自定义通知布局
	            mNotification.contentView = myNotificationView;
	            return mNotification;
	        }
	    };
}
