/*
 * Robolectric tests of logging in and registering by typing into the real screens and clicking
 * their buttons, with the stub server answering. Each test starts the server first. register()
 * fills in and submits the registration form and returns without waiting. loginBroadcast() checks
 * that exactly one login-success broadcast was sent and returns it. shows() searches the whole
 * window's view tree for a view displaying a given text, which is how error messages are detected.
 */
package com.neusoft.gydv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.TestServer;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.logic.UserLogic;
import com.neusoft.gydv.server.NewsServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 登录与注册：在界面上输入、点击，经服务端替身完成 */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

	/**
	 * The one Robolectric application; the login status and the recorded broadcasts that the
	 * assertions read are kept on it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		TestServer.start();
	}

	@Test
	public void loginWrongThenRightPassword() {
		// A fresh name per run, so registration never meets an existing user.
		String name = "login" + System.nanoTime();
		TestServer.await(register(null, name, "pw", "pw")::isFinishing);
		// Registering also logs in and broadcasts. Both are undone, so the login below starts
		// logged out with no broadcasts recorded.
		UserLogic.removeUserLoginStatus(app);
		shadowOf(app).clearBroadcastIntents();
		// The "newsid" passed to login must come back in the success broadcast.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class).putExtra("newsid", "42")).setup().get();

		type(login, R.id.inputName, name);
		type(login, R.id.inputPassword, "wrong");
		login.findViewById(R.id.loginBtn).performClick();
		// The progress dialog shows while the request is pending and must be dismissed once the
		// error reply arrives.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestServer.await(() -> shows(login, "用户名或密码错误"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(UserLogic.isLogin(app));

		type(login, R.id.inputPassword, "pw");
		login.findViewById(R.id.loginBtn).performClick();
		TestServer.await(login::isFinishing);
		assertEquals(name, UserLogic.getLoginUserInfo(app).getUserName());
		assertEquals("42", loginBroadcast().getStringExtra("newsid"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void registrationLogsInAndClosesLogin() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.registerBtn).performClick();
		// Registration is started for a result, so login can close itself when it gets RESULT_OK
		// back.
		Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
		String name = "reg" + System.nanoTime();
		RegisterActivity reg = register(started, name, "pw", "pw");
		TestServer.await(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals(name, UserLogic.getLoginUserInfo(app).getUserName());
		// Without a newsid in login's intent, the broadcast carries none.
		assertNull(loginBroadcast().getStringExtra("newsid"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Only feeding RESULT_OK back to login makes it finish.
		shadowOf(login).receiveResult(started, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void failedChecksSendNothing() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.inputName, "somebody");
		// The button stays disabled until both fields are filled. The forced click still reaches
		// the input check, which shows its failure message.
		assertFalse(login.findViewById(R.id.loginBtn).isEnabled());
		login.findViewById(R.id.loginBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(login, login.getString(R.string.login_msg_check_fail)));
		type(login, R.id.inputPassword, "pw");
		assertTrue(login.findViewById(R.id.loginBtn).isEnabled());

		String name = "nosend" + System.nanoTime();
		// Mismatched passwords fail before any request. The message shows, no progress dialog is
		// created, and the server's users map never gets the name.
		RegisterActivity reg = register(null, name, "pw", "pw2");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(reg, reg.getString(R.string.register_msg_password_check_fail)));
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(((Map<?, ?>) NewsServer.state().get("users")).containsKey(name));
	}

	/** 在注册页填好各项并点注册 */
	private RegisterActivity register(Intent intent, String name, String pw, String again) {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		type(reg, R.id.inputName, name);
		type(reg, R.id.inputPassword, pw);
		type(reg, R.id.inputSecondPassword, again);
		type(reg, R.id.inputEmail, name + "@mail.example");
		reg.findViewById(R.id.register_Btn).performClick();
		return reg;
	}

	private Intent loginBroadcast() {
		// Exactly one broadcast is allowed, and it must be the login-success action.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals(Constant.ACTION_LOGIN_SUCCESS, sent.get(0).getAction());
		return sent.get(0);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 界面上（含 AppMsg 提示）有显示 text 的控件 */
	private static boolean shows(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first over the view tree. Only an exact full-text match counts, so a longer message
	 * containing text does not.
	 */
	private static boolean find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (find(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
