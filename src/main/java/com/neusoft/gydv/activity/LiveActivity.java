/*
 * Shows a live page in a WebView and wraps it with native share, favourite, comment and font-size
 * controls. initData rebuilds the news entity from the intent, wires ServiceLogic, CommentLogic
 * and UserLogic to report back to this activity, then loads the page. Server results arrive
 * through the onLoadDataFinish/onLoadDataError overloads and launchData/launchDataError, which
 * update the favourite icon, mStoredFlag and toasts. The page calls back into Java through the
 * JsUseJava bridge, and Java calls page functions through "javascript:" URLs. Horizontal flings on
 * any touch open comments or go back.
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
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.neusoft.gydv.logic.CommentLogic;
import com.neusoft.gydv.logic.CommentLogic.CommentLogicHandler;
import com.neusoft.gydv.logic.CommentLogic.CommentLogicStatus;
import com.neusoft.gydv.logic.ServiceLogic;
import com.neusoft.gydv.logic.ServiceLogic.ServiceLogicHandler;
import com.neusoft.gydv.logic.ServiceLogic.ServiceLogicStatus;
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
 * 类LiveActivity.java的实现描述：直播页面
 * 
 */
public class LiveActivity extends KJFragmentActivity implements
		ServiceLogicHandler, CommentLogicHandler, IListLaunch {

	/**
	 * Views are injected by id through BindView; those marked click = true send their taps to
	 * widgetClick, which handles only some of these ids.
	 */
	@BindView(id = R.id.loading_Layout)
	private RelativeLayout loadingLayout;
	@BindView(id = R.id.service_webview)
	private WebView mNewsWebView;

	@BindView(click = true, id = R.id.layout_btn_share)
	private ImageView mBtnShare;
	@BindView(click = true, id = R.id.layout_btn_store)
	private ImageView mBtnStore;
	@BindView(click = true, id = R.id.layout_btn_comment)
	private ImageView mBtnComment;
	@BindView(click = true, id = R.id.btn_return)
	private ImageView mBtnReturn;
	@BindView(click = true, id = R.id.detail_font_size)
	private ImageView detailFontSize;
	@BindView(id = R.id.btn_more)
	private RelativeLayout mBtnMore;

	@BindView(click = true, id = R.id.comment_count)
	private TextView commentCount;
	@BindView(click = true, id = R.id.detail_comment_content)
	private EditText commentContent;
	@BindView(click = true, id = R.id.detail_comment)
	private TextView commentBtn;
	@BindView(id = R.id.layout_comment)
	private LinearLayout layoutComment;
	@BindView(click = true, id = R.id.load_fail)
	private RelativeLayout loadFail;

	/**
	 * Source of the page URL, share text, favourite and comment requests; initData always leaves
	 * this non-null.
	 */
	private NewsEntity mNewsEntity;
	private CommentLogic mCommentLogic;

	/**
	 * Index of the font dialog choice (0 large, 1 medium, 2 small), used to preselect the dialog;
	 * the dialog updates only this field, while getUrl reads the stored setting again.
	 */
	private int wordSize;
	private BroadcastReceiver mLoginReceiver;// 登录
	UMSocialService shareService;
	private ToastShow toast;
	private GestureDetector mGesture;// 定义手势检测器实例
	private boolean isRefresh = false;

	private ServiceLogic mServiceLogic;
	private Dialog progressDialog = null;
	/**
	 * Draft comment text, passed back into the next comment dialog so unsent text reappears.
	 */
	private String mCommentDetail = null;

	/**
	 * True when the server reports this item as a favourite; decides store versus cancel in
	 * btnStoreClick and the result code sent back on exit.
	 */
	private Boolean mStoredFlag = false;// 默认未收藏

	private UserLogic userLogic = null;
	/**
	 * Cleared by onReceivedError so the onPageFinished that follows an error leaves the failure
	 * view showing; reset to true by the retry tap.
	 */
	private Boolean mLoadSuccess = true;
	/**
	 * Set only when the entity had to be rebuilt from loose extras, and then makes back navigation
	 * go to TabActivity.
	 */
	private Boolean mTuisongFlag = false;// 是否推送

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
		// Callers either pass a whole serialized entity under "ServiceEntity" or pass its fields
		// one by one as extras.
		mNewsEntity = (NewsEntity) getIntent().getSerializableExtra(
				"ServiceEntity");
		// Fallback for intents without a serialized entity; an intent with no extras still yields
		// an empty entity, so later getters return whatever NewsEntity defaults to.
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
				// getInt returns 0 when "zanNum" is absent, which hides the count badge below.
				mNewsEntity.setZanNum(bundle.getInt("zanNum"));
			}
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

		// Stored font index with default 1 (medium), matching the dialog's item order.
		wordSize = SettingsState.getIntValueByKeyDefault(aty, "wordSize", 1);

		progressDialog = new Dialog(aty, R.style.LodingDialog);
		progressDialog.setContentView(R.layout.loading_dialog);
		// Not cancelable, so it stays until a comment callback calls stopProgressDialog.
		progressDialog.setCancelable(false);

		// 评论
		if (mNewsEntity.getZanNum() > 0) {
			commentCount.setVisibility(View.VISIBLE);
			commentCount.setText(String.valueOf(mNewsEntity.getZanNum()));
		} else {
			commentCount.setVisibility(View.GONE);
		}

		// 判断该新闻是否被收藏
		if (UserLogic.isLogin(aty)) {
			User user = UserLogic.getLoginUserInfo(aty);
			mServiceLogic.checkStoreInfo(mNewsEntity, user);
		}

		setupWebView();

		// 判断系统版本号,是否支持硬件加速
		if (CommonUtil.getPhoneAndroidSDK() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarding lifecycle calls pauses and resumes the WebView together with the activity.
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
				R.color.webview_background_color));
		WebSettings settings = mNewsWebView.getSettings();
		settings.setLoadWithOverviewMode(true);// 适应屏幕
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		// JavaScript is required both for the JsUseJava bridge and for the change_font_size and
		// refresh_comment calls made from Java.
		settings.setJavaScriptEnabled(true);// 支持js交互
		settings.setBlockNetworkImage(false);// 解决图片不显示

		// 加载需要显示的网页
		mNewsWebView.addJavascriptInterface(new Js2JavaInterface(),
				"JsUseJava");
		mNewsWebView.loadUrl(getUrl());
		mNewsWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// "JsUseJava" stays only while the page is on the live page's own host.
				if (StringUtils.equalsIgnoreCase(Uri.parse(mNewsEntity.getNewsUrl()).getHost(), Uri.parse(url).getHost())) {
					view.addJavascriptInterface(new Js2JavaInterface(), "JsUseJava");
				} else {
					view.removeJavascriptInterface("JsUseJava");
				}
				// Loading the URL here and returning true keeps every link inside this WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished also runs after a failed load, so this guard keeps the failure
				// view up when mLoadSuccess is false.
				if (mLoadSuccess) {
					loadingLayout.setVisibility(View.GONE);
					loadFail.setVisibility(View.GONE);
					// Comment controls appear only when canComment equals
					// Constant.TYPE_CAN_COMMENT; any other value, null included, hides them.
					if (!StringUtils.equals(mNewsEntity.getCanComment(),
							Constant.TYPE_CAN_COMMENT)) {
						layoutComment.setVisibility(View.GONE);
						mBtnComment.setVisibility(View.GONE);
					} else {
						layoutComment.setVisibility(View.VISIBLE);
						mBtnComment.setVisibility(View.VISIBLE);
					}
				}
				mBtnMore.setVisibility(View.VISIBLE);
				// The font-size button is hidden once any page finishes, so the dialog in
				// widgetClick cannot be reached from this screen after loading.
				detailFontSize.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Marks the load as failed so the following onPageFinished skips hiding the
				// failure view.
				mLoadSuccess = false;
				loadingLayout.setVisibility(View.GONE);
				loadFail.setVisibility(View.VISIBLE);
			}

		});
		mNewsWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	private String getUrl() {
		// Builds newsUrl plus a size parameter; for example a stored index of 0 becomes size 3,
		// giving "<newsUrl>?size=3".
		int size = SettingsState.getIntValueByKeyDefault(aty, "wordSize", 1);
		size = changeFontSize(size);

		String serviceDetailUrl = mNewsEntity.getNewsUrl() + "?size=" + size;
		return serviceDetailUrl;
	}

	private int changeFontSize(int size) {
		// Reverses the dialog index into the page's size scale: 0 gives 3, 1 gives 2, 2 gives 1,
		// and any other value falls back to 1.
		return size == 0 ? 3 : (size == 1 ? 2 : (size == 2 ? 1 : 1));
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		int btnId = v.getId();
		switch (btnId) {
		// 返回
		case R.id.btn_return: {
			onBackPressed();
			break;
		}
		case R.id.layout_btn_share: // 分享
			btnShareClick();
			break;
		case R.id.layout_btn_store: // 收藏与取消收藏
			btnStoreClick();
			break;
		case R.id.layout_btn_comment: // 评论
			btnCommentClick();
			break;
		case R.id.detail_font_size: {// 字体大小
			// Item order must match the indexes changeFontSize expects: large, medium, small.
			final String[] array = new String[] { "大号字", "中号字", "小号字" };
			new AlertDialog.Builder(aty)
					.setTitle("字体大小")
					.setSingleChoiceItems(array, wordSize,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									wordSize = which;

									// Changes the font in place through the page's
									// change_font_size function instead of reloading the URL.
									int size = changeFontSize(which);
									mNewsWebView
											.loadUrl("javascript:change_font_size("
													+ size + ")");
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
			break;
		}
		case R.id.detail_comment_content: // 底部评论框
			showCommentDialog();
			break;
		case R.id.load_fail:
			// Retry: resetting mLoadSuccess first lets the next onPageFinished hide both the
			// loading and failure views.
			mLoadSuccess = true;
			loadingLayout.setVisibility(View.VISIBLE);
			loadFail.setVisibility(View.GONE);
			mNewsWebView.loadUrl(getUrl());
			break;
		}
	}

	/**
	 * 弹出评论对话框
	 * */
	private void showCommentDialog() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels, applied after show so the comment dialog spans the full width.
		int width = dm.widthPixels;
		ServiceCommentDialog commentDialog = new ServiceCommentDialog(this,
				mCommentDetail);
		// 设置弹出Dialog接口
		commentDialog.setCommentHandler(new NewsCommentActivity.CommentDialogHandler() {

			@Override
			public void onDialogDismissListener(boolean commit,
					String commentDetail) {
				// The draft is kept whether or not it was sent, so closing without sending keeps
				// the text.
				mCommentDetail = commentDetail;

				Comment comment = new Comment();
				comment.setDetailId(mNewsEntity.getNewsId());
				comment.setColumnId(mNewsEntity.getColumnId());
				// newsType must be a numeric string; Integer.parseInt throws on null or
				// non-numeric values, and this runs even when commit is false.
				comment.setDetailType(Integer.parseInt(mNewsEntity
						.getNewsType()));
				comment.setCommentDescription(commentDetail);

				// Closing without sending only saves the draft; a send re-checks canComment before
				// showing the spinner.
				if (commit) {
					// 检查评论是否有效
					if (StringUtils.equals(mNewsEntity.getCanComment(),
							Constant.TYPE_CAN_COMMENT)) {
						// 提交评论
						startProgressDialog();
						// The logged-in user is passed to commitCommentInfo; the spinner is
						// dismissed in either CommentLogic callback.
						User user = UserLogic.getLoginUserInfo(aty);
						mCommentLogic.commitCommentInfo(comment, user);
					} else {
						// 该新闻不能评论
						toast.toastShow(getResources().getString(
								R.string.comment_error));
					}
				}
			}
		});
		commentDialog.show();
		commentDialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 分享
	 * */
	private void btnShareClick() {
		// 添加微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置分享文字
		weixinContent.setShareContent(mNewsEntity.getNewsDescription());
		// 设置title
		weixinContent.setTitle(mNewsEntity.getNewsTitle());
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(mNewsEntity.getNewsUrl() + "?isshare=1");
		// 设置分享图片
		weixinContent.setShareImage(new UMImage(this, mNewsEntity
				.getNewsPicUrl()));
		// Both chat share contents use the same title, description, image and a target of newsUrl
		// with "?isshare=1" appended, e.g. "<newsUrl>?isshare=1".
		shareService.setShareMedia(weixinContent);

		// 添加微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(mNewsEntity.getNewsDescription());
		// 设置朋友圈title
		circleMedia.setTitle(mNewsEntity.getNewsTitle());
		circleMedia.setShareImage(new UMImage(this, mNewsEntity.getNewsPicUrl()));
		circleMedia.setTargetUrl(mNewsEntity.getNewsUrl() + "?isshare=1");
		shareService.setShareMedia(circleMedia);

		// 设置分享文字
		shareService.setShareContent(mNewsEntity.getNewsTitle() + ","
				+ mNewsEntity.getNewsUrl() + "?isshare=1");
		// 设置分享图片
		shareService.setShareMedia(new UMImage(this, mNewsEntity.getNewsPicUrl()));

		// The share panel opens only after all media and content have been set on shareService.
		shareService.openShare(this, false);
	}

	/**
	 * 收藏
	 */
	private void btnStoreClick() {
		// Logged-out users are sent to LoginActivity; the login broadcast registered below then
		// stores the item.
		if (UserLogic.isLogin(aty)) {
			// 提交收藏信息
			User user = UserLogic.getLoginUserInfo(aty);
			// An existing favourite is cancelled through userLogic, whose outcome arrives in
			// launchData or launchDataError rather than in the ServiceLogic callbacks.
			if (mStoredFlag) {
				RequestParams params = new RequestParams();
				params.put(Constant.KEY_UDID, CommonUtil.getMachineId(this));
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
			ActivityUtils.skipActivity(aty, LoginActivity.class);
		}
	}

	/**
	 * 评论
	 */
	private void btnCommentClick() {
		Intent intent = new Intent(this, NewsCommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ServiceEntity", mNewsEntity);
		intent.putExtras(bundle);
		// Request code 0 is not checked on return; onActivityResult reacts only to result code
		// 100.
		startActivityForResult(intent, 0);

		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 100 from the comment screen makes the page reload its comments through
		// refresh_comment.
		if (100 == resultCode) {
			mNewsWebView.loadUrl("javascript:refresh_comment()");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public <T> void onLoadDataFinish(ServiceLogicStatus status, Object data,
			int mCode, String mMsg, Map<String, Object> map) {
		switch (status) {
		// A successful store switches the icon to the stored drawable so the next tap cancels.
		case StatusCommitStore: {// 收藏成功
			// 收藏
			toast.toastShow(mMsg);
			mBtnStore.setImageResource(R.drawable.detail_selector_stored);
			mStoredFlag = true;
			break;
		}
		case StatusCheckStore: {// 检查成功
			// mCode 0 means not stored; any other code is treated as already stored.
			if (mCode == 0) {// 成功，未收藏
				mBtnStore.setImageResource(R.drawable.detail_selector_store);
				mStoredFlag = false;
			} else {// 已收藏
				mBtnStore.setImageResource(R.drawable.detail_selector_stored);
				mStoredFlag = true;
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onLoadDataError(ServiceLogicStatus status, int mCode, String mMsg) {
		switch (status) {
		case StatusCommitStore: {// 收藏失败
			// 收藏
			toast.toastShow(mMsg);
			break;
		}
		case StatusCheckStore: {// 检查失败
			// The error path applies the same code rule, so a failed check can still mark the item
			// as stored when mCode is non-zero.
			if (mCode == 0) {// 成功，未收藏
				mBtnStore.setImageResource(R.drawable.detail_selector_store);
				mStoredFlag = false;
			} else {// 已收藏
				mBtnStore.setImageResource(R.drawable.detail_selector_stored);
				mStoredFlag = true;
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public <T> void onLoadDataFinish(CommentLogicStatus status, Object data,
			int mCode, String mMsg, String serverRecord) {
		switch (status) {
		// Both success and failure dismiss the spinner started in showCommentDialog and show the
		// server message.
		case StatusCommitComment: {// 评论成功
			stopProgressDialog();
			toast.toastShow(mMsg);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onLoadDataError(CommentLogicStatus status, int mCode, String mMsg) {
		switch (status) {
		case StatusCommitComment: // 评论失败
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
		// 注册广播,用于登录后,提交收藏信息
		IntentFilter filter = new IntentFilter(Constant.ACTION_LOGIN_SUCCESS);
		// Any login-success broadcast received while registered stores the current item, which
		// completes the favourite tap that first sent the user to log in.
		mLoginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 提交收藏信息
				User user = UserLogic.getLoginUserInfo(aty);
				mServiceLogic.commitStoreInfo(mNewsEntity, user);
			}
		};

		registerReceiver(mLoginReceiver, filter);
	}

	@Override
	public void unRegisterBroadcast() {
		// Skips unregistering when the receiver was never created.
		if (mLoginReceiver != null) {
			unregisterReceiver(mLoginReceiver);
		}
		super.unRegisterBroadcast();
	}

	private void startProgressDialog() {
		progressDialog.show();
	}

	private void stopProgressDialog() {
		progressDialog.dismiss();
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before the activity's window goes, and the WebView is destroyed
		// before super.onDestroy.
		progressDialog.dismiss();
		mNewsWebView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the gesture detector first, including those the WebView later
		// consumes; the event is always passed on unchanged.
		mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// When opened without a serialized entity, going back also starts TabActivity before this
		// activity finishes.
		if (mTuisongFlag) {
			// 推送跳转到主页面
			ActivityUtils.skipActivity(this, TabActivity.class);
		}
		// Result code 0 tells the caller the item is a favourite, 1 that it is not.
		if (mStoredFlag) {
			setResult(0);
		} else {
			setResult(1);
		}
		super.onBackPressed();
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Minimum horizontal fling distance, converted from dp to pixels once when the listener is
		 * created.
		 */
		int min = CommonUtil.Dp2Px(aty, Constant.XDISTANCE_MIN);

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			// Leftward fling: the x distance must exceed min, be larger than the y distance, and
			// the x speed must exceed XSPEED_MIN; for example a fling from x=500 to x=200 with a y
			// change of 40 opens comments if 300 exceeds min.
			if ((e1.getX() - e2.getX() > min)
					&& (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
							- e2.getY())) && Math.abs(velocityX) > Constant.XSPEED_MIN) {
				if (StringUtils.equals(mNewsEntity.getCanComment(),
						Constant.TYPE_CAN_COMMENT)) {
					btnCommentClick();
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
				// A qualifying left fling counts as handled even when comments are disabled and
				// nothing opens.
				result = true;
			} else if (((e2.getX() - e1.getX()) > min)
					&& (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
							- e2.getY())) && Math.abs(velocityX) > Constant.XSPEED_MIN) {
				// The mirrored rightward fling acts like the back key, including the result code
				// and the TabActivity jump.
				onBackPressed();
				result = true;
			}
			return result;
		}
	}

	class Js2JavaInterface {

		private Context context;
		private String TAG = "JsUseJaveInterface";

		/**
		 * 点击后显示图片
		 * **/
		@JavascriptInterface
		public void setLiveImgSrc(String imgSrc, int position) {

			List<ImageEntity> list = new ArrayList<ImageEntity>();
			// imgSrc is a comma-separated URL list; for example "a.jpg,b.jpg" with position 1
			// opens ImageShowActivity on the second image.
			String[] urlStrs = imgSrc.split(",");
			for (String url : urlStrs) {
				ImageEntity image = new ImageEntity();
				image.setImageUrl(url);
				list.add(image);
			}

			Bundle bundle = new Bundle();
			// The cast works because ArrayList is Serializable; ImageShowActivity reads the list
			// under "imgUrls" and the start index under "imgPosition".
			bundle.putSerializable("imgUrls", (Serializable) list);
			bundle.putInt("imgPosition", position);

			Intent intent = new Intent(LiveActivity.this,
					ImageShowActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			Log.i(TAG, "setImgSrc : " + imgSrc);
		}

	}

	@Override
	public void launchData(Object result, Object external, Object record) {
		// UserLogic result for a cancelled favourite: reset the icon and flag so the next tap
		// stores again.
		toast.toastShow(getResources().getString(R.string.store_cancel));

		mBtnStore.setImageResource(R.drawable.detail_selector_store);
		mStoredFlag = false;
	}

	@Override
	public void launchDataError(ErrorInfo error) {
		toast.toastShow(error.getErrorMsg());
	}

	/**
	 * Toast 公共类
	 */
	class ToastShow {

		private Context context;
		private Toast toast = null;

		public ToastShow(Context context) {
			this.context = context;
		}

		public void toastShow(String text) {
			// The first call creates the toast; later calls only swap its text before showing it
			// again.
			if (toast == null) {
				toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			} else {
				toast.setText(text);
			}
			toast.show();
		}
	}
}
