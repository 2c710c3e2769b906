/*
 * Shows a paged list of reader reports for one fixed column and opens a detail screen for a tapped
 * item. initWidget wires up a ReportLogic whose results come back through onLoadDataFinish or
 * onLoadDataError. Those callbacks fill the shared mNewsList behind the adapter and toggle the
 * loading and failure overlays. Paging rests on mCurrentRecord: an empty value asks for the first
 * page and makes a successful result replace the list. A non-empty value, taken from the server's
 * last reply, appends the next page instead. Pull-to-refresh resets it, while load-more and the
 * retry overlay reuse it.
 */
package com.neusoft.gydv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gydv.R;
import com.neusoft.gydv.activity.ImagePagerActivity;
import com.neusoft.gydv.activity.NewsDetailActivity;
import com.neusoft.gydv.activity.TopicActivity;
import com.neusoft.gydv.adapter.CommonListAdapter;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.logic.NewsLogic;
import com.neusoft.gydv.logic.ReportLogic;
import com.neusoft.gydv.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.fragment.BaseFragment;
import org.kymjs.aframe.ui.widget.KJListView;
import org.kymjs.aframe.ui.widget.KJListViewFooter;
import org.kymjs.aframe.ui.widget.KJListViewHeader;

/**
 * 爆料list页面相关fragment类
 */
public class ReportListFragment extends BaseFragment implements ReportLogic.ReportLogicHandler {
    private static String TAG = ReportListFragment.class.getName();

    /** 当前activity **/
    private Activity aty;
    /** 上次记录值 **/
    private String mCurrentRecord = "";

    /**
     * Reports its results back through this fragment's ReportLogicHandler callbacks.
     */
    private ReportLogic mLogic;

    /** 咨询列表 */
    private List<NewsEntity> mNewsList = null;
    /** 咨询list控件 */
    @BindView(id = R.id.news_listview)
    private KJListView mNewsListView;
    private CommonListAdapter listAdapter;
    /**
     * Used only to store a read record for the tapped item, and only while the network is
     * available.
     */
    private NewsLogic mNewsLogic;

    @BindView(id = R.id.loading_Layout)
    private RelativeLayout loadingLayout;
    /**
     * Clickable failure overlay; a tap reaches widgetClick, which repeats the last request.
     */
    @BindView(id = R.id.load_fail, click = true)
    private RelativeLayout loadFail;
    @BindView(id = R.id.fail_textView)
    private TextView fail_textView;

