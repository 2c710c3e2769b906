/*
 * Drives a login screen: two text watchers enable the login button only while both the name and
 * password fields hold text, and a click sends the device id, name and password through
 * UserLogic.doLogin while a non-cancelable loading dialog is shown. UserLogic answers through
 * launchData; a success code "0" starts a second request for user info with the same parameters.
 * That info is stored as the login state, a login-success broadcast is sent, and the screen
 * closes. Any failure hides the dialog and shows an alert, and a rightward fling or a successful
 * registration also closes the screen.
 */
package com.neusoft.gydv.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.devspark.appmsg.AppMsg;
import com.loopj.android.http.RequestParams;
import com.neusoft.gydv.R;
import com.neusoft.gydv.callback.IListLaunch;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.commons.ErrorInfo;
import com.neusoft.gydv.entity.User;
import com.neusoft.gydv.logic.UserLogic;
import com.neusoft.gydv.utils.CommonUtil;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.kymjs.aframe.ui.ActivityUtils;
import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.KJFragmentActivity;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 
 * 登录处理类
 * 
 */
public class LoginActivity extends KJFragmentActivity implements IListLaunch {

	@BindView(id = R.id.backBtn, click = true)
	private ImageView backBtn;

	@BindView(id = R.id.inputName, click = true)
	private EditText inputName;

	@BindView(id = R.id.inputPassword, click = true)
	private EditText inputPassword;

	@BindView(id = R.id.loginBtn, click = true)
	private Button loginBtn;

	@BindView(id = R.id.registerBtn, click = true)
	private Button registerBtn;

	/** 页面标签 */
	private String TAG = LoginActivity.class.getName();

	/** 手势 **/
	private GestureDetector mGesture;

	/**
	 * Created in initWidget with this activity as its delegate, so login and user-info replies
	 * arrive in launchData or launchDataError.
	 */
	private UserLogic userLogic = null;
	private LoginActivity self = null;
	/**
	 * Response code that marks a successful login; StringUtils.equals treats a missing code as
	 * failure.
	 */
	private static String SUCCESS_CODE = "0";

	/**
	 * Not cancelable, so it stays up until stopProgressDialog runs on one of the outcomes in
	 * launchData or launchDataError.
	 */
	private Dialog progressDialog = null;

	/** ScrollView **/
	private ScrollView scrollView_login;

	@Override
	protected void setContent() {
		setContentView(R.layout.login_main);
	}

	@Override
	protected void changeFragment(BaseFragment targetFragment) {
	}

	@Override
	protected void initWidget() {
		super.initWidget();

		self = this;

		mGesture = new GestureDetector(this, new GestureListener());
		progressDialog = new Dialog(self, R.style.LodingDialog);
		progressDialog.setContentView(R.layout.loading_dialog);
		progressDialog.setCancelable(false);

		userLogic = new UserLogic();
		// Must be set before any click can reach doLogin, or the replies would have nowhere to go.
		userLogic.setDelegate(self);

		scrollView_login = (ScrollView) findViewById(R.id.scrollView_login);
	}

