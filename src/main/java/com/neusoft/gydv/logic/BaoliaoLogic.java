package com.neusoft.gydv.logic;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.commons.ErrorInfo;
import com.neusoft.gydv.commons.exception.NetworkException;
import com.neusoft.gydv.dto.ChannelDto;
import com.neusoft.gydv.utils.CommonUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯网（网页标签）频道信息的业务逻辑
 */
public class BaoliaoLogic {

    private String TAG = BaoliaoLogic.class.getName();

    /** 业务层处理句柄 */
    private BaoliaoLogicHandler mLogicHandler;

    public enum BaoliaoLogicStatus {
        GET_CHANNEL_INFO
    }

    public interface BaoliaoLogicHandler {
        <T> void onLoadDataFinish(BaoliaoLogicStatus status, List<T> data, int mCode, String mMsg);

        void onLoadDataError(ErrorInfo error);
    }

    public BaoliaoLogic() {
    }

    public void setLogicHandler(BaoliaoLogicHandler mLogicHandler) {
        this.mLogicHandler = mLogicHandler;
    }

    /**
     * 获取资讯网频道信息：应答 {code, msg, channels:[{url}]}
     */
    public void getChannelsInfo(RequestParams param, String url) {
        AsyncHttpClient httpClient = CommonUtil.makeHttpClient();
        httpClient.post(url, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                Object json = CommonUtil.parseJsonResponse(bytes);
                if (statusCode != 200 || !(json instanceof JSONObject)) {
                    onFailure(statusCode, headers, bytes, new NetworkException());
                    return;
                }
                try {
                    JSONObject jsonObj = (JSONObject) json;
                    int code = jsonObj.getInt(Constant.KEY_CODE);
                    String msg = jsonObj.optString(Constant.KEY_MSG);
                    List<ChannelDto> channels = new Gson().fromJson(String.valueOf(jsonObj.optJSONArray("channels")),
                            new TypeToken<List<ChannelDto>>(){}.getType());
                    if (mLogicHandler != null) {
                        mLogicHandler.onLoadDataFinish(BaoliaoLogicStatus.GET_CHANNEL_INFO, channels, code, msg);
                    }
                } catch (JSONException | JsonParseException e) {
                    onFailure(statusCode, headers, bytes, new NetworkException());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                ErrorInfo errObj = new ErrorInfo();
                errObj.setErrorCode(-1);
                errObj.setErrorMsg(throwable.getLocalizedMessage());
                errObj.setThrowable(throwable);
                if (mLogicHandler != null) {
                    mLogicHandler.onLoadDataError(errObj);
                }
                Log.i(TAG, "getChannelsInfo: " + errObj.toString());
            }
        });
    }
}
