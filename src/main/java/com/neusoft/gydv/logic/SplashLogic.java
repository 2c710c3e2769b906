package com.neusoft.gydv.logic;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.neusoft.gydv.callback.IDataLaunch;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.commons.ErrorInfo;
import com.neusoft.gydv.commons.exception.NetworkException;
import com.neusoft.gydv.dto.NewsDto;
import com.neusoft.gydv.utils.CommonUtil;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页的数据：闪屏图片、新闻栏目、发布互动栏目
 */
public class SplashLogic {

    public enum FLASH_LOGIC_ACTION {GET_FLASH_IMAGE_INFO, GET_COLUMN_INFO, GET_PUBLISH_COLUMN};

    private String TAG = SplashLogic.class.getName();

    // 异步获取数据委托类
    private IDataLaunch delegate;

    public void setDelegate(IDataLaunch delegate) {
        this.delegate = delegate;
    }

    /**
     * 获取闪屏图片信息（含 Constant.KEY_FLASH_PIC_URL 的Map）
     */
    public void getFlashImageInfo() {
        AsyncHttpClient httpClient = CommonUtil.makeHttpClient();
        httpClient.post(Constant.REQ_FLASH_IMG, new RequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    Map<String, String> map = new Gson().fromJson(CommonUtil.getResponseString(bytes),
                            new TypeToken<Map<String, String>>(){}.getType());
                    if (delegate != null) {
                        delegate.launchData(map, FLASH_LOGIC_ACTION.GET_FLASH_IMAGE_INFO);
                    }
                } catch (JsonParseException e) {
                    onFailure(statusCode, headers, bytes, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                launchError(-1, throwable.getLocalizedMessage(), throwable);
            }
        });
    }

    /**
     * 获取新闻栏目
     */
    public void getColumnInfo() {
        getColumns(Constant.TYPE_NEWS, FLASH_LOGIC_ACTION.GET_COLUMN_INFO);
    }

    /**
     * 获取发布互动栏目
     */
    public void getPublishColumn() {
        getColumns(Constant.TYPE_PUBLISHNEWS, FLASH_LOGIC_ACTION.GET_PUBLISH_COLUMN);
    }

    private void getColumns(String type, final FLASH_LOGIC_ACTION action) {
        RequestParams params = new RequestParams();
        params.put(Constant.KEY_TYEP, type);

        AsyncHttpClient httpClient = CommonUtil.makeHttpClient();
        httpClient.post(Constant.REQ_NEWS_COLUMN, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Object json = CommonUtil.parseJsonResponse(bytes);
                if (!(json instanceof JSONObject)) {
                    onFailure(statusCode, headers, bytes, new NetworkException());
                    return;
                }
                try {
                    NewsDto dto = CommonUtil.analyscJsonData((JSONObject) json);
                    if (dto.getCode() == 0) {
                        if (delegate != null) {
                            delegate.launchData(dto.getColumns(), action);
                        }
                    } else {
                        launchError(dto.getCode(), dto.getMsg(), null);
                    }
                } catch (JSONException e) {
                    onFailure(statusCode, headers, bytes, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                launchError(-1, throwable.getLocalizedMessage(), throwable);
            }
        });
    }

    private void launchError(int code, String msg, Throwable throwable) {
        ErrorInfo errObj = new ErrorInfo();
        errObj.setErrorCode(code);
        errObj.setErrorMsg(msg);
        errObj.setThrowable(throwable);
        if (delegate != null) {
            delegate.launchDataError(errObj);
        }
        Log.i(TAG, "launchDataError: " + msg);
    }
}
