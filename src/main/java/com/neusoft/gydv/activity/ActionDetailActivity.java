/*
 * Shows the detail page of one activity. The ActionEntity passed in the launching intent supplies
 * the title text. It also supplies the id that is appended as "&activityId=" to
 * Constant.REQ_ACTION_CONTENT, and the resulting address loads in the embedded WebView. The return
 * button just goes back.
 */
package com.neusoft.gydv.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.entity.ActionEntity;

import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.KJFragmentActivity;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 活动页面：显示所选活动的标题和活动详细页
 */
public class ActionDetailActivity extends KJFragmentActivity {

	@BindView(click = true, id = R.id.web_detail_return)
	private ImageView mBtnReturn;
	@BindView(id = R.id.web_detail_title)
	private TextView mTitle;
	@BindView(id = R.id.web_detail_webview)
	private WebView mWebView;

	private ActionEntity mActionEntity;

	@Override
	protected void setContent() {
		setContentView(R.layout.web_detail_layout);
	}

	@Override
	protected void changeFragment(BaseFragment targetFragment) {
	}

	@Override
	protected void initData() {
		super.initData();
		// The launcher must put an ActionEntity under this key, because the title is read from it
		// on the next line with no null check.
		mActionEntity = (ActionEntity) getIntent().getSerializableExtra("ServiceEntity");// 活动列表以此键传来
		mTitle.setText(mActionEntity.getNewsTitle());

		// 页内链接仍在本页打开
		mWebView.setWebViewClient(new WebViewClient());
		// 活动详细页：活动详细地址加活动id
		mWebView.loadUrl(Constant.REQ_ACTION_CONTENT + "&activityId=" + mActionEntity.getNewsId());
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
