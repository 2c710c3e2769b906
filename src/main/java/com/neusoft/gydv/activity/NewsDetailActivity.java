/*
 * Shows one news article in a WebView and handles the actions around it: font size, sharing,
 * storing, commenting and image viewing. initData builds a NewsEntity from the launching Intent,
 * sets this activity as the callback for ServiceLogic, CommentLogic and UserLogic, configures the
 * WebView, and then starts an HtmlParser task with the article URL. When the page finishes,
 * onPageFinished reads the parser's refresh flag to show either the article with its comment bar
 * or a retry view, and it starts downloading the parsed image URLs. The stored state lives in
 * mStoredFlag; the store check, commit and cancel callbacks write it, and the store button and
 * back press read it. A JavaScript bridge opens an image gallery, and horizontal flings open the
 * comments or go back.
 */
package com.neusoft.gydv.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.neusoft.gydv.R;
import com.neusoft.gydv.callback.IListLaunch;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.commons.ErrorInfo;
import com.neusoft.gydv.entity.Comment;
import com.neusoft.gydv.entity.ImageEntity;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.entity.User;
import com.neusoft.gydv.helper.DownloadWebImgTask;
import com.neusoft.gydv.helper.HtmlParser;
import com.neusoft.gydv.logic.CommentLogic;
import com.neusoft.gydv.logic.ServiceLogic;
import com.neusoft.gydv.logic.UserLogic;
import com.neusoft.gydv.utils.CommonUtil;
import com.neusoft.gydv.utils.SettingsState;
import com.neusoft.gydv.view.ServiceCommentDialog;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.kymjs.aframe.ui.ActivityUtils;
import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.KJFragmentActivity;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 
 * @Description 新闻详情Activity
 * 
 */
