package com.neusoft.gydv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.activity.LoginActivity;
import com.neusoft.gydv.activity.RegisterActivity;
import com.neusoft.gydv.activity.UserCommentActivity;
import com.neusoft.gydv.activity.UserLikeActivity;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.entity.User;
import com.neusoft.gydv.logic.UserLogic;
import com.neusoft.gydv.utils.SettingsState;
import com.umeng.message.PushAgent;

import org.kymjs.aframe.ui.ActivityUtils;
import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * “我的”页面：登录、注册、退出登录，以及推送、Wi-Fi下加载图片、字号三项设置
 */
public class UserFragment extends BaseFragment {

	private Activity aty;

	@BindView(id = R.id.user_logged_out)
	private LinearLayout loggedOutLayout;
	@BindView(id = R.id.user_login_btn, click = true)
	private Button loginBtn;
	@BindView(id = R.id.user_register_btn, click = true)
	private Button registerBtn;

	@BindView(id = R.id.user_logged_in)
	private LinearLayout loggedInLayout;
	@BindView(id = R.id.user_name)
	private TextView userName;
	@BindView(id = R.id.user_comment_btn, click = true)
	private Button commentBtn;
	@BindView(id = R.id.user_like_btn, click = true)
	private Button likeBtn;
	@BindView(id = R.id.user_logout_btn, click = true)
	private Button logoutBtn;

	@BindView(id = R.id.setting_push)
	private CheckBox pushBox;
	@BindView(id = R.id.setting_wifi)
	private CheckBox wifiBox;
	@BindView(id = R.id.setting_word_size)
	private RadioGroup wordSizeGroup;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return inflater.inflate(R.layout.user_layout, container, false);
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		aty = getActivity();

		pushBox.setChecked(SettingsState.getStateByKeyDefault(aty, Constant.SHARE_PUSH, true));
		pushBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceManager.getDefaultSharedPreferences(aty).edit()
						.putBoolean(Constant.SHARE_PUSH, isChecked).commit();
				if (isChecked) {
					PushAgent.getInstance(aty).enable();
				} else {
					PushAgent.getInstance(aty).disable();
				}
			}
		});

		wifiBox.setChecked(SettingsState.getStateByKeyDefault(aty, Constant.SHARE_WIFI, false));
		wifiBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceManager.getDefaultSharedPreferences(aty).edit()
						.putBoolean(Constant.SHARE_WIFI, isChecked).commit();
			}
		});

		// 单选按钮的顺序就是字号的值：0大、1中、2小
		int wordSize = SettingsState.getIntValueByKeyDefault(aty, Constant.SHARE_WORD_SIZE, 1);
		wordSizeGroup.check(wordSizeGroup.getChildAt(wordSize).getId());
		wordSizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				PreferenceManager.getDefaultSharedPreferences(aty).edit()
						.putInt(Constant.SHARE_WORD_SIZE, group.indexOfChild(group.findViewById(checkedId)))
						.commit();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		showLoginState();
	}

	/** 按登录状态显示登录注册或用户名 */
	private void showLoginState() {
		User user = UserLogic.getLoginUserInfo(aty);
		loggedOutLayout.setVisibility(user == null ? View.VISIBLE : View.GONE);
		loggedInLayout.setVisibility(user == null ? View.GONE : View.VISIBLE);
		userName.setText(user == null ? "" : user.getUserName());
	}

	@Override
	protected void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.user_login_btn:
			ActivityUtils.skipActivity(aty, LoginActivity.class);
			break;
		case R.id.user_register_btn:
			ActivityUtils.skipActivity(aty, RegisterActivity.class);
			break;
		case R.id.user_comment_btn:
			ActivityUtils.skipActivity(aty, UserCommentActivity.class);
			break;
		case R.id.user_like_btn:
			ActivityUtils.skipActivity(aty, UserLikeActivity.class);
			break;
		case R.id.user_logout_btn:
			UserLogic.removeUserLoginStatus(aty);
			showLoginState();
			break;
		default:
			break;
		}
	}
}
