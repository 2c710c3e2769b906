/*
 * Sends form fields and files to the server through one shared async HTTP client, and reports
 * results to an IDataLaunch handler. The two uploadInfo overloads put text fields and every
 * readable file into one multipart request, and on success hand back a map of the response's code
 * and msg. uploadFileList instead sends one file per request. prepareUploadFile posts the next
 * readable file, the response handler advances mCurrentIndex or removes the uploaded entry, and
 * onFinish calls prepareUploadFile again until the list runs out. uploadType, mCurrentIndex and
 * mFileList are shared between the posting code and the handler, and setmDataHandler must be
 * called before any response arrives.
 */
package com.neusoft.gydv.logic;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.neusoft.gydv.R;
import com.neusoft.gydv.callback.IDataLaunch;
import com.neusoft.gydv.commons.ErrorInfo;
import com.neusoft.gydv.entity.UploadFileEntity;
import com.neusoft.gydv.entity.UploadInfoEntity;
import com.neusoft.gydv.utils.CommonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于上传文件的C-L对象
 */
public class UploadLogic {
    private Context mContext;
    private IDataLaunch mDataHandler;
    private AsyncHttpClient mHttpClient;
    private String LOG_TAG = "UploadLogic";
    /**
     * Working copy for uploadFileList. Uploaded entries are removed from it, so the list handed to
     * launchData at the end holds only the entries that were skipped or failed.
     */
    private List<UploadFileEntity> mFileList;   //待传送的文件列表
    /**
     * Sent as sessionId with every single-file post. A TYPE_CONTEXT response also overwrites it
     * with the response's code, or with -1 when that response can't be parsed.
     */
    private int mUploadId = -1;
    /**
     * Position in mFileList of the next entry to consider. While a post is in flight it points at
     * the file being sent.
     */
    private int mCurrentIndex = 0;
    public enum UPLOAD_TYPE{TYPE_CONTEXT,TYPE_FILE};
    /**
     * The response handler reads this field when each callback runs, not when the request was
     * posted, so the type set by the most recent post decides which branch handles a response.
     */
    private UPLOAD_TYPE uploadType;
    /**
     * Result of a TYPE_CONTEXT post. onFailure nulls it and onSuccess rebuilds it, and onFinish
     * checks it before calling launchData.
     */
    Map<String, String> map;

    public UploadLogic(Context context){
        mContext = context;
        mHttpClient = CommonUtil.makeHttpClient();
        mFileList = new ArrayList<>();
    }

    public void setmDataHandler(IDataLaunch mDataHandler) {
        this.mDataHandler = mDataHandler;
    }

    /**
     * 以发布值传向服务器
     * @param uploadInfo 将传向接口的UploadInfoEntity值
     * @param login_name 登陆名
     * @param password  密码
     */
    public void uploadInfo(UploadInfoEntity uploadInfo,String login_name,String password){
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("activityId", uploadInfo.getNewsid());
        requestParams.put("name", uploadInfo.getName());
        requestParams.put("telephone", uploadInfo.getTelephone());
        requestParams.put("email", uploadInfo.getEmail());
        requestParams.put("username", login_name);
        requestParams.put("password", password);
        // The sessionId field is always sent empty on this path.
        requestParams.put("sessionId", "");
        uploadType = UPLOAD_TYPE.TYPE_CONTEXT;
        List<UploadFileEntity> fileList = uploadInfo.getUploadList();
        int index = 0;

        // Each file becomes a part named uploadFile[index]. A path that isn't a regular file still
        // advances index, while a FileNotFoundException skips the increment, so the next file
        // takes the same slot. For example, paths A (readable), B (not a file) and C (readable)
        // give parts uploadFile[0] and uploadFile[2].
        for (UploadFileEntity fileEn:fileList){
            File file = new File(fileEn.getFilePath());
            if(file != null && file.isFile()) {
                try {
                    requestParams.put("uploadFile"+"["+index+"]",file);
                }catch (FileNotFoundException ex){
                    continue;
                }
            }
            index++;
        }
        uploadContent("http://news-api.example/index.php?m=content&c=activity&a=public_app_ios_join", requestParams);
    }
    /**
     * Builds the same multipart request as the other overload, but sends title and content instead
     * of the activity id, e-mail and credentials.
     */
    public void uploadInfo(UploadInfoEntity uploadInfo){
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("name", uploadInfo.getName());
        requestParams.put("telephone", uploadInfo.getTelephone());
        requestParams.put("title", uploadInfo.getTitle());
        requestParams.put("content", uploadInfo.getContent());
        requestParams.put("sessionId", "");
        uploadType = UPLOAD_TYPE.TYPE_CONTEXT;
        List<UploadFileEntity> fileList = uploadInfo.getUploadList();
        int index = 0;

        for (UploadFileEntity fileEn:fileList){
            File file = new File(fileEn.getFilePath());
            if(file != null && file.isFile()) {
                try {
                    requestParams.put("uploadFile"+"["+index+"]",file);
                }catch (FileNotFoundException ex){
                    continue;
                }
            }
            index++;
        }

        uploadContent("http://news-api.example/index.php?m=content&c=baoliao&a=public_app_ios_uploadfile",requestParams);
    }
    /**
     * 将FileEntity上传到服务器
     * @param sessionId
     * @param fileList
     */
    public void uploadFileList(int sessionId,List<UploadFileEntity> fileList){
        // Entries are copied into a list this object owns, so removals during the upload never
        // touch the caller's list. The index is reset so a new call starts from the first file.
        mFileList.clear();
        mFileList.addAll(fileList);
        this.mUploadId = sessionId;
        mCurrentIndex = 0;
        prepareUploadFile();

    }

