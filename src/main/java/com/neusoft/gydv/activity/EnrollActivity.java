/*
 * Collects a name, telephone and email for the activity id passed in the intent. It submits them
 * through UploadLogic with the logged-in user's name and password. This screen registers itself as
 * the data handler, so the reply comes back through launchData or launchDataError. launchData
 * shows the server message and closes the screen on success; launchDataError shows the error text.
 */
package com.neusoft.gydv.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.neusoft.gydv.R;
import com.neusoft.gydv.callback.IDataLaunch;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.commons.ErrorInfo;
import com.neusoft.gydv.entity.UploadInfoEntity;
import com.neusoft.gydv.entity.User;
import com.neusoft.gydv.logic.UploadLogic;
import com.neusoft.gydv.logic.UserLogic;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.KJFragmentActivity;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 活动报名：填写姓名、电话、邮箱，以登录用户提交
 */
public class EnrollActivity extends KJFragmentActivity implements IDataLaunch {

	@BindView(click = true, id = R.id.enroll_return)
	private ImageView mBtnReturn;
	@BindView(id = R.id.enroll_name)
	private EditText inputName;
	@BindView(id = R.id.enroll_telephone)
	private EditText inputTelephone;
	@BindView(id = R.id.enroll_email)
	private EditText inputEmail;
	@BindView(click = true, id = R.id.enroll_submit)
	private Button submitBtn;

	private static String SUCCESS_CODE = "0";

	/** 报名的活动id */
	private String mNewsId;

	@Override
	protected void setContent() {
		setContentView(R.layout.enroll_layout);
	}

	@Override
	protected void changeFragment(BaseFragment targetFragment) {
	}

	@Override
	protected void initData() {
		super.initData();
		mNewsId = getIntent().getStringExtra("newsid");
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.enroll_return:// 返回
			onBackPressed();
			break;
		case R.id.enroll_submit: {// 提交报名
			String name = inputName.getText().toString();
			String telephone = inputTelephone.getText().toString();
			String email = inputEmail.getText().toString();
			// StringUtils.isEmpty treats null and "" as empty, so any blank field stops the submit
			// with a toast. Input made only of spaces still passes.
			if (StringUtils.isEmpty(name) || StringUtils.isEmpty(telephone) || StringUtils.isEmpty(email)) {
				showMsg(getResources().getString(R.string.enroll_msg_check_fail));
				break;
			}
			UploadInfoEntity info = new UploadInfoEntity();
			info.setNewsid(mNewsId);
			info.setName(name);
			info.setTelephone(telephone);
			info.setEmail(email);
			// A new UploadLogic is made for each tap and reports back to this screen. The
			// logged-in user's credentials are read at submit time.
			User user = UserLogic.getLoginUserInfo(aty);
			UploadLogic uploadLogic = new UploadLogic(aty);
			uploadLogic.setmDataHandler(this);
			uploadLogic.uploadInfo(info, user.getUserName(), user.getPassword());
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 报名应答：code为"0"时报名成功并关闭本页，都显示服务端的msg。
	 */
	@Override
	public void launchData(Object result, Object external) {
		// A null reply is dropped without any message.
		if (result == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		Map<String, String> data = (Map<String, String>) result;
		showMsg(data.get(Constant.KEY_MSG));
		// Only code "0" counts as success. Any other code leaves the form open so the user can
		// correct it and submit again.
		if (StringUtils.equals(data.get(Constant.KEY_CODE), SUCCESS_CODE)) {
			finish();
		}
	}

	@Override
	public void launchDataError(ErrorInfo error) {
		showMsg(error.getErrorMsg());
	}

	private void showMsg(String msg) {
		Toast.makeText(aty, msg, Toast.LENGTH_SHORT).show();
	}
}
