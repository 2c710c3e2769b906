/*
 * Handles user accounts. The static methods keep the logged-in user as a single row in the local
 * FinalDb User table. The instance methods post login, user-info, comment-list, favorite-list,
 * unfavorite and register requests, each through a new AsyncHttpClient. Each handler turns a 200
 * response into delegate.launchData, tagged with an action enum that tells the caller which
 * request answered; every request except login must also carry code 0. A non-zero server code, a
 * JSON error or a non-200 status becomes delegate.launchDataError with an ErrorInfo. All results
 * go through one delegate, which must be set before responses arrive; when it is null, results are
 * dropped and only failures are logged.
 */
package com.neusoft.gydv.logic;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.neusoft.gydv.callback.IListLaunch;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.commons.ErrorInfo;
import com.neusoft.gydv.commons.exception.NetworkException;
import com.neusoft.gydv.dto.UserCommentResDto;
import com.neusoft.gydv.dto.UserLikeResDto;
import com.neusoft.gydv.entity.Comment;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.entity.User;
import com.neusoft.gydv.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static members need only a Context. The instance members report through the delegate, so one
 * UserLogic can serve several requests at once, told apart by the enum values below.
 */
public class UserLogic {


    /**
     * Values passed as the second argument of launchData, and in some errors stored under KEY_FLAG
     * in the ErrorInfo user info, so a shared delegate can tell which request a result or error
     * belongs to.
     */
    public enum USER_LIKE_ACTION {LOADDATA, CANCEL_STORE};
    public enum USER_COMMENT_ACTION {LOADDATA};
    public enum USER_LOGIC_ACTION {LOGIN, GET_USER_INFO};
    public enum USER_REGISTER_ACTION {REGISTER, GET_USER_INFO};

    private String TAG = UserLogic.class.getName();


    /**
     * 判断用户是否已经登录
     */
    public static boolean isLogin(Context context) {
        // Being logged in means at least one User row is stored; the row's contents are not
        // checked.
        boolean result = false;

        FinalDb finalDb = CommonUtil.getLocalDb(context);
        List<User> userInfo = finalDb.findAll(User.class);
        if (userInfo != null && userInfo.size() >=1) {
            result = true;
        }
        return result;
    }

    /**
     * 获取本地登录的用户信息
     */
    public static User getLoginUserInfo(Context context) {
        // Returns the first stored row, or null when findAll returns null or an empty list.
        User user = null;
        FinalDb finalDb = CommonUtil.getLocalDb(context);
        List<User> userInfo = finalDb.findAll(User.class);
        if (userInfo != null && userInfo.size() >=1) {
            user = userInfo.get(0);
        }
        return user;
    }


    /**
     * 保存用户的登录状态
     */
    public static void saveUserLoginStatus(Context context, User user) {
        FinalDb finalDb = CommonUtil.getLocalDb(context);
        // Clearing the table before saving keeps at most one User row, which is what lets
        // getLoginUserInfo take index 0.
        finalDb.deleteAll(User.class);
        finalDb.save(user);
    }

    /**
     * 移除用户的登录状态
     */
    public static void removeUserLoginStatus(Context context) {
        FinalDb finalDb = CommonUtil.getLocalDb(context);
        // After this, isLogin returns false and getLoginUserInfo returns null.
        finalDb.deleteAll(User.class);
    }


    // 异步获取数据委托类
    private IListLaunch delegate;

    public IListLaunch getDelegate() {
        return delegate;
    }

    public void setDelegate(IListLaunch delegate) {
        this.delegate = delegate;
    }

