/*
 * Shows the comment list of one news item, page by page, and lets a logged-in user post a comment.
 * initData reads the NewsEntity from the intent, sets this activity as CommentLogic's handler and
 * asks for the first page. CommentLogic answers through onLoadDataFinish or onLoadDataError. These
 * fill the shared mCommentList behind the sticky-header adapter and move the paging cursor
 * mCurrentRecrod forward. Scrolling to the last row and stopping asks for the next page with that
 * cursor. Posting goes through showCommentDialog, a progress dialog and a reload from an empty
 * cursor, and a login-success broadcast reopens the dialog.
 */
package com.neusoft.gydv.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gydv.R;
import com.neusoft.gydv.adapter.ServiceCommentAdapter;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.entity.Comment;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.entity.User;
import com.neusoft.gydv.logic.CommentLogic;
import com.neusoft.gydv.logic.UserLogic;
import com.neusoft.gydv.utils.CommonUtil;
import com.neusoft.gydv.view.ServiceCommentDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.KJFragmentActivity;
import org.kymjs.aframe.ui.fragment.BaseFragment;
import org.kymjs.aframe.ui.widget.KJListViewFooter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NewsCommentActivity extends KJFragmentActivity implements CommentLogic.CommentLogicHandler {
    private StickyListHeadersListView mStickyListView;
    @BindView(id = R.id.title, click = true)
    private TextView title;
    @BindView(id = R.id.comment_text, click = true)
    private TextView commentText;
    @BindView(id = R.id.comment_count, click = true)
    private TextView commentCount;
    @BindView(id = R.id.comment, click = true)
    private TextView commentBtn;
    @BindView(id = R.id.comment_layout, click = true)
    private LinearLayout mCommentLayout;
    @BindView(id = R.id.comment_content, click = true)
    private EditText commentContent;
    
    @BindView(id = R.id.loading_Layout)
    private RelativeLayout loadingLayout;
    
    @BindView(id = R.id.load_fail, click = true)
    private RelativeLayout loadFail;
    
    // 评论列表
    private ArrayList<Comment> mCommentList;
    
    @BindView(id = R.id.btn_return, click = true)
    private ImageView mBtnReturn;
    
    /**
     * Cursor the server returned with the last page, sent back to fetch the next one. The empty
     * string means nothing has loaded yet: a load result then replaces the list, and a load error
     * shows the full-screen failure view.
     */
    private String mCurrentRecrod = "";
    private CommentLogic mCommentLogic;
    
    private ServiceCommentAdapter mCommentAdapter;
    private KJListViewFooter mCommentFooter;
    
    /**
     * Called by ServiceCommentDialog when it closes. commit tells whether the user sent the text,
     * and commentDetail carries the typed text either way, so it can be kept as a draft.
     */
    public interface CommentDialogHandler {
        public void onDialogDismissListener(boolean commit, String commentDetail);
    }
    
    /**
     * Draft text from the last dialog, handed to the next ServiceCommentDialog so unsent text
     * comes back. It is null until the dialog first closes.
     */
    private String mCommentDetail = null;
    private ToastShow toast;
    private GestureDetector mGesture;
    
    private NewsEntity mNewsEntity;
    
    private BroadcastReceiver mLoginReceiver = null;
    
    /**
     * Set when a posted comment triggers a reload, so the next result replaces the list even
     * though mCurrentRecrod is no longer empty. It is cleared once that result is applied.
     */
    private boolean isCommit = false;
    
    private Dialog progressDialog = null;
    
    /**
     * Read once in initData and sent with every list request. Both stay empty when no user is
     * logged in.
     */
    private String mUserName = "";
    private String mPassword = "";
    
    @Override
    protected void setContent() {
        setContentView(R.layout.service_comment_layout);
    }
    
    @Override
    protected void initData() {
        super.initData();
        
        toast = new ToastShow(this);
        
        mGesture = new GestureDetector(this, new GestureListener());
        
        mNewsEntity = (NewsEntity) this.getIntent().getSerializableExtra("ServiceEntity");
        
        mCommentLogic = new CommentLogic(this);
        mCommentLogic.setmLogicHandler(this);
        
        // One non-cancelable loading dialog is reused for every post. The user cannot act again
        // until stopProgressDialog runs in the result or error callback.
        progressDialog = new Dialog(aty, R.style.LodingDialog);
        progressDialog.setContentView(R.layout.loading_dialog);
        progressDialog.setCancelable(false);
        
        mStickyListView = (StickyListHeadersListView) this.findViewById(R.id.service_comment_list);
        mStickyListView.setDrawingListUnderStickyHeader(true);
        mStickyListView.setAreHeadersSticky(true);
        mStickyListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        
        mStickyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            // Remembers from onScroll whether the last row is visible, so the page request waits
            // for the scroll to stop instead of firing on every scroll frame.
            boolean isLastRow = false;
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Reset before the request so a second idle event cannot send the same page
                    // request twice.
                    isLastRow = false;
                    
                    mCommentFooter.loading();
                    mCommentLogic.getCommentList(mNewsEntity, mCurrentRecrod, Constant.LOAD_RECORD_NUM, mUserName, mPassword);
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstItem, int itemCount, int totalCount) {
                // totalCount includes the footer. With first position 12, 8 visible rows and 20 in
                // total, 12 + 8 = 20, so the footer is on screen. totalCount > 0 keeps an empty
                // list from counting as the end.
                if (((firstItem + itemCount) == totalCount) && totalCount > 0) {
                    isLastRow = true;
                }
                else {
                    isLastRow = false;
                }
            }
        });
        
        // The footer shows the paging state: loading() while a page is on its way, normal() when
        // more may follow, hide() once a short page marks the end.
        mCommentFooter = new KJListViewFooter(this);
        mStickyListView.addFooterView(mCommentFooter);
        
        // 评论适配器
        mCommentList = new ArrayList<Comment>();
        // HOT_COMMENT_NUM is the section size the adapter uses for its headers, and it is set
        // again after every load.
        mCommentAdapter = new ServiceCommentAdapter(this, mCommentList, Constant.HOT_COMMENT_NUM, mCommentLogic);
        mStickyListView.setAdapter(mCommentAdapter);
        
        // Posting does not start from this view; a tap on comment_content opens the dialog.
        commentBtn.setClickable(false);
        
        // 内容数据赋值
        title.setText(mNewsEntity.getNewsTitle());
        
        // A zero or negative zan count hides both the number and its label instead of showing 0.
        if (mNewsEntity.getZanNum() > 0) {
            commentCount.setText(String.valueOf(mNewsEntity.getZanNum()));
        }
        else {
            commentCount.setVisibility(View.GONE);
            commentText.setVisibility(View.GONE);
        }
        
        if (UserLogic.isLogin(aty)) {
            User user = UserLogic.getLoginUserInfo(aty);
            mUserName = user.getUserName();
            mPassword = user.getPassword();
        }
        
        // First page: the cursor is still the empty string.
        mCommentLogic.getCommentList(mNewsEntity, mCurrentRecrod, Constant.LOAD_RECORD_NUM, mUserName, mPassword);
    }
    
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.btn_return:
                // Result code 100 tells the caller the user left through the return button.
                this.setResult(100);
                onBackPressed();
                break;
            case R.id.load_fail:
                // A retry after a failed first load shows the loading view again and repeats the
                // request with the still-empty cursor.
                loadingLayout.setVisibility(View.VISIBLE);
                loadFail.setVisibility(View.GONE);
                mCommentLogic.getCommentList(mNewsEntity, mCurrentRecrod, Constant.LOAD_RECORD_NUM, mUserName, mPassword);
                break;
            case R.id.comment_content:
                showCommentDialog();
                break;
        }
    }
    
    @Override
    public <T> void onLoadDataFinish(CommentLogic.CommentLogicStatus status, Object data, int mCode, String mMsg, String serverReocrd) {
        switch (status) {
            case StatusLoadComment: {
                if (loadingLayout.getVisibility() != View.GONE) {
                    loadingLayout.setVisibility(View.GONE);
                    loadFail.setVisibility(View.GONE);
                }
                
                // The list is replaced on the first page or after a post, and appended to for
                // later pages.
                if (StringUtils.equals(mCurrentRecrod, "") || isCommit) {
                    mCommentList.clear();
                    isCommit = false;
                }
                
                List<Comment> list = (List<Comment>) data;
                
                if (list != null && list.size() > 0) {
                    mCommentList.addAll(list);
                }
                
                mCommentAdapter.setSection(Constant.HOT_COMMENT_NUM);
                mCommentAdapter.notifyDataSetChanged();
                
                // 是否有下一页
                if (list == null || list.size() < Constant.LOAD_RECORD_NUM) {
                    mCommentFooter.hide();
                }
                else {
                    mCommentFooter.normal();
                }
                
                // 记录listnews的状态
                mCurrentRecrod = serverReocrd;
                
                // A non-zero code still applies the data above; the server message is only shown
                // as a toast.
                if (mCode != 0) {
                    Toast.makeText(aty, mMsg, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case StatusCommitComment:
                stopProgressDialog();
                isCommit = true;
                // Reloads from an empty cursor; isCommit makes the result replace the old list.
                mCommentLogic.getCommentList(mNewsEntity, "", Constant.LOAD_RECORD_NUM, mUserName, mPassword);
                toast.toastShow(mMsg);
                break;
            case StatusZanm:
                toast.toastShow(mMsg);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onLoadDataError(CommentLogic.CommentLogicStatus status, int mCode, String mMsg) {
        switch (status) {
            case StatusLoadComment:
                // Only a failed first load swaps to the full-screen failure view. A failed later
                // page resets the footer, so scrolling to the end again retries.
                if (StringUtils.equals(mCurrentRecrod, "")) {
                    loadingLayout.setVisibility(View.GONE);
                    loadFail.setVisibility(View.VISIBLE);
                }
                mCommentFooter.normal();
                toast.toastShow(mMsg);
                break;
            case StatusCommitComment:
                stopProgressDialog();
                toast.toastShow(getResources().getString(R.string.common_msg_network_fail));
                break;
            case StatusZanm:
                toast.toastShow(mMsg);
                break;
            
        }
    }
    
    /**
     * Opens the comment dialog at full screen width. When it closes, the handler builds a Comment
     * from the news item and sends it only if the user chose to commit and the item allows
     * comments.
     */
    private void showCommentDialog() {
        // ===========设置窗体大小==========
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        ServiceCommentDialog commentDialog = new ServiceCommentDialog(this, mCommentDetail);
        commentDialog.setCommentHandler(new CommentDialogHandler() {
            
            @Override
            public void onDialogDismissListener(boolean commit, String commentDetail) {
                // The text is kept as a draft even when the dialog closes without committing.
                mCommentDetail = commentDetail;
                Comment comment = new Comment();
                comment.setDetailId(mNewsEntity.getNewsId());
                comment.setColumnId(mNewsEntity.getColumnId());
                // getNewsType must hold a decimal integer; Integer.parseInt throws
                // NumberFormatException otherwise.
                comment.setDetailType(Integer.parseInt(mNewsEntity.getNewsType()));
                comment.setCommentDescription(commentDetail);
                if (commit) {
                    // 判断内容是否要求评论
                    if (StringUtils.equals(mNewsEntity.getCanComment(), Constant.TYPE_CAN_COMMENT)) {
                        startProgressDialog();
                        // The logged-in user is read at commit time, so a login made after this
                        // screen opened is used.
                        User user = UserLogic.getLoginUserInfo(aty);
                        mCommentLogic.commitCommentInfo(comment, user);
                    }
                    else {
                        toast.toastShow(getResources().getString(R.string.comment_error));
                    }
                }
            }
        });
        
        commentDialog.show();
        
        // Stretches the dialog window to the screen width and lets its height wrap the content.
        commentDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
    @Override
    public void registerBroadcast() {
        super.registerBroadcast();
        IntentFilter filter = new IntentFilter(Constant.ACTION_LOGIN_SUCCESS);
        mLoginReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                // 判断是否 为本功能发出的登陆
                if (context instanceof NewsCommentActivity) {
                    showCommentDialog();
                }
            }
        };
        registerReceiver(mLoginReceiver, filter);
    }
    
    @Override
    public void unRegisterBroadcast() {
        // The null check skips unregistering when registerBroadcast never created the receiver.
        if (mLoginReceiver != null) {
            unregisterReceiver(mLoginReceiver);
        }
        super.unRegisterBroadcast();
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
    
    @Override
    protected void changeFragment(BaseFragment targetFragment) {
        
    }
    
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Minimum fling distance, converted once from dp to pixels.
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
            // Returning false leaves the event unconsumed; every touch also reaches the normal
            // dispatch.
            return false;
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeding the detector before normal dispatch lets the swipe work over the list and input
        // views too.
        mGesture.onTouchEvent(ev);
        
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reuses a single Toast, so quick messages replace the visible text instead of queueing one
     * toast after another.
     */
    class ToastShow {
        private Toast toast = null;
        private Context context = null;
        
        public ToastShow(Context context) {
            super();
            this.context = context;
        }
        
        public void toastShow(String text) {
            if (toast == null) {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            }
            else {
                toast.setText(text);
            }
            toast.show();
        }
    }
}