    private void prepareUploadFile(){
        // A fresh RequestParams on each call means each post carries only sessionId and a single
        // uploadFile part.
        RequestParams requestParams = new RequestParams();
        requestParams.setContentEncoding("UTF-8");
        requestParams.put("sessionId", mUploadId);

        for(int index = mCurrentIndex;index < mFileList.size();index++){
            File file = new File(mFileList.get(index).getFilePath());
            // 跳过的文件也算处理过，最后一个被跳过时同样回调
            mCurrentIndex = index + 1;
            if(file == null || !file.isFile())
                continue;

            try {
                requestParams.put("uploadFile",file);
            }catch (FileNotFoundException ex){
                Log.i(LOG_TAG, "文件不存在：" + file.getPath());
                continue;
            }
            // Pulls the index back to the file being posted, so onSuccess removes exactly this
            // entry and onFailure steps past it.
            mCurrentIndex = index;
            uploadType = UPLOAD_TYPE.TYPE_FILE;
            uploadContent("http://news-api.example/index.php?m=content&c=baoliao&a=public_app_android_uploadfile",
                    requestParams);
            // Only one file is posted per call. The next one is picked up when onFinish calls this
            // method again.
            return;
        }

        // Reached when no readable file remains from mCurrentIndex onward. Trace with files A, B
        // (missing), C: A posts at 0 and is removed, leaving [B, C]. The next call skips B (index
        // 1), posts C at 1, and removes it, leaving [B]. The last call starts at 1 with size 1, so
        // the launch happens with [B]. An empty list launches at once with index 0.
        if(mCurrentIndex == mFileList.size()){
            mDataHandler.launchData(mFileList, UPLOAD_TYPE.TYPE_FILE);
        }
    }

    private void uploadContent(String url,RequestParams requestParams){
        mHttpClient.post(url,requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(uploadType == UPLOAD_TYPE.TYPE_CONTEXT){
                    ErrorInfo errObj = new ErrorInfo();
                    errObj.setErrorCode(statusCode);
                    errObj.setThrowable(error);
                    String errMessage = mContext.getResources().getString(R.string.common_msg_network_fail);
                    errObj.setErrorMsg(errMessage);
                    mDataHandler.launchDataError(errObj);
                    map = null;
                }else{
                    // The failed file stays in mFileList, and the next prepareUploadFile starts
                    // after it.
                    mCurrentIndex++;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(uploadType == UPLOAD_TYPE.TYPE_CONTEXT){
                    map = null;
                    map = new HashMap<String, String>();
                    try {
                        // The server's code becomes mUploadId and is also copied, with msg, into
                        // the map that onFinish passes to launchData.
                        JSONObject obj = (JSONObject) CommonUtil.parseJsonResponse(responseBody);
                        mUploadId = obj.getInt("code");
                        map.put("code",String.valueOf(obj.getInt("code")));
                        map.put("msg",obj.getString("msg"));
                    } catch (JSONException e) {
                        Log.i(LOG_TAG, "Json解析失败。");
                        mUploadId = -1;
                        map.put("code",String.valueOf(-1));
                        map.put("msg","Json解析失败。");
                    }
                }
                else{
                    JSONObject obj = (JSONObject) CommonUtil.parseJsonResponse(responseBody);
                    // Removing the entry shifts later files down one place, so the next
                    // prepareUploadFile, which starts at the same index, reaches the following
                    // file.
                    mFileList.remove(mCurrentIndex);
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so for file uploads it drives the
                // chain and every entry is tried once.
                if(uploadType == UPLOAD_TYPE.TYPE_FILE)
                    prepareUploadFile();
                else if (map != null) { // 失败已经报过错，不再当作成功回调
                    mDataHandler.launchData(map, uploadType);
                }
                super.onFinish();
            }
        });
    }
}
