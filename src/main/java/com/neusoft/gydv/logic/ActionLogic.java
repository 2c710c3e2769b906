package com.neusoft.gydv.logic;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.neusoft.gydv.R;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.entity.ActionEntity;
import com.neusoft.gydv.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表的业务处理类
 */
public class ActionLogic
{
    private String TAG = ActionLogic.class.getName();

    /** 上下文环境 */
    private Context mContext;
    /** 业务层处理句柄 */
    private ActionLogicHandler mLogicHandler;

    private String mStartRecrod;

    public enum ActionLogicStatus
    {
        GET_ACTION_LIST
    }

    public interface ActionLogicHandler
    {
        <T> void onLoadDataFinish(ActionLogicStatus currentState, List<T> list, int status, String msg, String startRecord);

        void onLoadDataError(ActionLogicStatus currentState, int status, String msg);
    }

    public ActionLogic(Context context)
    {
        this.mContext = context;
    }

    public void setLogicHandler(ActionLogicHandler mLogicHandler)
    {
        this.mLogicHandler = mLogicHandler;
    }

    /**
     * 获取活动列表
     */
    public void getActionList(String startRecord, int len)
    {
        mStartRecrod = startRecord;
        RequestParams params = new RequestParams();
        params.put(Constant.KEY_UDID, CommonUtil.getMachineId(this.mContext));
        params.put(Constant.KEY_STARTRECORD, startRecord);
        params.put(Constant.KEY_LEN, len);

        getNetJsonData(Constant.REQ_ACTION_LIST, params, ActionLogicStatus.GET_ACTION_LIST);
    }

    private void getNetJsonData(String url, RequestParams params, final ActionLogicStatus currentStatus)
    {
        AsyncHttpClient httpClient = CommonUtil.makeHttpClient();
        httpClient.post(url, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {
                    // 应答：code、msg、startRecord（下一页的起始记录号）、news（活动列表）
                    int code = response.getInt(Constant.KEY_CODE);
                    String msg = response.optString(Constant.KEY_MSG);
                    List<ActionEntity> actionList = new ArrayList<ActionEntity>();
                    JSONArray array = response.optJSONArray(Constant.KEY_NEWS);
                    if (array != null)
                    {
                        actionList = new Gson().fromJson(array.toString(), new TypeToken<List<ActionEntity>>(){}.getType());
                    }
                    String serverRecord = code == 0 ? response.optString(Constant.KEY_STARTRECORD) : mStartRecrod;
                    if (mLogicHandler != null)
                    {
                        mLogicHandler.onLoadDataFinish(currentStatus, actionList, code, msg, serverRecord);
                    }
                }
                catch (JSONException | JsonParseException e)
                {
                    onFailure(statusCode, headers, e, response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                String msg = mContext.getResources().getString(R.string.common_msg_network_fail);
                if (mLogicHandler != null)
                {
                    mLogicHandler.onLoadDataError(currentStatus, -1, msg);
                }
                Log.i(TAG, "getActionList: 网络连接失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

}