public class NewsDetailActivity extends KJFragmentActivity implements
		ServiceLogic.ServiceLogicHandler, CommentLogic.CommentLogicHandler, IListLaunch {

	/**
	 * Fields bound with click = true have their clicks delivered to widgetClick by view id; the
	 * other bound fields are only looked up.
	 */
	@BindView(click = true, id = R.id.btn_return)
	private ImageView mBtnReturn;

	@BindView(click = true, id = R.id.layout_btn_share)
	private ImageView mBtnShare;

	@BindView(click = true, id = R.id.layout_btn_store)
	private ImageView mBtnStore;

	@BindView(click = true, id = R.id.layout_btn_comment)
	private ImageView mBtnComment;

	/**
	 * Made visible in onPageFinished once a page has loaded without the parser asking for a
	 * refresh.
	 */
	@BindView(id = R.id.btn_more)
	private RelativeLayout mBtnMore;

	@BindView(click = true, id = R.id.detail_font_size)
	private ImageView detailFontSize;
	@BindView(click = true, id = R.id.detail_comment_content)
	private EditText commentContent;

	/**
	 * Shows the entity's zanNum, and only when it is greater than zero.
	 */
	@BindView(click = true, id = R.id.comment_count)
	private TextView commentCount;

	@BindView(id = R.id.layout_comment)
	private LinearLayout layoutComment;

	@BindView(click = true, id = R.id.detail_comment)
	private TextView commentBtn;

	/**
	 * Retry view; tapping it starts a fresh HtmlParser in widgetClick.
	 */
	@BindView(click = true, id = R.id.load_fail)
	private RelativeLayout loadFail;

	@BindView(id = R.id.loading_Layout)
	private RelativeLayout loadingLayout;// 新闻详情网络正在加载的动画
	@BindView(id = R.id.service_webview)
	private WebView mNewsWebView;// 新闻详情的WebView

	/**
	 * Receives every touch through dispatchTouchEvent so that flings can be detected over the
	 * WebView.
	 */
	private GestureDetector mGesture;// 手势

	private ToastShow toast;

	/** Service Logic. */
	private ServiceLogic mServiceLogic;

	/** Comment Logic. */
	private CommentLogic mCommentLogic;

	/** 接收Intent传递的Service实体 */
	private NewsEntity mNewsEntity;

	/**
	 * Created and registered in registerBroadcast; on a login-success broadcast it stores the
	 * current article for the logged-in user.
	 */
	private BroadcastReceiver mLoginReceiver;

	/**
	 * Copied from the parser in onPageFinished; true means the failure view is shown instead of
	 * the content.
	 */
	private boolean isRefresh = false;

	// 显示加载中的dialog
	private Dialog progressDialog = null;

	/**
	 * Last text typed in the comment dialog, kept even when not submitted and passed into the next
	 * dialog so the draft survives.
	 */
	private String mCommentDetail = null;

	private HtmlParser newsParser = null;

	private DownloadWebImgTask downloadTask = null;

	/**
	 * Whether the current user has stored this article; it decides if the store button cancels or
	 * commits, and which result code back press returns.
	 */
	private Boolean mStoredFlag = false;

	/**
	 * Index into the font dialog choices (0 large, 1 medium, 2 small), read from the "wordSize"
	 * setting with default 1.
	 */
	private int wordSize;

	private UserLogic userLogic = null;

	/**
	 * Set when no serialized entity arrived with the Intent; back press then also opens
	 * TabActivity.
	 */
	private Boolean mTuisongFlag = false;

	UMSocialService shareService;

	/**
	 * This screen switches no fragments, so the hook does nothing.
	 */
	@Override
	protected void changeFragment(BaseFragment targetFragment) {

	}

	@Override
	protected void setContent() {
		setContentView(R.layout.service_detail_layout);
	}

	@Override
	protected void initData() {
		super.initData();

		// The serialized entity under "ServiceEntity" is preferred; without it the entity is
		// rebuilt field by field from plain extras.
		mNewsEntity = (NewsEntity) getIntent()
				.getSerializableExtra("ServiceEntity");
		if (mNewsEntity == null) {
			mNewsEntity = new NewsEntity();
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				mNewsEntity.setNewsId(bundle.getString("newsId"));
				mNewsEntity.setColumnId(bundle.getString("columnId"));
				mNewsEntity.setNewsTitle(bundle.getString("newsTitle"));
				mNewsEntity.setNewsDescription(bundle
						.getString("newsDescription"));
				mNewsEntity.setNewsPicUrl(bundle.getString("newsPicUrl"));
				mNewsEntity.setNewsUrl(bundle.getString("newsUrl"));
				mNewsEntity.setCanComment(bundle.getString("canComment"));
				mNewsEntity.setNewsType(bundle.getString("newsType"));
				// getInt yields 0 when the extra is absent, which keeps commentCount hidden below.
				mNewsEntity.setZanNum(bundle.getInt("zanNum"));
			}

			// Set even when there are no extras at all, leaving an empty entity.
			mTuisongFlag = true;
		}
		shareService = CommonUtil.getUMSocialService(this);
		mGesture = new GestureDetector(this, new GestureListener());
		toast = new ToastShow(this);
		mServiceLogic = new ServiceLogic(this);
		mServiceLogic.setmLogicHandler(this);
		userLogic = new UserLogic();
		userLogic.setDelegate(this);
		mCommentLogic = new CommentLogic(this);
		mCommentLogic.setmLogicHandler(this);
		wordSize = SettingsState.getIntValueByKeyDefault(aty, "wordSize", 1);

		// Not cancelable, so it stays up until a CommentLogic callback calls stopProgressDialog.
		progressDialog = new Dialog(aty, R.style.LodingDialog); // 对话框
		progressDialog.setContentView(R.layout.loading_dialog);
		progressDialog.setCancelable(false);

		// For example, zanNum 5 shows "5", and zanNum 0 hides the counter.
		if (mNewsEntity.getZanNum() > 0) {
			commentCount.setVisibility(View.VISIBLE);
			commentCount.setText(String.valueOf(mNewsEntity.getZanNum()));
		} else {
			commentCount.setVisibility(View.GONE);
		}

		// Only logged-in users get a store check; its answer arrives in onLoadDataFinish or
		// onLoadDataError as StatusCheckStore.
		if (UserLogic.isLogin(aty)) {
			User user = UserLogic.getLoginUserInfo(aty);
			mServiceLogic.checkStoreInfo(mNewsEntity, user);
		}
		// The WebView is configured before HtmlParser receives it, so the client and the JS bridge
		// are in place for whatever it loads.
		setupWebView();
		// 开启窗口硬件加速
		if (CommonUtil.getPhoneAndroidSDK() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// The URL carries the font size: a stored setting of 0 gives "<newsUrl>?size=3".
		newsParser = new HtmlParser(mNewsWebView, getUrl(),
				mNewsEntity.getNewsId(), this);
		// AsyncTask.execute with a single null Void argument.
		newsParser.execute(new Void[] { null });

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pausing and resuming the WebView with the activity stops its page work while the screen
		// is hidden.
		mNewsWebView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mNewsWebView.onPause();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {

		mNewsWebView.setBackgroundColor(getResources().getColor(
				R.color.webview_background_color));// 背景色
		WebSettings settingsDetail = mNewsWebView.getSettings();// WebSettings
																// 子类，可以对WebView进行相关设置
		settingsDetail.setLoadWithOverviewMode(true);
		// Uses a cached copy when one exists, even a stale one, and falls back to the network
		// otherwise.
		settingsDetail.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settingsDetail.setJavaScriptEnabled(true);// 允许加载javascript
		settingsDetail.setBlockNetworkImage(false);

		// Exposes Js2JavaInterface to page scripts as the global JsUseJava.
		mNewsWebView.addJavascriptInterface(new Js2JavaInterface(),
				"JsUseJava");
		mNewsWebView.setWebViewClient(new WebViewClient() {

			/**
			 * 覆盖网页默认的加载连接,使所有的页面都从定制的WebView中打开
			 */
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The bridge stays only for pages on the article's host; links to other hosts lose
				// it before loading. Returning true means the WebView loads the URL here instead
				// of handing it on.
				if (isNewsPage(url)) {
					view.addJavascriptInterface(new Js2JavaInterface(),
							"JsUseJava");
				} else {
					view.removeJavascriptInterface("JsUseJava");
				}
				view.loadUrl(url);
				return true;
			}

			// 方法：当页面加载结束时调用
			public void onPageFinished(WebView view, String url) {
				// The parser's refresh flag decides between the content view and the retry view.
				isRefresh = newsParser.isRefresh();
				if (!isRefresh) {
					loadingLayout.setVisibility(View.GONE);
					loadFail.setVisibility(View.GONE);
					mBtnMore.setVisibility(View.VISIBLE);
					// The comment bar and button appear only when canComment equals
					// Constant.TYPE_CAN_COMMENT.
					if (!StringUtils.equals(mNewsEntity.getCanComment(),
							Constant.TYPE_CAN_COMMENT)) {
						layoutComment.setVisibility(View.GONE);
						mBtnComment.setVisibility(View.GONE);
					} else {
						layoutComment.setVisibility(View.VISIBLE);
						mBtnComment.setVisibility(View.VISIBLE);
					}

					// A new DownloadWebImgTask is started on every successful page finish that
					// found images, with the URLs passed as an array.
					final List<String> urlStrs = newsParser.getImgUrls();
					if (urlStrs != null && urlStrs.size() > 0) {
						String[] urlStrArray = new String[urlStrs.size()];
						urlStrs.toArray(urlStrArray);
						downloadTask = new DownloadWebImgTask(aty, mNewsWebView);
						downloadTask.execute(urlStrArray);
					}

				} else {
					// A refresh result shows the retry view; tapping it reloads through load_fail.
					loadingLayout.setVisibility(View.GONE);
					loadFail.setVisibility(View.VISIBLE);
				}
			}

			// 方法当页面加载出错时调用
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		mNewsWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/**
	 * Compares hosts case-insensitively. A URL with no host, such as a relative one, parses to a
	 * null host and counts as not a news page, as does any null input.
	 */
	private boolean isNewsPage(String url) {
		String newsUrl = mNewsEntity.getNewsUrl();
		if (url == null || newsUrl == null) {
			return false;
		}
		String newsHost = Uri.parse(newsUrl).getHost();
		return newsHost != null
				&& StringUtils.equalsIgnoreCase(newsHost, Uri.parse(url).getHost());
	}

	/**
	 * Reads the stored setting, not the wordSize field, so a reload uses the saved size: a stored
	 * 1 gives "<newsUrl>?size=2".
	 */
	private String getUrl() {
		int size = SettingsState.getIntValueByKeyDefault(aty, "wordSize", 1);
		size = changeFontSize(size);
		String url = mNewsEntity.getNewsUrl() + "?size=" + size;
		return url;

	}

	/**
	 * 
	 * @param size
	 *            0:大 1:中 2:小
	 * @return 3:大 2:中 1:小
	 */
	private int changeFontSize(int size) {
		// Values outside 0 to 2 fall through to 1, the same as small.
		int s = 2;
		if (size == 0) {
			s = 3;
		} else if (size == 1) {
			s = 2;
		} else if (size == 2) {
			s = 1;
		} else {
			s = 1;
		}
		return s;

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		int btnId = v.getId();
		switch (btnId) {
		case R.id.btn_return:
			onBackPressed();
			break;
		case R.id.layout_btn_share:
			btnShareClick();
			break;
		case R.id.layout_btn_store:
			btnStoreClick();
			break;
		case R.id.layout_btn_comment:
			btnCommentClick();
			break;
		case R.id.detail_font_size:
			// The order matches the size index, so tapping the first entry passes 0 to
			// changeFontSize and sends 3 to the page.
			final String[] array = { "大号字", "中号字", "小号字" };
			new AlertDialog.Builder(aty).setTitle("字体大小")
					.setSingleChoiceItems(array, wordSize,

					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The font changes in place through the page's change_font_size
							// function, without reloading; picking the small entry calls
							// change_font_size(1).
							wordSize = which;
							int size = changeFontSize(which);
							mNewsWebView.loadUrl("javascript:change_font_size("
									+ size + ")");
							dialog.dismiss();
						}

					}).setNegativeButton("取消", null).show();
			break;
		case R.id.detail_comment_content:
			showCommentDialog();
			break;
		case R.id.load_fail:
			// A new HtmlParser is needed because an AsyncTask instance can execute only once.
			loadingLayout.setVisibility(View.VISIBLE);
			loadFail.setVisibility(View.GONE);
			newsParser = null;
			newsParser = new HtmlParser(mNewsWebView, getUrl(),
					mNewsEntity.getNewsId(), this);
			newsParser.execute(new Void[] { null });
		default:

			break;
		}

	}

	/**
	 * 
	 * @Description 展示评论对话框
	 */
	private void showCommentDialog() {
		// The screen width is used to stretch the dialog across the display; setLayout works only
		// after show.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels; // 获取屏幕分辩率宽度
		ServiceCommentDialog commentDialog = new ServiceCommentDialog(this,
				mCommentDetail);
		commentDialog
				.setCommentHandler(new NewsCommentActivity.CommentDialogHandler() {
					@Override
					public void onDialogDismissListener(
							boolean commit, String commentDetail) {
						// The draft is saved whether or not the dialog was submitted.
						mCommentDetail = commentDetail;

						Comment comment = new Comment();
						comment.setDetailId(mNewsEntity.getNewsId());
						comment.setColumnId(mNewsEntity.getColumnId());
						// newsType must be a numeric string; Integer.parseInt throws on null or
						// non-numeric text.
						comment.setDetailType(Integer.parseInt(mNewsEntity
								.getNewsType()));
						comment.setCommentDescription(commentDetail);

						if (commit) {
							if (StringUtils.equals(
									mNewsEntity.getCanComment(),
									Constant.TYPE_CAN_COMMENT)) {
								// The progress dialog stays up until onLoadDataFinish or
								// onLoadDataError for StatusCommitComment dismisses it.
								startProgressDialog();
								User user = UserLogic
										.getLoginUserInfo(aty);
								mCommentLogic.commitCommentInfo(comment,
										user);
							} else {
								// If the article does not accept comments, the comment_error
								// string is shown instead of posting.
								toast.toastShow(getResources().getString(
												R.string.comment_error));
							}
						}
					}
				});
		commentDialog.show();
		commentDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 
	 * @Description 展示社会化分享弹出框
	 * 
	 */
	private void btnShareClick() {

		// WeChat and Moments get the same title, description, picture and "?isshare=1" link. The
		// general share content is then set to "title,url?isshare=1" with the picture before the
		// share panel opens.
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(mNewsEntity.getNewsDescription());
		weixinContent.setTitle(mNewsEntity.getNewsTitle());
		weixinContent.setTargetUrl(mNewsEntity.getNewsUrl() + "?isshare=1");
		weixinContent.setShareImage(new UMImage(this, mNewsEntity
				.getNewsPicUrl()));
		shareService.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(mNewsEntity.getNewsDescription());
		circleMedia.setTitle(mNewsEntity.getNewsTitle());
		circleMedia.setShareImage(new UMImage(this, mNewsEntity.getNewsPicUrl()));
		circleMedia.setTargetUrl(mNewsEntity.getNewsUrl() + "?isshare=1");
		shareService.setShareMedia(circleMedia);
		
		shareService.setShareContent(mNewsEntity.getNewsTitle()+","+mNewsEntity.getNewsUrl()+"?isshare=1");
		shareService.setShareMedia(new UMImage(this, mNewsEntity.getNewsPicUrl()));

		shareService.openShare(this, false);

	}

	/**
	 * 
	 * @Description 点击收藏
	 */
	private void btnStoreClick() {
		// Three paths. Logged in and already stored: cancel through UserLogic, answered in
		// launchData or launchDataError. Logged in and not stored: commit through ServiceLogic,
		// answered in onLoadDataFinish. Not logged in: the login screen opens, and the login
		// broadcast then commits the store.
		if (UserLogic.isLogin(aty)) {
			User user = UserLogic.getLoginUserInfo(aty);
			if (mStoredFlag) {
				RequestParams params = new RequestParams();
				params.put(Constant.KEY_UDID, CommonUtil.getMachineId(this));
				// Credentials are added only when login info exists; the device id and detailId
				// are always sent.
				if (user != null) {
					params.put(Constant.KEY_USERNAME, user.getUserName());
					params.put(Constant.KEY_PASSWORD, user.getPassword());
				}
				params.put("detailId", mNewsEntity.getNewsId());
				userLogic.cancelUserStore(params);

			} else {
				mServiceLogic.commitStoreInfo(mNewsEntity, user);
			}

		} else {
			// 如果未登录跳转到登录界面
			ActivityUtils.skipActivity(aty, LoginActivity.class);
		}
	}

	/**
	 * 
	 * @Description 点击评论
	 */
	private void btnCommentClick() {
		// The entity goes under the same "ServiceEntity" key that initData reads; request code 0,
		// and the result is handled in onActivityResult.
		Intent intent = new Intent(this, NewsCommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ServiceEntity", mNewsEntity);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 refreshes the comments inside the page through refresh_comment(); other
		// codes change nothing.
		if (100 == resultCode) {
			mNewsWebView.loadUrl("javascript:refresh_comment()");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class Js2JavaInterface {

		private Context context;
		private String TAG = "JsUseJaveInterface";

		/**
		 * Called from page script. It builds the gallery from every image URL the parser found,
		 * and position selects the image shown first; imgSrc is only logged. The annotation is
		 * required for the method to be reachable from JavaScript on API 17 and above.
		 */
		@JavascriptInterface
		public void setImgSrc(String imgSrc, int position) {

			List<ImageEntity> list = new ArrayList<ImageEntity>();
			List<String> urlStrs = newsParser.getImgUrls();

			for (String url : urlStrs) {
				ImageEntity image = new ImageEntity();
				image.setImageUrl(url);
				list.add(image);
			}

			Bundle bundle = new Bundle();// 通过Bundle把要展示的图像集合传递到ImageShowActivity
			bundle.putSerializable("imgUrls", (Serializable) list);
			bundle.putInt("imgPosition", position);
			Intent intent = new Intent(NewsDetailActivity.this,
					ImageShowActivity.class);
			intent.putExtras(bundle);

			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);// 屏幕切换效果
			Log.i(TAG, "setImgSrc : " + imgSrc);
		}
	}

	/**
	 * A successful commit switches the icon to stored. For a check, mCode 0 means not stored and
	 * any other code means stored.
	 */
	@Override
	public <T> void onLoadDataFinish(ServiceLogic.ServiceLogicStatus status,
			Object data, int mCode, String mMsg, Map<String, Object> map) {

		switch (status) {
		case StatusCommitStore:
			toast.toastShow(mMsg);
			mBtnStore.setImageResource(R.drawable.detail_selector_stored);
			mStoredFlag = true;
			break;
		case StatusCheckStore:
			if (mCode == 0) {
				mBtnStore.setImageResource(R.drawable.detail_selector_store);
				mStoredFlag = false;
			} else {
				mBtnStore.setImageResource(R.drawable.detail_selector_stored);
				mStoredFlag = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The check status is treated exactly as on success, so the icon follows mCode either way; a
	 * failed commit only shows the message.
	 */
	@Override
	public void onLoadDataError(ServiceLogic.ServiceLogicStatus status,
			int mCode, String mMsg) {
		switch (status) {
		case StatusCommitStore:
			toast.toastShow(mMsg);
			break;
		case StatusCheckStore:
			if (mCode == 0) {
				mBtnStore.setImageResource(R.drawable.detail_selector_store);
				mStoredFlag = false;
			} else {
				mBtnStore.setImageResource(R.drawable.detail_selector_stored);
				mStoredFlag = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A finished comment post dismisses the loading dialog and shows the server's message.
	 */
	@Override
	public <T> void onLoadDataFinish(CommentLogic.CommentLogicStatus status, Object data,
			int mCode, String mMsg, String serverRecord) {
		switch (status) {
		case StatusCommitComment:

			stopProgressDialog();
			toast.toastShow(mMsg);
			break;

		default:
			break;
		}
	}

	/**
	 * A failed post is handled the same way: the dialog is dismissed and the message shown.
	 */
	@Override
	public void onLoadDataError(CommentLogic.CommentLogicStatus status, int mCode, String mMsg) {
		switch (status) {
		case StatusCommitComment:
			stopProgressDialog();
			toast.toastShow(mMsg);
			break;

		default:
			break;
		}
	}

	@Override
	public void registerBroadcast() {
		super.registerBroadcast();
		IntentFilter filter = new IntentFilter(Constant.ACTION_LOGIN_SUCCESS);
		// Any login success seen while registered stores the current article, which completes a
		// store attempt that first sent the user to log in.
		mLoginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				User user = UserLogic.getLoginUserInfo(aty);
				mServiceLogic.commitStoreInfo(mNewsEntity, user);
			}
		};
		this.registerReceiver(mLoginReceiver, filter);
	}

	@Override
	public void unRegisterBroadcast() {
		// The null check covers the case where registerBroadcast never ran.
		if (mLoginReceiver != null) {
			this.unregisterReceiver(mLoginReceiver);
		}
		super.unRegisterBroadcast();
	}

	/**
	 * 
	 * @Description 打开一个正在加载的Loading对话框
	 */
	private void startProgressDialog() {
		progressDialog.show();
	}

	/**
	 * 
	 * @Description 关闭Loading对话框
	 */
	private void stopProgressDialog() {
		progressDialog.dismiss();
	}

	/**
	 * Only tasks still RUNNING are cancelled; pending or finished ones are left alone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (newsParser != null) {
			if (newsParser.getStatus() == AsyncTask.Status.RUNNING) {
				newsParser.cancel(true);
			}
		}
		if (downloadTask != null) {
			if (downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
				downloadTask.cancel(true);
			}
		}
	}

	/**
	 * 
	 * 手势监听类。
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * The minimum swipe distance is converted from dp to pixels once, when the listener is
		 * created.
		 */
		int min = CommonUtil.Dp2Px(aty, Constant.XDISTANCE_MIN);

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// A left fling needs more than min pixels of leftward travel, more horizontal than
			// vertical travel, and speed above XSPEED_MIN. For example, x going from 500 to 300
			// with 40 px of vertical change and min 100 qualifies. The fling is consumed even when
			// comments are disabled.
			if (e1.getX() - e2.getX() > min
					&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
							- e2.getY()) && Math.abs(velocityX) > Constant.XSPEED_MIN) {
				// Fling left
				if (StringUtils.equals(mNewsEntity.getCanComment(),
						Constant.TYPE_CAN_COMMENT)) {
					btnCommentClick();
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
				return true;
			} else if (e2.getX() - e1.getX() > min
					&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
							- e2.getY()) && Math.abs(velocityX) > Constant.XSPEED_MIN) {
				// Fling right
				onBackPressed();
				return true;
			}else {
				return false;
			}

		}
	}

	/**
	 * The gesture detector sees each event first, and normal dispatch still runs, so the WebView
	 * keeps scrolling.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * One Toast is reused, so a new message replaces the text on screen instead of queueing behind
	 * the old one.
	 */
	class ToastShow {

		private Context context;
		private Toast toast = null;

		public ToastShow(Context context) {
			this.context = context;
		}

		public void toastShow(String text) {
			if (toast == null) {
				toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			} else {
				toast.setText(text);
			}
			toast.show();
		}

	}

	@Override
	public void onBackPressed() {
		// Launched without a serialized entity, the activity first opens TabActivity before
		// finishing.
		if (mTuisongFlag) {
			ActivityUtils.skipActivity(this, TabActivity.class);
		}

		// Result 0 tells the caller the article is stored; 1 tells it the article is not.
		if (mStoredFlag) {
			setResult(0);
		} else {
			setResult(1);
		}
		super.onBackPressed();
	}

	/**
	 * Called by UserLogic when a store cancel succeeds; it resets the icon and the flag to not
	 * stored.
	 */
	@Override
	public void launchData(Object result, Object external, Object record) {

		toast.toastShow(getResources().getString(R.string.store_cancel));
		mBtnStore.setImageResource(R.drawable.detail_selector_store);
		mStoredFlag = false;
	}

	@Override
	public void launchDataError(ErrorInfo error) {
		// A failed cancel leaves mStoredFlag unchanged and only shows the error message.
		toast.toastShow(error.getErrorMsg());
	}
}
