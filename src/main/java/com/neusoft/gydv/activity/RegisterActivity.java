/*
 * Registration screen: it checks that all four fields are filled and that both passwords match,
 * then sends name, password, email and the device id through UserLogic. UserLogic answers through
 * launchData, with the action enum in external. A successful REGISTER starts a user-info request
 * with the same name and password. A successful GET_USER_INFO saves the login, broadcasts
 * ACTION_LOGIN_SUCCESS and finishes with RESULT_OK. One progress dialog stays up across both
 * requests and closes only on a failure or on the final success.
 */
package com.neusoft.gydv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.devspark.appmsg.AppMsg;
import com.loopj.android.http.RequestParams;
import com.neusoft.gydv.R;
import com.neusoft.gydv.callback.IListLaunch;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.commons.ErrorInfo;
import com.neusoft.gydv.entity.User;
import com.neusoft.gydv.logic.UserLogic;
import com.neusoft.gydv.utils.CommonUtil;

import org.apache.commons.lang.StringUtils;
import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.KJFragmentActivity;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 
 * @类功能: 注册页面
 */
public class RegisterActivity extends KJFragmentActivity implements IListLaunch {
    
    private RegisterActivity self;
    private String TAG = RegisterActivity.class.getName();
    private UserLogic userLogic = null;
    
    private Dialog progressDialog = null;
    
    @BindView(id = R.id.backBtn, click = true)
    private ImageView backBtn;
    
    @BindView(id = R.id.inputName)
    private EditText inputName;
    
    @BindView(id = R.id.inputPassword)
    private EditText inputPassword;
    @BindView(id = R.id.inputSecondPassword)
    private EditText inputSecondPassword;
    
    @BindView(id = R.id.inputEmail)
    private EditText inputEmail;
    
    @BindView(id = R.id.register_Btn, click = true)
    private ImageButton registerBtn;
    
    private static String SUCCESS_CODE = "0";
    private GestureDetector mGesture;
    
    @Override
    protected void changeFragment(BaseFragment targetFragment) {
        
    }
    
    @Override
    protected void setContent() {
        setContentView(R.layout.register_main);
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
        // With this delegate set, UserLogic's results reach launchData and launchDataError here.
        userLogic.setDelegate(self);
    }
    
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.backBtn:
                Log.d(this.getLocalClassName(), "backBtn click");
                onBackPressed();
                break;
            case R.id.register_Btn: {
                String userName = inputName.getText().toString();
                String password = inputPassword.getText().toString();
                String secondPassword = inputSecondPassword.getText().toString();
                String email = inputEmail.getText().toString();
                String msg = "";
                // Only empty or missing fields are rejected; whitespace-only input passes isEmpty
                // and goes to the server.
                if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(password) || StringUtils.isEmpty(secondPassword) || StringUtils.isEmpty(email)) {
                    msg = self.getResources().getString(R.string.register_msg_check_fail);
                    showMsg(msg);
                    break;
                }
                if (!StringUtils.equals(password, secondPassword)) {
                    msg = self.getResources().getString(R.string.register_msg_password_check_fail);
                    showMsg(msg);
                    break;
                }
                
                RequestParams params = new RequestParams();
                // The device id goes with the credentials, and it is sent again with the user-info
                // request.
                params.put(Constant.KEY_UDID, CommonUtil.getMachineId(self));
                params.put(Constant.KEY_USERNAME, userName);
                params.put(Constant.KEY_PASSWORD, password);
                params.put(Constant.KEY_EMAIL, email);
                
                // The non-cancelable dialog blocks input, so the fields still hold the submitted
                // values when the callbacks read them again.
                startProgressDialog();
                userLogic.doRegister(params);
                break;
            }
            
            default:
                break;
        }
    }
    
    @Override
    public void launchData(Object result, Object external, Object record) {
        // external is compared by identity with the enum constants, which tells which of the two
        // chained requests answered.
        if (external == UserLogic.USER_REGISTER_ACTION.REGISTER) {
            // A null result means the registration failed. The dialog is closed only here, since
            // success keeps it up for the next request.
            if (result == null) {
                stopProgressDialog();
                String msg = self.getResources().getString(R.string.login_msg_login_fail);
                showMsg(msg);
            }
            else {
                // Registration only creates the account; user info is then fetched with the same
                // name and password the form still shows.
                RequestParams params = new RequestParams();
                params.put(Constant.KEY_UDID, CommonUtil.getMachineId(self));
                params.put(Constant.KEY_USERNAME, inputName.getText().toString());
                params.put(Constant.KEY_PASSWORD, inputPassword.getText().toString());
                
                userLogic.doGetUserInfoFromNet(params);
            }
            
        }
        else if (external == UserLogic.USER_LOGIC_ACTION.GET_USER_INFO) {
            if (result == null) {
                stopProgressDialog();
                String msg = self.getResources().getString(R.string.login_msg_userinfo_fail);
                showMsg(msg);
            }
            else {
                User user = (User) result;
                // Name and password are copied from the form into the saved user, because readers
                // such as NewsCommentActivity take both from the stored login.
                user.setUserName(inputName.getText().toString());
                user.setPassword(inputPassword.getText().toString());
                
                UserLogic.saveUserLoginStatus(self, user);
                stopProgressDialog();
                
                // 发送用户登录广播
                Intent intent = new Intent(Constant.ACTION_LOGIN_SUCCESS);
                // Tells listening screens, such as NewsCommentActivity, that a user is now logged
                // in.
                sendBroadcast(intent);
                
                self.setResult(Activity.RESULT_OK);
                self.finish();
            }
        }
    }
    
    @Override
    public void launchDataError(ErrorInfo error) {
        stopProgressDialog();
        String msg = null;
        // Error code -1 gets the generic network message; any other code shows the server's text.
        if (error.getErrorCode() == -1) {
            msg = self.getResources().getString(R.string.common_msg_network_fail);
        }
        else {
            // String.valueOf turns a null message into the text "null" instead of throwing.
            msg = String.valueOf(error.getErrorMsg());
        }
        showMsg(msg);
    }
    
    private void showMsg(String msg) {
        // Every alert is also logged at warning level under the class name.
        Log.w(TAG, msg);
        CommonUtil.showAppMsg(self, msg, AppMsg.STYLE_ALERT);
    }
    
    /**
     * 开启ProgressDialog
     */
    private void startProgressDialog() {
        progressDialog.show();
    }
    
    /**
     * 关闭ProgressDialog
     */
    private void stopProgressDialog() {
        progressDialog.dismiss();
    }
    
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Minimum fling distance in pixels, converted from dp once per listener.
         */
        int min = CommonUtil.Dp2Px(aty, Constant.XDISTANCE_MIN);
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 从左到右的滑动
            // 设置滑动最小距离为min
            // 设置最小滑动的公式为：滑动后e2与滑动前e1的差 > 设置的最小距离min，
            // abs(velocityX)x方向每秒移动的像素大小
            if ((e2.getX() - e1.getX() > min) && (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) && Math.abs(velocityX) > Constant.XSPEED_MIN) {
                onBackPressed();
            }
            return false;
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeding every touch to the detector before normal dispatch lets the swipe work over the
        // input fields too.
        mGesture.onTouchEvent(ev);
        
        return super.dispatchTouchEvent(ev);
    }
    
}
