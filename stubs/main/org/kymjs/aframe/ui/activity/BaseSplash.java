/*
 * 替身：代替 org.kymjs.aframe 框架库的闪屏界面基类，按本应用的调用写成。
 * 内容是一张全屏图片 backImgView；onCreate 中依次 initWidget()、initData()、checkVersion()，
 * 显示 SHOW_TIME 毫秒后调用 redirectTo()，redirectTo() 结束闪屏。
 */
package org.kymjs.aframe.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public abstract class BaseSplash extends Activity {

	/** 闪屏显示时长（毫秒） */
	public static final long SHOW_TIME = 2000;

	/** 当前界面自身 */
	protected Activity aty;
	/** 全屏背景图 */
	protected ImageView backImgView;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mRedirect = new Runnable() {
		@Override
		public void run() {
			redirectTo();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		backImgView = new ImageView(this);
		backImgView.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(backImgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		initWidget();
		initData();
		checkVersion();
		mHandler.postDelayed(mRedirect, SHOW_TIME);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mRedirect);
		super.onDestroy();
	}

	/** 初始化控件 */
	protected void initWidget() {
	}

	/** 初始化数据 */
	protected void initData() {
	}

	/** 是否第一次安装后启动 */
	protected abstract boolean firstsInstall();

	/** 检查版本，默认不做检查 */
	protected void checkVersion() {
	}

	/** 闪屏结束：子类先跳转，再调用本方法结束闪屏 */
	protected void redirectTo() {
		finish();
	}
}
