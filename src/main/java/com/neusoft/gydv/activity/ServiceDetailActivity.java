/*
 * Opens the web page of one service entry. The ServiceEntity passed under "ServiceEntity" gives
 * the title text and the URL. The page loads in the embedded WebView with JavaScript on, and a
 * plain WebViewClient keeps followed links inside the view. The return button goes back.
 */
package com.neusoft.gydv.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.entity.ServiceEntity;

import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.KJFragmentActivity;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 服务页面：显示所选服务的标题和网页
 */
public class ServiceDetailActivity extends KJFragmentActivity {

	@BindView(click = true, id = R.id.web_detail_return)
	private ImageView mBtnReturn;
	@BindView(id = R.id.web_detail_title)
	private TextView mTitle;
	@BindView(id = R.id.web_detail_webview)
	private WebView mWebView;

	private ServiceEntity mServiceEntity;

	@Override
	protected void setContent() {
		setContentView(R.layout.web_detail_layout);
	}

	@Override
	protected void changeFragment(BaseFragment targetFragment) {
	}

	/**
	 * Hides the lint warning about enabling JavaScript, which this page turns on below.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initData() {
		super.initData();
		// The extra must hold a ServiceEntity, because its title and URL are both read right away
		// with no null check.
		mServiceEntity = (ServiceEntity) getIntent().getSerializableExtra("ServiceEntity");
		mTitle.setText(mServiceEntity.getServiceTitle());

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);// 服务页面需要js
		// 页内链接仍在本页打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(mServiceEntity.getServiceUrl());
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.web_detail_return:// 返回
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