	@Override
	protected void initData() {
		super.initData();

		inputName.addTextChangedListener(new NameTextWatcher());
		inputPassword.addTextChangedListener(new PasswordTextWatcher());

		// Starts disabled because both fields are empty until a watcher sees text in both.
		loginBtn.setEnabled(false);

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.backBtn:
			Log.d(getLocalClassName(), "backBtn click");
			onBackPressed();
			break;
		case R.id.loginBtn:

			String userName = inputName.getText().toString();
			String password = inputPassword.getText().toString();
			// Rechecked at click time, e.g. name "a" with an empty password shows the check-fail
			// message and sends nothing.
			if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)) {
				String msg = self.getResources().getString(
						R.string.login_msg_check_fail);
				showMsg(msg);
			} else {

				RequestParams params = new RequestParams();
				// The same three parameters are rebuilt in launchData for the user-info request
				// after a successful login.
				params.put(Constant.KEY_UDID, CommonUtil.getMachineId(self));
				params.put(Constant.KEY_USERNAME, inputName.getText().toString());
				params.put(Constant.KEY_PASSWORD, inputPassword.getText().toString());
				startProgressDialog();
				userLogic.doLogin(params);
			}

			break;

		case R.id.registerBtn:
			// Request code 0 is matched in onActivityResult, so a registration ending with
			// RESULT_OK closes this screen too.
			ActivityUtils.skipActivityForResult(aty, RegisterActivity.class, 0);
			Log.d(getLocalClassName(), "registerBtn click");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as a cancelled registration, leaves the login screen open.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finish();
		}
	}

	class NameTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads both fields instead of s, so typing in either field re-evaluates the button;
			// PasswordTextWatcher repeats this exact check.
			String strName = inputName.getText().toString();
			String strPassword = inputPassword.getText().toString();
			if (strName == null || strName.isEmpty() || strPassword == null || strPassword.isEmpty()) {
				loginBtn.setEnabled(false);
				loginBtn.setBackgroundResource(R.drawable.round_button_gray);
			} else {
				loginBtn.setEnabled(true);
				loginBtn.setBackgroundResource(R.drawable.round_button_yellow);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	class PasswordTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String strName = inputName.getText().toString();
			String strPassword = inputPassword.getText().toString();
			if (strName == null || strName.isEmpty() || strPassword == null || strPassword.isEmpty()) {
				loginBtn.setEnabled(false);
				loginBtn.setBackgroundResource(R.drawable.round_button_gray);
			} else {
				loginBtn.setEnabled(true);
				loginBtn.setBackgroundResource(R.drawable.round_button_yellow);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * external names which request finished and record is unused; the dialog stays up between the
	 * login and user-info steps and is dismissed only on a failure or after the info is saved.
	 */
	@Override
	public void launchData(Object result, Object external, Object record) {

		// 登陆处理
		if (external == UserLogic.USER_LOGIC_ACTION.LOGIN) {

			if (result == null) {
				stopProgressDialog();
				String msg = self.getResources().getString(
						R.string.login_msg_login_fail);
				showMsg(msg);
			} else {

				@SuppressWarnings("unchecked")
				Map<String, String> data = (Map<String, String>) result;
				String code = data.get(Constant.KEY_CODE);
				String msg = data.get(Constant.KEY_MSG);

				// Only code "0" moves on to the user-info request; any other or missing code shows
				// the server's message.
				if (StringUtils.equals(code, SUCCESS_CODE)) {

					RequestParams params = new RequestParams();
					params.put(Constant.KEY_UDID, CommonUtil.getMachineId(self));
					params.put(Constant.KEY_USERNAME, inputName.getText().toString());
					params.put(Constant.KEY_PASSWORD, inputPassword.getText().toString());
					userLogic.doGetUserInfoFromNet(params);
				} else {
					stopProgressDialog();
					showMsg(msg);
				}
			}
		} else if (external == UserLogic.USER_LOGIC_ACTION.GET_USER_INFO) {
			// 保存用户信息
			if (result == null) {
				stopProgressDialog();
				String msg = self.getResources().getString(
						R.string.login_msg_userinfo_fail);
				showMsg(msg);
			} else {
				User user = (User) result;
				// The fields are read again when the info arrives, so the stored login state holds
				// whatever the inputs contain at that moment.
				user.setUserName(inputName.getText().toString());
				user.setPassword(inputPassword.getText().toString());
				// 保存用户登陆态
				UserLogic.saveUserLoginStatus(self, user);
				stopProgressDialog();
				Intent intent = new Intent(Constant.ACTION_LOGIN_SUCCESS);
				// A "newsid" passed to this screen is forwarded in the broadcast only when it is
				// non-empty.
				String newsId = getIntent().getStringExtra("newsid");
				if(StringUtils.isNotEmpty(newsId)){
					intent.putExtra("newsid", newsId);
				}
				sendBroadcast(intent);
				onBackPressed();
			}
		}
	}

	@Override
	public void launchDataError(ErrorInfo error) {
		stopProgressDialog();
		String msg = "";
		// Code -1 maps to the generic network-failure text; any other code shows the error's own
		// message, and String.valueOf turns a null message into "null".
		if (error.getErrorCode() == -1) {
			msg = self.getResources().getString(R.string.common_msg_network_fail);
		} else {
			msg = String.valueOf(error.getErrorMsg());
		}

		showMsg(msg);
	}

	/**
	 * 显示错误信息
	 * 
	 * @param msg
	 */
	private void showMsg(String msg) {
		Log.w(TAG, msg);
		CommonUtil.showAppMsg(self, msg, AppMsg.STYLE_ALERT);
	}

	private void startProgressDialog() {
		progressDialog.show();
	}

	private void stopProgressDialog() {
		progressDialog.dismiss();
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Minimum horizontal distance in pixels, converted from the dp constant once when the
		 * listener is created.
		 */
		int min = CommonUtil.Dp2Px(aty, Constant.XDISTANCE_MIN);

		public GestureListener() {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Needs a left-to-right move longer than min that is more horizontal than vertical,
			// e.g. x from 100 to 400 with y from 200 to 260 passes when min is under 300; the x
			// speed must also exceed XSPEED_MIN.
			if (e2.getX() - e1.getX() > min && Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
				if (Math.abs(velocityX) > Constant.XSPEED_MIN)
					onBackPressed();
			}

			// Returns false so the fling is never reported as consumed.
			return false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Each touch reaches the detector before normal dispatch, so a fling is seen even when it
		// starts over the scroll view or the input fields.
		mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

}
