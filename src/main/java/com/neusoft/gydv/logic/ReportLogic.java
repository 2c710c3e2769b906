/*
 * Loads a page of report entries for a column from a server and hands them to a registered
 * ReportLogicHandler, using the local NewsDao cache as a fallback. getReportList records the
 * column, start record and length, then getNetJsonData posts the request. Its response handler
 * takes its own copy of those three values, so overlapping calls each use their own parameters. A
 * reply with code 0 is saved to the cache on a new thread and delivered. A non-200 status, a parse
 * error or a network failure all end in onFailure, which tries the cache and reports an error only
 * when the cache has nothing.
 */
package com.neusoft.gydv.logic;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.neusoft.gydv.R;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.dao.NewsDao;
import com.neusoft.gydv.dto.NewsDto;
import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportLogic
{
    private String TAG = ReportLogic.class.getName();

    /** 上下文环境 */
    private Context mContext;
    /** 业务层处理句柄 */
    private ReportLogicHandler mLogicHandler;

    /**
     * This store serves both to save successful pages and to read them back after a failure.
     */
    private NewsDao mNewsDao;

    /**
     * These are overwritten by every getReportList call; the response handler relies on its own
     * copies made when the request starts.
     */
    private ColumnEntity mColumn;
    private String mStartRecrod;
    private int mLen;

    public enum ReportLogicStatus
    {
        GET_REPORT_LIST
    }

    /**
     * Both methods are invoked from the HTTP response callbacks and only when a handler has been
     * set.
     */
    public interface ReportLogicHandler
    {
        <T> void onLoadDataFinish(ReportLogicStatus currentState, List<T> list, int status, String msg, String startRecord);

        void onLoadDataError(ReportLogicStatus currentState, int status, String msg);
    }

    public ReportLogic(Context context)
    {
        this.mContext = context;
        this.mNewsDao = new NewsDao(this.mContext);
    }

    public void setLogicHandler(ReportLogicHandler mLogicHandler)
    {
        this.mLogicHandler = mLogicHandler;
    }

    /**
     * 获取报料列表
     */
    public void getReportList(ColumnEntity column, String startRecord, int len)
    {
        // These must be set before getNetJsonData runs, because the handler created there copies
        // them at construction.
        mColumn = column;
        mStartRecrod = startRecord;
        mLen = len;
        RequestParams params = new RequestParams();
        params.put(Constant.KEY_UDID, CommonUtil.getMachineId(this.mContext));
        params.put(Constant.KEY_STARTRECORD, startRecord);
        params.put(Constant.KEY_LEN, len);

        getNetJsonData("http://news.example/index.php?m=content&c=baoliao&a=public_app_android_baoliao_list", params,
                ReportLogicStatus.GET_REPORT_LIST);

    }

    /**
     * The call returns immediately; nothing is returned to the caller, and results arrive later
     * through mLogicHandler.
     */
    private <T> void getNetJsonData(String url, RequestParams params, final ReportLogicStatus currentStatus)
    {
        final ReportLogicStatus mCurrentStatus = currentStatus;
        AsyncHttpClient httpClient = CommonUtil.makeHttpClient();
        httpClient.post(url, params, new JsonHttpResponseHandler()
        {
            int code = -1;
            String msg = "";
            String serverRecord = "";
            // This list is replaced by the parsed list on success, and by the cached list in
            // onFailure.
            List<NewsEntity> reportList = new ArrayList<NewsEntity>();
            // 本次请求的栏目、起始记录与条数，后来的请求改不到它们
            ColumnEntity mColumn = ReportLogic.this.mColumn;
            String mStartRecrod = ReportLogic.this.mStartRecrod;
            int mLen = ReportLogic.this.mLen;

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                // Statuses other than 200 skip parsing and go straight to the cache fallback in
                // onFailure.
                if (statusCode == 200)
                {
                    try
                    {
                        NewsDto jsonDto = CommonUtil.analyscJsonData(response);
                        code = jsonDto.getCode();
                        msg = jsonDto.getMsg();
                        serverRecord = jsonDto.getStartRecord();
                        reportList = jsonDto.getNews();
                        switch (mCurrentStatus)
                        {
                        case GET_REPORT_LIST:
                            if (code == 0)
                            {
                                  // The cache write is not awaited, so a failure right after this
                                  // point may read the cache before the write is done.
                                  new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                              mNewsDao.addNews(reportList, mStartRecrod,serverRecord);
                                        }
                                  }).start();
                                if (mLogicHandler != null)
                                {
                                    mLogicHandler.onLoadDataFinish(ReportLogicStatus.GET_REPORT_LIST, reportList, code,
                                            msg, serverRecord);
                                }
                            }
                            else
                            {
                                // A non-zero server code is still reported through
                                // onLoadDataFinish, along with the server's message and the
                                // original start record.
                                if (mLogicHandler != null)
                                {
                                    mLogicHandler.onLoadDataFinish(ReportLogicStatus.GET_REPORT_LIST, reportList, code,
                                            msg, mStartRecrod);
                                }
                            }
                            break;

                        default:
                            break;
                        }
                    }
                    catch (JSONException e)
                    {
                        onFailure(statusCode, headers, new Throwable(), response);
                    }
                }
                else
                {
                    onFailure(statusCode, headers, new Throwable(), response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                // Every failure path reports code -1 with the network-failure message.
                code = -1;
                msg = mContext.getResources().getString(R.string.common_msg_network_fail);
                switch (mCurrentStatus)
                {
                case GET_REPORT_LIST:
                    reportList.clear();
                    // The lookup uses the copied column, start and length of this request, not the
                    // values of any newer call.
                    reportList= mNewsDao.getNewsList(mColumn, mStartRecrod, mLen);
                    if (reportList != null && reportList.size() > 0)
                    {
                        // The first cached entry supplies the next record to request; for example,
                        // if its next record is 30, then 30 is passed to the handler as the start
                        // record.
                        NewsEntity news = reportList.get(0);
                        serverRecord = news.getNextRecord();
                        if (mLogicHandler != null)
                        {
                            mLogicHandler.onLoadDataFinish(ReportLogicStatus.GET_REPORT_LIST, reportList, code, msg,
                                    serverRecord);
                            Log.i(TAG, "getReportList: 从缓存取得数据");
                            break;
                        }
                    }
                // When the cache lookup is empty or null, the cached case falls through to this
                // branch, and onLoadDataError is called with code -1.
                default:
                    if (mLogicHandler != null)
                    {
                        mLogicHandler.onLoadDataError(mCurrentStatus, code, msg);
                    }
                    Log.i(TAG, "getReportList: 网络连接失败");
                    break;
                }
            }
        });
    }

}
