/*
 * Loads news columns, headline items, paged news lists and search results from the server, and
 * hands each result to a NewsLogicHandler callback. Each public fetch method records its request
 * state in fields and then calls getNetJsonData, whose per-request handler takes a copy of that
 * state. When the server answers, the handler parses the reply, merges or saves the data through
 * NewsDao, and reports back. On failure it serves the cached copy from NewsDao where one exists.
 * The rest of the class passes read records and user or other column lists through to NewsDao.
 */
package com.neusoft.gydv.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.neusoft.gydv.R;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.dao.NewsDao;
import com.neusoft.gydv.dto.NewsDto;
import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.entity.Comment;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.entity.ReadRecordEntity;
import com.neusoft.gydv.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewsLogic {

    /**
     * Log tag shared by every Log call in this class.
     */
    private static String TAG = NewsLogic.class.getName();

    /**
     * Local store for columns, news and read records; created once in the constructor and used by
     * both the network callbacks and the direct column and record methods.
     */
    private NewsDao mNewsDao;

    private Context mContext;
    /**
     * Status of the request most recently started; each request's handler copies it when
     * getNetJsonData builds the handler.
     */
    private NewsLoadStatus mCurrentStatus;
    /**
     * Every response path calls this handler, so it must be set through setmLogicHandler before
     * any request completes.
     */
    private NewsLogicHandler mLogicHandler;
    /**
     * 当前显示的Column
     */
    private ColumnEntity mColumn;
    /**
     * 当前读取的数量
     */
    private int mLen;
    /**
     * 当前读取列表的起始记录号
     */
    private String mStartRecrod;

    //默认头条，贵州，黔来了，娱乐，财经，体育，镜头标识
    public static List<ColumnEntity> defaultUserColumns = new ArrayList<ColumnEntity>();

    static {
        // The fourth argument runs 0 to 6 in this list and continues from 7 to 14 in
        // defaultOtherColumns.
        defaultUserColumns.add(new ColumnEntity("73", "头条", "1", 0, 1));
        defaultUserColumns.add(new ColumnEntity("3", "贵州", "1", 1, 1));
        defaultUserColumns.add(new ColumnEntity("31", "黔来了", "1", 2, 1));
        defaultUserColumns.add(new ColumnEntity("8", "娱乐", "1", 3, 1));
        defaultUserColumns.add(new ColumnEntity("35", "财经", "1", 4, 1));
        defaultUserColumns.add(new ColumnEntity("9", "体育", "1", 5, 1));
        defaultUserColumns.add(new ColumnEntity("34", "镜头", "1", 6, 1));
    }

    public static List<ColumnEntity> defaultOtherColumns = new ArrayList<ColumnEntity>();

    static {
        defaultOtherColumns.add(new ColumnEntity("41", "亲子", "1", 7, 0));
        defaultOtherColumns.add(new ColumnEntity("40", "科技", "1", 8, 0));
        defaultOtherColumns.add(new ColumnEntity("42", "教育", "1", 9, 0));
        defaultOtherColumns.add(new ColumnEntity("36", "汽车", "1", 10, 0));
        defaultOtherColumns.add(new ColumnEntity("37", "健康", "1", 11, 0));
        defaultOtherColumns.add(new ColumnEntity("38", "旅游", "1", 12, 0));
        defaultOtherColumns.add(new ColumnEntity("43", "烘焙", "1", 13, 0));
        defaultOtherColumns.add(new ColumnEntity("95", "数博会", "1", 14, 1));
    }

    /**
     * 加载数据的状态
     */
    public enum NewsLoadStatus {
        /**
         * 获取栏目列表
         */
        StatusLoadColumn,
        /**
         * 获取头条图片信息
         */
        StatusLoadHotList,
        /**
         * 获取新闻列表
         */
        StatusLoadList,
        /**
         * 搜索新闻
         */
        StatusSearchNews
    }

    /**
     * 取数据结果的回调接口
     */
    public interface NewsLogicHandler {
        /**
         * dataList is the list for the status. code is the server's code (0 on success) or -1
         * after a network or parse failure. serverRecord is the next start record for list and
         * search requests, and "" otherwise.
         */
        public <T> void onLoadDataFinish(NewsLoadStatus status, Object dataList, int code, String msg, String serverRecord);

        public void onLoadDataError(NewsLoadStatus status, int code, String msg);


    }

    /**
     * 构造方法
     *
     * @param mContext
     */
    public NewsLogic(Context mContext) {
        super();
        this.mContext = mContext;
        mNewsDao = new NewsDao(mContext);
    }

    /**
     * 取栏目列表
     */
    public void getNewsColumnList() {
        // The status must be set before getNetJsonData runs, because the handler copies it at
        // construction.
        mCurrentStatus = NewsLoadStatus.StatusLoadColumn;

        RequestParams params = new RequestParams();
        params.put(Constant.KEY_UDID, CommonUtil.getMachineId(mContext));
        params.put(Constant.KEY_TYEP, Constant.TYPE_NEWS);
        params.put(Constant.KEY_SITEID, Constant.TYPE_DATAVIEW);

        //取栏目列表
        String newsUrl = "http://toutiao.news.example/index.php?m=content&c=api&a=public_app_android_category";

        // The Comment instance only fixes the type parameter T; the handler never reads its value.
        getNetJsonData(newsUrl, params, new Comment());
    }

    /**
     * 取头条图片信息
     *
     * @param column
     */
    public void getHotNewsList(ColumnEntity column) {
        // The column is stored so the handler can copy it for the cached-headline fallback in
        // onFailure; column must not be null.
        this.mColumn = column;
        mCurrentStatus = NewsLoadStatus.StatusLoadHotList;

        RequestParams params = new RequestParams();
        params.put(Constant.KEY_UDID, CommonUtil.getMachineId(mContext));
        params.put("columnId", mColumn.getColumnId());
        params.put(Constant.KEY_LEN, Constant.HOT_NEWS_NUM);
        params.put(Constant.KEY_TYEP, Constant.TYPE_HOTNEWS);

        //取头条列表
        String newsUrl = "http://toutiao.news.example/index.php?m=content&c=api&a=public_app_android_recommend_article_list";

        getNetJsonData(newsUrl, params, new NewsEntity());
    }

    /**
     * 取新闻列表
     *
     * @param column
     */
    public void getNewsList(ColumnEntity column, String startRecrod, int len) {
        // Column, start record and length are stored before the request so onFailure can query the
        // matching cached page.
        this.mColumn = column;
        this.mLen = len;
        this.mStartRecrod = startRecrod;
        mCurrentStatus = NewsLoadStatus.StatusLoadList;

        RequestParams params = new RequestParams();
        params.put(Constant.KEY_UDID, CommonUtil.getMachineId(mContext));
        params.put("columnId", mColumn.getColumnId());
        // The start record sent here is kept for the response, where it is saved with the news or
        // echoed back when the server reports an error.
        params.put(Constant.KEY_STARTRECORD, mStartRecrod);
        params.put(Constant.KEY_LEN, mLen);
        params.put(Constant.KEY_HOT_LEN, Constant.HOT_NEWS_NUM);
        params.put(Constant.KEY_TYEP, Constant.TYPE_NEWS);

        //取新闻列表
        String newsUrl = "http://toutiao.news.example/index.php?m=content&c=api&a=public_app_android_article_list";

        getNetJsonData(newsUrl, params, new NewsEntity());
    }

    /**
     * 搜索
     *
     * @param searchText
     * @param startRecrod
     * @param len
     */
    public void getSearchNewsList(String searchText, String startRecrod, int len) {
        // Search leaves mColumn as it was; the search branches never read it.
        this.mLen = len;
        this.mStartRecrod = startRecrod;
        mCurrentStatus = NewsLoadStatus.StatusSearchNews;

        RequestParams params = new RequestParams();
        params.put(Constant.KEY_UDID, CommonUtil.getMachineId(mContext));
        params.put("keyword", searchText);
        params.put(Constant.KEY_STARTRECORD, mStartRecrod);
        params.put(Constant.KEY_LEN, mLen);
        params.put(Constant.KEY_SITEID, Constant.TYPE_DATAVIEW);

        //搜索新闻
        String searchUrl = "http://toutiao.news.example/index.php?m=search&c=index&a=public_app_android_search";

        getNetJsonData(searchUrl, params, new NewsEntity());
    }

    /**
     * 从网络中读取数据
     */
    private <T> void getNetJsonData(String url, RequestParams params, final T t) {
        // A new client is made per call, so concurrent requests do not share client state.
        AsyncHttpClient httpClient = new AsyncHttpClient();

        // 执行Post请求
        httpClient.post(url, params, new AsyncHttpResponseHandler() {

            //数据列表
            List<T> mDataList = new ArrayList<T>();
            // These fields live in the per-request handler, so each call to getNetJsonData starts
            // with code -1 and an empty list, and keeps the status, column, start record and length
            // of its own request.
            NewsLoadStatus mCurrentStatus = NewsLogic.this.mCurrentStatus;
            ColumnEntity mColumn = NewsLogic.this.mColumn;
            String mStartRecrod = NewsLogic.this.mStartRecrod;
            int mLen = NewsLogic.this.mLen;
            // Stays -1 until a reply is parsed, so an early failure reports -1.
            int mCode = -1;
            String mMsg = "";
            // Next start record reported by the server; replaced by the request's own start record
            // when the code is not 0.
            String serverRecord = "";
            // Number of leading server columns that are treated as fixed during the column merge.
            int staticNumber = 0;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] totalDatas) {
                // 判断返回值
                if (statusCode == 200) {
                    final int mStatusCode = statusCode;
                    final Header[] mHeaders = headers;
                    final byte[] mDatas = totalDatas;
                    // A Handler created without a Looper binds to the current thread's Looper, so
                    // parsing and the callbacks run later as a posted task on that thread.
                    Handler handle = new Handler();
                    handle.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 解析json
                                JSONObject mJsonObject = (JSONObject)CommonUtil.parseJsonResponse(mDatas);

                                // The DTO carries the code, message, start record, static count,
                                // and either the column list or the news list used by the branches
                                // below.
                                NewsDto jsonDto = CommonUtil.analyscJsonData(mJsonObject);
                                mCode = jsonDto.getCode();
                                mMsg = jsonDto.getMsg();
                                serverRecord = jsonDto.getStartRecord();
                                staticNumber = jsonDto.getStaticNumber();
                                // The branch is chosen from the status of this request, so a
                                // request started in between does not change how this response
                                // is handled.
                                switch (mCurrentStatus) {
                                    case StatusLoadColumn:// 获取栏目列表
                                        // Local columns are read before the code check, so a
                                        // non-zero code still returns the stored list unchanged.
                                        List<ColumnEntity> columnList = mNewsDao.getAllColumnList(Constant.TYPE_NEWS);
                                        if (mCode == 0) {
                                            //得到最新数据列表
                                            mDataList = (List<T>) jsonDto.getColumns();
                                            //得到本地数据列表
                                            if (columnList == null || columnList.size() == 0) {
                                                columnList = new ArrayList<ColumnEntity>();
                                            }

                                            //如果第一个元素是固定栏目，先把集合中所有固定栏目移除，否则直接进入数据合并流程
                                            if (columnList.size() > 0) {
                                                // Only the leading run of fixed columns is removed;
                                                // the server's fixed columns are inserted again at
                                                // the front below.
                                                while (columnList.size() > 0 && columnList.get(0).getStaticColumn() == 1) {
                                                    columnList.remove(0);
                                                }
                                            }

                                            //把最新数据列表中新增的栏目与本地数据列表合并
                                            int i = 0;
                                            // Example with staticNumber 2, server list [A,B,C,D]
                                            // and local list [X*,Y*,C,E] (* fixed). Removing the
                                            // fixed entries leaves [C,E]. A and B are marked fixed
                                            // and inserted at 0 and 1, giving [A,B,C,E]. C already
                                            // exists, so its name is updated. D is new and
                                            // appended, giving [A,B,C,E,D].
                                            for (ColumnEntity columnLaster : (List<ColumnEntity>) mDataList) {
                                                if (i < staticNumber) {
                                                    columnLaster.setStaticColumn(1);
                                                    columnList.add(i, columnLaster);
                                                    i++;
                                                } else {
                                                    Boolean isNew = true;
                                                    // Columns are matched by columnId, so the user's
                                                    // order of existing columns is kept and only the
                                                    // name is refreshed.
                                                    for (ColumnEntity columnLocal : columnList) {
                                                        if (columnLocal.getColumnId().equals(columnLaster.getColumnId())) {
                                                            columnLocal.setColumnName(columnLaster.getColumnName());
                                                            isNew = false;
                                                            break;
                                                        }
                                                    }
                                                    if (isNew) {
                                                        columnLaster.setStaticColumn(0);
                                                        columnList.add(columnLaster);
                                                    }
                                                }
                                            }

                                            //把本地数据列表中已经不存在的栏目删除
                                            List<ColumnEntity> newColumnList = new ArrayList<ColumnEntity>();
                                            // j counts the fixed columns copied, and k counts
                                            // server entries skipped in the inner loop.
                                            int j = 0;
                                            int k = 0;
                                            // Continuing the example, [A,B,C,E,D] becomes
                                            // [A,B,C,D]: A and B are kept as fixed, C and D are
                                            // found among the non-fixed server columns, and E is
                                            // not, so it is dropped.
                                            for (ColumnEntity columnLocal : columnList) {
                                                if (j < staticNumber) {
                                                    newColumnList.add(columnLocal);
                                                    j++;
                                                } else {
                                                    Boolean isOld = true;
                                                    // The first staticNumber server entries are skipped,
                                                    // because those fixed columns were already kept by
                                                    // the j check.
                                                    for (ColumnEntity columnLaster : (List<ColumnEntity>) mDataList) {
                                                        if (k < staticNumber) {
                                                            k++;
                                                        } else {
                                                            if (columnLaster.getColumnId().equals(columnLocal.getColumnId())) {
                                                                isOld = false;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    if (!isOld) {
                                                        newColumnList.add(columnLocal);
                                                    }
                                                    // k is reset so the next local column skips the
                                                    // fixed server entries again.
                                                    k = 0;
                                                }
                                            }

                                            //重新生成数据库数据
                                            deleteAllColumn(Constant.TYPE_NEWS);
                                            // Deleting every column of this type before saving
                                            // makes the table hold exactly the merged list.
                                            mNewsDao.saveColumn(newColumnList);

                                            // The merged result is copied back into columnList so
                                            // the callback below reports it in both the success
                                            // and the error-code cases.
                                            columnList.clear();
                                            columnList.addAll(newColumnList);
                                        }
                                        // On a non-zero code this passes the local list as read
                                        // from NewsDao, without any merge.
                                        mLogicHandler.onLoadDataFinish(mCurrentStatus, columnList, mCode, mMsg, "");
                                        break;
                                    case StatusLoadHotList:// 获取头条图片信息
                                        if (mCode == 0) {
                                            mDataList = (List<T>) jsonDto.getNews();
                                            //保存头条列表中的数据
                                            mNewsDao.addHotNews((List<NewsEntity>) mDataList);
                                        }
                                        mLogicHandler.onLoadDataFinish(mCurrentStatus, mDataList, mCode, mMsg, "");
                                        break;
                                    case StatusLoadList:// 获取新闻列表
                                        if (mCode == 0) {
                                            mDataList = (List<T>) jsonDto.getNews();
                                            //保存新闻列表中数据
                                            mNewsDao.addNews((List<NewsEntity>) mDataList, mStartRecrod, serverRecord);
                                        } else {
                                            // Echoing the request's own start record lets the
                                            // caller retry the same page.
                                            serverRecord = mStartRecrod;
                                        }
                                        mLogicHandler.onLoadDataFinish(mCurrentStatus, mDataList, mCode, mMsg, serverRecord);
                                        break;
                                    case StatusSearchNews:// 搜索新闻
                                        if (mCode == 0) {
                                            mDataList = (List<T>) jsonDto.getNews();
                                        } else {
                                            // Search results are not stored, so onFailure has no
                                            // cached copy for StatusSearchNews.
                                            serverRecord = mStartRecrod;
                                        }
                                        mLogicHandler.onLoadDataFinish(mCurrentStatus, mDataList, mCode, mMsg, serverRecord);
                                        break;
                                }

                            } catch (Exception e) {
                                // Any exception here, including one thrown from a handler
                                // callback, is routed to onFailure, which falls back to cached
                                // data.
                                onFailure(mStatusCode, mHeaders, mDatas, new Throwable());
                                Log.i(TAG, "Json类型转换错误。");
                            }
                        }
                    });

                } else {
                    // A non-200 success status is treated like a network failure.
                    onFailure(statusCode, headers, totalDatas, new Throwable());
                    Log.i(TAG, "请求返回类型错误。");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] totalDatas, Throwable error) {

                // 错误处理
                mCode = -1;
                // Code and message are set before the switch, so cached results also arrive with
                // code -1 and the network-failure message.
                mMsg = mContext.getResources().getString(R.string.common_msg_network_fail);
                // StatusSearchNews has no case, so a failed search always ends in onLoadDataError.
                switch (mCurrentStatus) {
                    case StatusLoadColumn:// 获取栏目列表
                        // The previous list is cleared before it is replaced with the NewsDao
                        // result; if that result is null or empty, execution falls through to the
                        // error callback.
                        mDataList.clear();
                        mDataList = (List<T>) mNewsDao.getAllColumnList(Constant.TYPE_NEWS);
                        if (mDataList != null && mDataList.size() > 0) {
                            mLogicHandler.onLoadDataFinish(mCurrentStatus, mDataList, mCode, mMsg, "");
                            return;
                        }
                        break;
                    case StatusLoadHotList:// 获取头条图片信息
                        mDataList.clear();
                        mDataList = (List<T>) mNewsDao.getHotNews(mColumn);
                        if (mDataList != null && mDataList.size() > 0) {
                            mLogicHandler.onLoadDataFinish(mCurrentStatus, mDataList, mCode, mMsg, "");
                            return;
                        }
                        break;
                    case StatusLoadList:// 获取新闻列表
                        mDataList.clear();
                        // The cached page is read with the same column, start record and length as
                        // the failed request.
                        mDataList = (List<T>) mNewsDao.getNewsList(mColumn, mStartRecrod, mLen);
                        if (mDataList != null && mDataList.size() > 0) {
                            NewsEntity news = (NewsEntity) mDataList.get(0);
                            // The next start record comes from the first cached item, matching
                            // what addNews stored for that page.
                            serverRecord = news.getNextRecord();
                            mLogicHandler.onLoadDataFinish(mCurrentStatus, mDataList, mCode, mMsg, serverRecord);
                            return;
                        }
                        break;
                }
                // Reached when no cached data was found, or for a search request.
                mLogicHandler.onLoadDataError(mCurrentStatus, mCode, mMsg);
                Log.i(TAG, "网络连接失败");
            }
        });
    }

    //
    // Property
    /**
     * 设置mCurrentStatus
     *
     * @param mCurrentStatus mCurrentStatus
     */
    public void setmCurrentStatus(NewsLoadStatus mCurrentStatus) {
        // This is overwritten by the next fetch call; a request already started keeps its own
        // copy.
        this.mCurrentStatus = mCurrentStatus;
    }

    /**
     * 设置mLogicHandler
     *
     * @param mLogicHandler mLogicHandler
     */
    public void setmLogicHandler(NewsLogicHandler mLogicHandler) {
        // Must be called before any fetch method, as every result path calls this handler.
        this.mLogicHandler = mLogicHandler;
    }

    /**
     * 保存浏览记录
     *
     * @param newsInfo
     */
    public void saveReadRecord(NewsEntity newsInfo) {
        // Stores the item as read through NewsDao.
        mNewsDao.addReadRecord(newsInfo);
    }

    /**
     * 更新浏览记录
     *
     * @param newsId
     * @param newsContent
     */
    public void updateReadRecord(String newsId, String newsContent) {
        mNewsDao.updateReadRecord(newsId, newsContent);
    }

    /**
     * 查询浏览记录，判断是否已经记录过
     *
     * @param newsInfo
     */
    public boolean getReadRecord(NewsEntity newsInfo) {
        // Returns true only when NewsDao returns a non-null, non-empty list for this item.
        boolean isRecordExist = false;
        List<ReadRecordEntity> readRecords = mNewsDao.getReadRecord(newsInfo);
        if (readRecords != null && readRecords.size() > 0) {
            isRecordExist = true;
        }

        return isRecordExist;
    }

    /**
     * 查询浏览记录
     *
     * @param newsInfo
     */
    public List<ReadRecordEntity> getReadRecordList(NewsEntity newsInfo) {
        // Returns NewsDao's list as is, without the null or empty check that getReadRecord
        // applies.
        return mNewsDao.getReadRecord(newsInfo);
    }

    //-----------Column--------------
    private boolean userExist = false;

    /**
     * Reads the columns NewsDao returns for 1 and never returns null, giving an empty list
     * instead. Both branches set userExist to true, so once this has run, getOtherColumn never
     * returns defaultOtherColumns.
     */
    public List<ColumnEntity> getUserColumn() {
        List<ColumnEntity> columnList = mNewsDao.getColumnList(1);
        if (columnList != null && columnList.size() > 0) {
            //用户数据存在
            userExist = true;
        } else {
            //用户数据不存在，返回空列表
            userExist = true;
            columnList = new ArrayList<ColumnEntity>();
        }
        return columnList;
    }

    public List<ColumnEntity> getOtherColumn() {
        // Reads the columns NewsDao returns for 0; the defaults are used only when none are stored
        // and getUserColumn has not run on this instance.
        List<ColumnEntity> columnList = mNewsDao.getColumnList(0);
        if (columnList != null && columnList.size() > 0) {
            //备选栏目数据存在
        } else if (userExist) {
            //用户数据存在，返回空列表
            columnList = new ArrayList<ColumnEntity>();
        } else {
            //用户数据不存在,加载默认数据
            columnList = defaultOtherColumns;
        }
        return columnList;
    }

    private void initDefaultColumn() {
        Log.d("deleteAll", "deleteAll");
        // Stored columns are cleared first, so the defaults replace the stored lists rather than
        // adding to them.
        deleteAllColumn(Constant.TYPE_NEWS);
        saveUserColumn(defaultUserColumns);
        // The user column count is passed as userSize, the value saveOtherColumn receives for the
        // other list; the numbering of the defaults continues the same way, 0 to 6 then 7 to 14.
        saveOtherColumn(defaultOtherColumns, defaultUserColumns.size());
    }

    /**
     * 删除所有栏目记录
     *
     * @param columnType columnType
     */
    public void deleteAllColumn(String columnType) {
        // Used both by the column merge after a successful load and by the default reset.
        mNewsDao.deleteAllColumn(columnType);
    }

    /**
     * 保存已选择的栏目
     *
     * @param userList userList
     */
    public void saveUserColumn(List<ColumnEntity> userList) {
        // Passes the selected columns to NewsDao unchanged.
        mNewsDao.saveUserColumn(userList);
    }

    /**
     * 保存备选的栏目
     *
     * @param otherList otherList
     * @param userSize  userSize
     */
    public void saveOtherColumn(List<ColumnEntity> otherList, int userSize) {
        // userSize is passed on to NewsDao; initDefaultColumn supplies the size of the user list.
        mNewsDao.saveOtherColumn(otherList, userSize);
    }
}