    /** 当前栏目类 */
    private ColumnEntity mCurrentColumn;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_page_layout, null);
        return view;
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);

        aty = getActivity();

        // The handler is registered before setReportList below sends the first request, so that
        // request's result reaches this fragment.
        mLogic = new ReportLogic(aty);
        mLogic.setLogicHandler(this);
        mNewsLogic = new NewsLogic(aty);
        mNewsList = new ArrayList<NewsEntity>();
        // The adapter wraps mNewsList itself, so clear and addAll on that list followed by
        // notifyDataSetChanged update the rows without a new adapter.
        listAdapter = new CommonListAdapter(aty, mNewsList);
        mNewsListView.setKJListViewListener(new NewsLoadDataListener());
        mNewsListView.setPullRefreshEnable(true);
        mNewsListView.setPullLoadEnable(true);
        mNewsListView.setOnItemClickListener(new DetailListItemClickListener());
        mNewsListView.setAdapter(listAdapter);

        // Fixed column descriptor; mCurrentRecord is still empty here, so the request asks for the
        // first page.
        ColumnEntity entity = new ColumnEntity();
        entity.setColumnId("29");
        entity.setColumnName("爆料社区");
        entity.setColumnStyle(1);
        if(entity != null){
            setReportList(entity);
        }

    }

    public void onResume() {
        super.onResume();
        // Rebinds the rows each time the fragment resumes, for example after returning from a
        // screen opened by a tap.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置爆料列表数据
     * @param column
     */
    private void setReportList(ColumnEntity column) {
        mCurrentColumn = column;
        // Asks for Constant.LOAD_RECORD_NUM records after mCurrentRecord; mCurrentColumn is kept
        // so that refresh, load-more and retry can repeat the request.
        mLogic.getReportList(mCurrentColumn, mCurrentRecord, Constant.LOAD_RECORD_NUM);
    }

    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.load_fail:
                // 断网点击重新加载数据
                loadingLayout.setVisibility(View.VISIBLE);
                loadFail.setVisibility(View.GONE);

                // Retries with the unchanged mCurrentRecord, so a failed load-more asks for the
                // same next page again; the null check skips the retry when no column has been
                // set.
                if (mCurrentColumn != null) {
                    mLogic.getReportList(mCurrentColumn, mCurrentRecord, Constant.LOAD_RECORD_NUM);
                }

                break;
        }
    }

    @Override
    public <T> void onLoadDataFinish(ReportLogic.ReportLogicStatus status, List<T> dataList, int mCode,
            String mMsg, String serverRecord) {
        switch (status) {
        case GET_REPORT_LIST:
            // Any reply for the list hides both overlays, so an empty first page can reopen the
            // failure overlay below.
            if (loadingLayout.getVisibility() != View.GONE) {
                // 隐藏载入页面
                loadingLayout.setVisibility(View.GONE);
                loadFail.setVisibility(View.GONE);
            }

            List<NewsEntity> newsList = (List<NewsEntity>) dataList;
            if (newsList != null && newsList.size() > 0) {
                // An empty record means a first-page or refresh request, so the old rows are
                // dropped; for a later page the new rows are appended. Example: refresh sets the
                // record to "", twenty new items replace the list, and the record becomes the
                // server's value for the next load-more.
                if (StringUtils.equals(mCurrentRecord, "")) {
                    mNewsList.clear();
                }
                mNewsList.addAll(newsList);
                this.listAdapter.notifyDataSetChanged();

                mCurrentRecord = serverRecord;
            } else {
                // An empty first page shows the failure overlay with a prompt text instead of a
                // blank list; an empty later page leaves the loaded rows and the record unchanged.
                if (StringUtils.equals(mCurrentRecord, "")) {
                    fail_textView.setText("贵阳头条等待你的爆料！");
                    loadFail.setVisibility(View.VISIBLE);
                }
            }
            // Both are stopped because the reply may answer either a pull-to-refresh or a
            // load-more.
            mNewsListView.stopPullRefresh();
            mNewsListView.stopLoadMore();

            // A non-zero code still shows the server message, even when rows were delivered.
            if (mCode != 0) {
                Toast.makeText(aty, mMsg, Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void onLoadDataError(ReportLogic.ReportLogicStatus status, int mCode, String mMsg) {
        switch (status) {
        case GET_REPORT_LIST:
            // Rows already on screen stay visible after an error; the failure overlay, which a tap
            // turns into a retry, appears only when nothing has been loaded.
            if (!mNewsList.isEmpty()) {
                // 隐藏载入页面
                loadingLayout.setVisibility(View.GONE);
                loadFail.setVisibility(View.GONE);
            } else {
                // 隐藏载入页面，显示加载失败页面
                loadingLayout.setVisibility(View.GONE);
                loadFail.setVisibility(View.VISIBLE);
            }
            mNewsListView.stopPullRefresh();
            mNewsListView.stopLoadMore();

            Toast.makeText(aty, mMsg, Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }

    private class NewsLoadDataListener implements KJListView.KJListViewListener {

        @Override
        public void onRefresh() {
            Log.e(TAG, "onRefresh");
            if (mCurrentColumn != null) {
                mCurrentRecord = "";
                mLogic.getReportList(mCurrentColumn, mCurrentRecord, Constant.LOAD_RECORD_NUM);
            }
        }

        @Override
        public void onLoadMore() {
            Log.e(TAG, "onLoadMore");
            if (mCurrentColumn != null) {
                mLogic.getReportList(mCurrentColumn, mCurrentRecord, Constant.LOAD_RECORD_NUM);
            }
        }

    }

    private class DetailListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!(view instanceof KJListViewHeader) && !(view instanceof KJListViewFooter)) {
                // Row positions count the header at 0, so position 1 maps to mNewsList index 0;
                // the size check keeps a position past the end of the list from being read.
                if (mNewsList.size() > 0 && (position - 1) < mNewsList.size()) {
                    NewsEntity entity = mNewsList.get(position - 1);

                    // This detail-screen intent stays in use when style 1 or 2 does not match its
                    // content type.
                    Intent intent = new Intent(aty, NewsDetailActivity.class);

                    int style = entity.getStyle();
                    // Styles 0, 3, 4, 5 and any unlisted style open the news detail screen. Style
                    // 1 opens a topic when the content type is 1. Style 2 opens the image pager for
                    // content type 2. Every other case opens the detail screen.
                    switch (style) {
                    case 0:
                    case 3:
                    case 4:
                    case 5:
                        intent = new Intent(aty, NewsDetailActivity.class);
                        break;
                    case 1:
                        int topicType = entity.getContentType();
                        // 专题
                        if (Constant.CONTENT_TYPE_TOPIC == topicType) {
                            intent = new Intent(aty, TopicActivity.class);
                        }
                        break;
                    case 2:
                        int contentType = entity.getContentType();
                        // 图片新闻
                        if (Constant.CONTENT_TYPE_IMAGE == contentType) {
                            intent = new Intent(aty, ImagePagerActivity.class);
                        } else if (contentType == Constant.CONTENT_TYPE_NORMAL) {
                            intent = new Intent(aty, NewsDetailActivity.class);
                        }
                        break;
                    default:
                        intent = new Intent(aty, NewsDetailActivity.class);
                        break;
                    }
                    Bundle bundle = new Bundle();
                    // The entity travels as a serializable extra under the key "ServiceEntity",
                    // the same key ServiceFragment uses for its items.
                    bundle.putSerializable("ServiceEntity", entity);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    // Called right after startActivity so that the slide from the right replaces
                    // the default transition.
                    aty.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                    // 保存已读记录
                    if (NetworkUtils.isNetworkAvailable(aty)) {
                        mNewsLogic.saveReadRecord(entity);
                    }

                }
            }
        }

    }

}
