/*
 * Hosts a web page screen that first asks the server for a channel list and only then loads a
 * page, switching between four stacked panels: loading, content, login and load failure.
 * initWidget wires up a BaoliaoLogic whose callbacks decide which panel to show. A non-empty
 * channel list shows the content panel and loads the page; anything else shows the failure panel,
 * and tapping it retries. The WebView clients draw a thin progress bar, show a bundled error page
 * on failure and arm a reload for the next touch. A file request from the page opens a
 * gallery-or-camera chooser, and onActivityResult answers it once through the stored callback.
 */
package com.neusoft.gydv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.neusoft.gydv.R;
import com.neusoft.gydv.activity.LoginActivity;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.commons.ErrorInfo;
import com.neusoft.gydv.dto.ChannelDto;
import com.neusoft.gydv.entity.User;
import com.neusoft.gydv.logic.BaoliaoLogic;
import com.neusoft.gydv.logic.UserLogic;
import com.neusoft.gydv.utils.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.aframe.ui.ActivityUtils;
import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.fragment.BaseFragment;
import org.kymjs.aframe.utils.DensityUtils;

/**
 * Acts as its own BaoliaoLogic handler, so request results come back through onLoadDataFinish or
 * onLoadDataError.
 */
public class WebFragment extends BaseFragment implements
        BaoliaoLogic.BaoliaoLogicHandler {
    private static String TAG = WebFragment.class.getName();
    @BindView(id = R.id.baoliao_webView)
    private WebView webView;

    // 页面正在加载
    @BindView(id = R.id.loading_Layout)
    private RelativeLayout loadingLayout;

    @BindView(id = R.id.baoliao_login_layout)
    private RelativeLayout loginLayout;
    @BindView(click = true, id = R.id.baoliao_login_btn)
    private Button loginBtn;

    @BindView(click = true, id = R.id.load_fail)
    private RelativeLayout loadFailLayout;

    @BindView(id = R.id.baoliao_layout)
    private RelativeLayout baoliaoLayout;

    @BindView(id = R.id.baoliao_color_progressBar)
    private ProgressBar webProgressBar;
    private Activity aty;
    private User loginfo;
    private BaoliaoLogic baoliaoLogic = null;
    private List<FrameLayout> menuItemList = null;
    /**
     * Set by onReceivedError and cleared by the touch listener once it reloads, so one failure
     * triggers at most one reload.
     */
    private boolean isRefresh=false;
    private List<ChannelDto> channelList;
    private Boolean isFirstLogin = true;
    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle bundle) {
        View view = inflater.inflate(R.layout.web_main_layout, null);
        aty = getActivity();
        return view;
    }
    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        aty = getActivity();
        baoliaoLogic = new BaoliaoLogic();
        // The handler is registered before makeChannels runs, so the channel response reaches this
        // fragment's callbacks.
        baoliaoLogic.setLogicHandler(this);
        initWebView();
        // The loading panel stays visible until a callback replaces it with the content panel or
        // the failure panel.
        loadingLayout();
        makeChannels();
    }
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE, every page load goes to the network, so an offline device reaches
        // onReceivedError instead of getting a cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        // Returning false lets the WebView still handle the touch normally; the listener only
        // piggybacks a reload after an earlier error.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (isRefresh) {
                    loadUrl();
                    isRefresh = false;
                }
                return false;
            }
        });
        // This bar becomes the WebView's child at index 0, and chromeClient looks it up by that
        // index, so no other view may be added to the WebView before it. It spans the screen width
        // and is 8 pixels high.
        ProgressBar progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.getScreenW(aty), 8));
        progressBar.setProgress(0);
        webView.addView(progressBar);
    }
    @Override
    protected void initData() {
        super.initData();
        channelList = new ArrayList<ChannelDto>();
        menuItemList = new ArrayList<FrameLayout>();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /*** 单击方法** ***/
    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            // The failure panel is clickable; tapping it shows the loading panel again and repeats
            // the channel request.
            case R.id.load_fail:
                loadingLayout();
                makeChannels();
                break;
            case R.id.baoliao_login_btn:
                ActivityUtils.skipActivity(aty, LoginActivity.class);
                break;
            default:
                break;
        }
    }
    /**
     * The username and password of the stored login are added only when a user is logged in; the
     * machine id is always sent, so an anonymous request carries only that id.
     */
    private void makeChannels() {
        RequestParams param = new RequestParams();
        loginfo = UserLogic.getLoginUserInfo(aty);
        if (loginfo != null) {
            param.put(Constant.KEY_USERNAME, loginfo.getUserName());
            param.put(Constant.KEY_PASSWORD, loginfo.getPassword());
        }
        param.put(Constant.KEY_UDID, CommonUtil.getMachineId(aty));
        baoliaoLogic.getChannelsInfo(param,
                "http://toutiao.news.example/index.php?m=content&c=api&a=public_app_android_url");
    }
    /**
     * Every status is logged as success or failure by list size, but only GET_CHANNEL_INFO changes
     * the screen. Its data is cast unchecked to a ChannelDto list.
     */
    @Override
    public <T> void onLoadDataFinish(BaoliaoLogic.BaoliaoLogicStatus status, List<T> data,
                                     int mCode, String mMsg) {
        if (null == data || 0 == data.size()) {
            Log.i(TAG, "资讯网数据获取失败");
        } else {
            Log.i(TAG, "资讯网数据获取成功");
        }
        switch (status) {
            case GET_CHANNEL_INFO:
                channelList = (List<ChannelDto>) data;
                // A null or empty list counts as a failure, so the user gets the retry panel
                // instead of a blank page.
                if (null != channelList && channelList.size() > 0) {
                    baoliaoLayout();
                    loadUrl();
                } else {
                    // 加载失败 重新加载
                    loadFailLayout();
                }
                break;
        }
    }
    @Override
    public void onLoadDataError(ErrorInfo error) {
        // 加载失败 重新加载
        loadFailLayout();
    }
    /**
     * Each of the four panel methods hides three panels and shows one, so exactly one is visible
     * at a time.
     */
    private void loadingLayout() {
        loginLayout.setVisibility(View.GONE);
        baoliaoLayout.setVisibility(View.GONE);
        loadFailLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }
    private void baoliaoLayout() {
        loginLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        loadFailLayout.setVisibility(View.GONE);
        baoliaoLayout.setVisibility(View.VISIBLE);
    }
    private void loginLayout() {
        loadingLayout.setVisibility(View.GONE);
        baoliaoLayout.setVisibility(View.GONE);
        loadFailLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
    }
    private void loadFailLayout() {
        loginLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        baoliaoLayout.setVisibility(View.GONE);
        loadFailLayout.setVisibility(View.VISIBLE);
    }
    /**
     * This requires a non-empty channelList, or get(0) throws. That holds on both paths that call
     * it: the success branch checks the size, and the touch reload only follows a load that this
     * method started. Before loading, the first entry's URL is replaced with a fixed address, and
     * that address is what gets loaded.
     */
    private void loadUrl() {
        ChannelDto data = channelList.get(0);
        data.setUrl("http://www.news.example/");
        webView.loadUrl(data.getUrl());
    }
    private WebChromeClient chromeClient = new WebChromeClient() {
        // For example, progress 40 shows the bar at 40 percent. At 100 the bar is hidden and reset
        // to 0, so the next page starts from empty.
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            ProgressBar progressbar = (ProgressBar) view.getChildAt(0);
            if (newProgress != 100) {
                if (progressbar.getVisibility() == View.GONE)
                    progressbar.setVisibility(View.VISIBLE);
                progressbar.setProgress(newProgress);
                progressbar.postInvalidate();
            } else {
                progressbar.setVisibility(View.GONE);
                progressbar.setProgress(0);
            }
        }

        // The three overloads all end in the one-argument version. acceptType and capture are
        // ignored, so the chooser always offers images.
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // While an earlier callback is still pending, a new request returns without storing
            // its callback or opening a chooser.
            if (mUploadMessage != null)
                return;
            mUploadMessage = uploadMsg;
            startActivityForResult(createDefaultOpenableIntent(), Constant.FILECHOOSER_RESULTCODE);
        }

    };
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webView.getContentHeight();
        }

        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // The error page is loaded in place of the failed one, and isRefresh makes the next
            // touch reload the channel page.
            String errorPage = "file:///android_asset/error.html";
            view.loadUrl(errorPage);
            isRefresh = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };
    /**
     * This is non-null from the moment the chooser opens until onActivityResult answers it; it
     * must be cleared there, or every later file request is ignored.
     */
    private ValueCallback<Uri>  mUploadMessage=null;
    /**
     * The gallery picker goes in as EXTRA_INTENT and the camera capture as an initial intent, so
     * the chooser lists both sources.
     */
    private Intent createDefaultOpenableIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择要上传的文件");
        return chooser;
    }

    /**
     * Path the camera is asked to write to. It is rebuilt every time a chooser intent is made, and
     * read back when the result carries no data URI.
     */
    private String mCameraFilePath;

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath()
                + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        // The file name comes from the current time in milliseconds, so each chooser opening
        // targets a new file.
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator
                + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constant.FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) { // retrieve from the private variable if
                    // the intent has no data
                    result = data.getData();
                    // A content URI is looked up in the MediaStore DATA column to turn it into a
                    // file URI.
                    if (result.toString().startsWith("content:")) {

                        String[] proj = { MediaStore.Images.Media.DATA };

                        Cursor actualimagecursor = aty.managedQuery(
                                result, proj, null, null, null);

                        // 查不到文件路径时仍交回content地址
                        if (actualimagecursor != null && actualimagecursor.moveToFirst()) {
                            int actual_image_column_index = actualimagecursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                            String img_path = actualimagecursor
                                    .getString(actual_image_column_index);
                            if (img_path != null) {
                                result = Uri.fromFile(new File(img_path));
                            }
                        }
                    }
                } else {
                    // A result with no data URI is treated as a camera capture; the file only
                    // exists if the camera actually wrote it. The scanner broadcast adds the new
                    // photo to the media library.
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        aty.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }
            }
            // The callback is answered even with null (cancelled, or no file found) so the page's
            // request is finished. It is then cleared so the next chooser can open.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
        // super receives every result, including the file chooser's, after this handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