    /**
     * 执行登录
     */
    public void doLogin(RequestParams param) {
        // A null argument is replaced with empty params, so the post is still sent with no fields.
        if(param == null){
            param = new RequestParams();
        }

        AsyncHttpClient httpClient = CommonUtil.makeHttpClient();
        httpClient.post("http://news-api.example/index.php?m=member&c=index&a=public_app_android_login", param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // onSuccess treats only status 200 as success; any other status reaching it is
                // routed to onFailure with a NetworkException.
                if (statusCode == 200) {
                    Gson gson = new Gson();
                    // The whole body is read as a flat string-to-string map and passed on with no
                    // code check here, so the delegate must read the server's fields itself.
                    Map<String, String> map = gson.fromJson(CommonUtil.getResponseString(bytes), new TypeToken<Map<String, String>>(){}.getType());

                    if (delegate != null) {
                        delegate.launchData(map, USER_LOGIC_ACTION.LOGIN, "");
                    }
                }else{
                    onFailure(statusCode, headers, bytes, new NetworkException());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                ErrorInfo errObj = new ErrorInfo();
                // Network failures always report error code -1 whatever the HTTP status, and the
                // message comes from the throwable.
                errObj.setErrorCode(-1);
                errObj.setErrorMsg(throwable.getLocalizedMessage());
                errObj.setThrowable(throwable);

                if (delegate != null) {
                    delegate.launchDataError(errObj);
                }
                Log.i(TAG, "doLogin: " + errObj.toString());
            }
        });
    }


    /**
     * 获取用户信息
     */
    public void doGetUserInfoFromNet(RequestParams param) {
        if(param == null){
            param = new RequestParams();
        }

        AsyncHttpClient httpClient = CommonUtil.makeHttpClient();
        httpClient.post("http://news-api.example/index.php?m=member&c=index&a=public_app_android_getuserinfo", param, new AsyncHttpResponseHandler() {
            // Handler-local fields hold the parsed code and message for this one request; mCode
            // starts at -1 until the body is read.
            private int mCode = -1;
            private String mMsg;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == 200) {
                    JSONObject jsonObj = (JSONObject) CommonUtil.parseJsonResponse(bytes);

                    try {
                        mCode = jsonObj.getInt(Constant.KEY_CODE);
                        mMsg = jsonObj.getString(Constant.KEY_MSG);

                        // Code 0 means success. The whole JSON object, code and msg included, is
                        // then mapped onto User by Gson.
                        if (mCode == 0) {
                            Gson gson = new Gson();
                            User user = gson.fromJson(jsonObj.toString(), User.class);

                            if (delegate != null) {
                                delegate.launchData(user, USER_LOGIC_ACTION.GET_USER_INFO, "");
                            }
                        } else {
                            // A non-zero server code is passed through as the error code with the
                            // server's msg. This differs from transport failures, which always use
                            // -1.
                            ErrorInfo errObj = new ErrorInfo();
                            errObj.setErrorCode(mCode);
                            errObj.setErrorMsg(mMsg);
                            if (delegate != null) {
                                delegate.launchDataError(errObj);
                            }
                        }
                    } catch (JSONException e) {
                        // A body without the code or msg field lands here, and the delegate sees
                        // it the same way as a network failure.
                        onFailure(statusCode, headers, bytes, new NetworkException());
                    }
                }else{
                    onFailure(statusCode, headers, bytes, new NetworkException());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                ErrorInfo errObj = new ErrorInfo();
                errObj.setErrorCode(-1);
                errObj.setErrorMsg(throwable.getLocalizedMessage());
                errObj.setThrowable(throwable);


                if (delegate != null) {
                    delegate.launchDataError(errObj);
                }
                Log.i(TAG, "doLogin: " + errObj.toString());
            }
        });
    }



    /**
     * 获取用户的评论列表
     */
    public void getUserCommentList(RequestParams param) {
        if(param == null){
            param = new RequestParams();
        }

        AsyncHttpClient httpClient = CommonUtil.makeHttpClient();
        // The commentid value is fixed in the query string; any other fields come from the
        // caller's params.
        httpClient.post("http://news-api.example/index.php?m=comment&c=index&a=public_app_android_user_list&commentid=1", param, new AsyncHttpResponseHandler() {

            private int mCode = -1;
            private String mMsg;
            private int serverRecord;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == 200) {
                    try {
                        JSONObject jsonObj = (JSONObject) CommonUtil.parseJsonResponse(bytes);
                        mCode = jsonObj.getInt(Constant.KEY_CODE);
                        mMsg = jsonObj.getString(Constant.KEY_MSG);
                        // KEY_STARTRECORD is read before the code check, so a response missing it
                        // goes to onFailure even when code is 0. The value is passed as the third
                        // argument of launchData for the caller's paging.
                        serverRecord = jsonObj.getInt(Constant.KEY_STARTRECORD);

                        if (mCode == 0) {

                            Gson gson = new Gson();
                            UserCommentResDto obj = gson.fromJson(jsonObj.toString(), UserCommentResDto.class);
                            List<Map<String, String>> datas = obj.getComment();
                            List<Comment> commentList = new ArrayList<>();
                            int count = 0;
                            for (Map<String, String> map : datas) {
                                // At most ten entries are converted. With 25 comments in the
                                // response, the delegate gets the first 10, while serverRecord
                                // still reflects the server's value.
                                if (count >= 10) break;
                                count++;

                                Comment comment = new Comment();
                                // Server keys map onto differently named fields: newsTitle becomes
                                // the detail title and updateTime becomes the comment time.
                                comment.setDetailTitle(map.get("newsTitle"));
                                comment.setColumnId(map.get("columnId"));
                                comment.setDetailId(map.get("detailId"));
                                comment.setCommentDescription(map.get("commentDescription"));
                                comment.setCommentTime(map.get("updateTime"));
                                comment.setCommentId(map.get("commentId"));

                                String zanNum = map.get("zanNum");
                                // zanNum and contentType fall back to 0 when null or empty;
                                // otherwise they are parsed with Integer.valueOf.
                                if (StringUtils.isNotEmpty(zanNum)) {
                                    comment.setZanNum(Integer.valueOf(zanNum));
                                } else {
                                    comment.setZanNum(0);
                                }
                                comment.setPicUrl(map.get("picUrl"));
                                comment.setNewsUrl(map.get("newsUrl"));
                                String contentType = map.get("contentType");
                                comment.setContentType(StringUtils.isNotEmpty(contentType) ? Integer.valueOf(contentType) : 0);
                                commentList.add(comment);
                            }

                            if (delegate != null) {
                                delegate.launchData(commentList, USER_COMMENT_ACTION.LOADDATA, serverRecord);
                            }

                        } else {
                            ErrorInfo errObj = new ErrorInfo();
                            errObj.setErrorCode(mCode);
                            errObj.setErrorMsg(mMsg);
                            if (delegate != null) {
                                delegate.launchDataError(errObj);
                            }
                        }
                    } catch (JSONException e) {
                        onFailure(statusCode, headers, bytes, new NetworkException());
                    }
                }else{
                    onFailure(statusCode, headers, bytes, new NetworkException());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                // Unlike the favorite and unfavorite handlers, this error carries no KEY_FLAG user
                // info.
                ErrorInfo errObj = new ErrorInfo();
                errObj.setErrorCode(-1);
                errObj.setErrorMsg(throwable.getLocalizedMessage());
                errObj.setThrowable(throwable);


                if (delegate != null) {
                    delegate.launchDataError(errObj);
                }
                Log.i(TAG, "getUserCommentList: " + errObj.toString());
            }
        });
    }


    /**
     * 获取用户的收藏列表
     */
    public void getUserLikeList(RequestParams param) {
        if(param == null){
            param = new RequestParams();
        }

        AsyncHttpClient httpClient = CommonUtil.makeHttpClient();
        httpClient.post("http://news-api.example/index.php?m=member&c=index&a=public_app_android_favorite", param, new AsyncHttpResponseHandler() {
            private int mCode = -1;
            private String mMsg;
            private int serverRecord;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                if (statusCode == 200) {
                    try {
                        JSONObject jsonObj = (JSONObject) CommonUtil.parseJsonResponse(bytes);
                        mCode = jsonObj.getInt(Constant.KEY_CODE);
                        mMsg = jsonObj.getString(Constant.KEY_MSG);
                        serverRecord = jsonObj.getInt(Constant.KEY_STARTRECORD);

                        if (mCode == 0) {
                            Gson gson = new Gson();
                            UserLikeResDto obj = gson.fromJson(jsonObj.toString(), UserLikeResDto.class);

                            // The favorites list from the DTO is passed on as it is, with no item
                            // limit or conversion.
                            List<NewsEntity> likeList= obj.getLike();

                            if (delegate != null) {
                                delegate.launchData(likeList, USER_LIKE_ACTION.LOADDATA, serverRecord);
                            }
                        } else {
                            ErrorInfo errObj = new ErrorInfo();
                            errObj.setErrorCode(mCode);
                            errObj.setErrorMsg(mMsg);
                            // KEY_FLAG set to LOADDATA lets a delegate shared with cancelUserStore
                            // tell which request failed; the same flag is set on transport
                            // failures below.
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put(Constant.KEY_FLAG, USER_LIKE_ACTION.LOADDATA);
                            errObj.setUserInfo(map);

                            if (delegate != null) {
                                delegate.launchDataError(errObj);
                            }
                        }
                    } catch (JSONException e) {
                        onFailure(statusCode, headers, bytes, new NetworkException());
                    }
                }else{
                    onFailure(statusCode, headers, bytes, new NetworkException());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                ErrorInfo errObj = new ErrorInfo();
                errObj.setErrorCode(-1);
                errObj.setErrorMsg(throwable.getLocalizedMessage());
                errObj.setThrowable(throwable);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(Constant.KEY_FLAG, USER_LIKE_ACTION.LOADDATA);
                errObj.setUserInfo(map);


                if (delegate != null) {
                    delegate.launchDataError(errObj);
                }
                Log.i(TAG, "getUserLikeList: " + errObj.toString());
            }
        });
    }


    /**
     * 取消用户收藏
     */
    public void cancelUserStore(RequestParams param) {
        if(param == null){
            // A null param becomes empty params without KEY_SITEID. A supplied param gets
            // KEY_SITEID set to TYPE_DATAVIEW, which changes the caller's object.
            param = new RequestParams();
        } else {
            param.put(Constant.KEY_SITEID, Constant.TYPE_DATAVIEW);
        }

        AsyncHttpClient httpClient = CommonUtil.makeHttpClient();
        httpClient.post("http://news-api.example/index.php?m=member&c=index&a=public_delete_favorite", param, new AsyncHttpResponseHandler() {

            private int mCode = -1;
            private String mMsg;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == 200) {
                    try {
                        JSONObject jsonObj = (JSONObject) CommonUtil.parseJsonResponse(bytes);
                        mCode = jsonObj.getInt(Constant.KEY_CODE);
                        mMsg = jsonObj.getString(Constant.KEY_MSG);

                        if (mCode == 0) {
                            if (delegate != null) {
                                // Success carries an empty payload; only the CANCEL_STORE action
                                // tells the delegate what succeeded.
                                delegate.launchData("", USER_LIKE_ACTION.CANCEL_STORE, "");
                            }
                        } else {
                            ErrorInfo errObj = new ErrorInfo();
                            errObj.setErrorCode(mCode);
                            errObj.setErrorMsg(mMsg);
                            Map<String, Object> map = new HashMap<String, Object>();
                            // The flag separates a failed unfavorite from a failed favorite-list
                            // load when the same delegate handles both.
                            map.put(Constant.KEY_FLAG, USER_LIKE_ACTION.CANCEL_STORE);
                            errObj.setUserInfo(map);

                            if (delegate != null) {
                                delegate.launchDataError(errObj);
                            }
                        }
                    } catch (JSONException e) {
                        onFailure(statusCode, headers, bytes, new NetworkException());
                    }
                }else{
                    onFailure(statusCode, headers, bytes, new NetworkException());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                ErrorInfo errObj = new ErrorInfo();
                errObj.setErrorCode(-1);
                errObj.setErrorMsg(throwable.getLocalizedMessage());
                errObj.setThrowable(throwable);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(Constant.KEY_FLAG, USER_LIKE_ACTION.CANCEL_STORE);
                errObj.setUserInfo(map);


                if (delegate != null) {
                    delegate.launchDataError(errObj);
                }
                Log.i(TAG, "cancelUserStore: " + errObj.toString());
            }
        });
    }


    /**
     * 执行注册
     */
    public void doRegister(RequestParams param) {
        // A null param is replaced with empty params, so the server receives a register post with
        // no fields.
        if(param == null){
            param = new RequestParams();
        }

        AsyncHttpClient httpClient = CommonUtil.makeHttpClient();
        httpClient.post("http://news-api.example/index.php?m=member&c=index&a=public_app_android_register", param, new AsyncHttpResponseHandler() {

            private int mCode = -1;
            private String mMsg;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == 200) {
                    try {
                        JSONObject jsonObj = (JSONObject) CommonUtil.parseJsonResponse(bytes);
                        mCode = jsonObj.getInt(Constant.KEY_CODE);
                        mMsg = jsonObj.getString(Constant.KEY_MSG);

                        if (mCode == 0) {
                            if (delegate != null) {
                                // Registration success passes an empty string and no user data;
                                // the REGISTER action is the only signal.
                                delegate.launchData("", USER_REGISTER_ACTION.REGISTER, "");
                            }
                        } else {
                            ErrorInfo errObj = new ErrorInfo();
                            errObj.setErrorCode(mCode);
                            errObj.setErrorMsg(mMsg);
                            Map<String, Object> map = new HashMap<String, Object>();
                            // Both the server-code error and the transport error carry REGISTER
                            // under KEY_FLAG, so the delegate can tie either one to this request.
                            map.put(Constant.KEY_FLAG, USER_REGISTER_ACTION.REGISTER);
                            errObj.setUserInfo(map);

                            if (delegate != null) {
                                delegate.launchDataError(errObj);
                            }
                        }
                    } catch (JSONException e) {
                        onFailure(statusCode, headers, bytes, new NetworkException());
                    }
                }else{
                    onFailure(statusCode, headers, bytes, new NetworkException());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // As in the other handlers, transport failures use code -1 and the throwable's
                // message, so they can be told apart from server codes passed through above.
                ErrorInfo errObj = new ErrorInfo();
                errObj.setErrorCode(-1);
                errObj.setErrorMsg(throwable.getLocalizedMessage());
                errObj.setThrowable(throwable);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(Constant.KEY_FLAG, USER_REGISTER_ACTION.REGISTER);
                errObj.setUserInfo(map);


                if (delegate != null) {
                    delegate.launchDataError(errObj);
                }
                Log.i(TAG, "doRegister: " + errObj.toString());
            }
        });
    }
}
