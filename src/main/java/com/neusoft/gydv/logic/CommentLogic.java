/*
 * Sends comment requests to the comment server and passes the parsed replies to one registered
 * CommentLogicHandler; the three request types are loading the comment list, posting a comment and
 * liking a comment. Each public request method records the current status, builds RequestParams
 * starting with the device id, and calls getNetJsonData, which posts asynchronously. The response
 * handler copies the status and start record when it is created, so it reads them as they were
 * when its request was made. Both the success and failure paths call the handler set by
 * setmLogicHandler, so it should be set before any request.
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
import com.neusoft.gydv.dto.NewsDto;
import com.neusoft.gydv.entity.Comment;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.entity.User;
import com.neusoft.gydv.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONObject;

public class CommentLogic {
	private static String TAG = CommentLogic.class.getName();

	/**
	 * Tells the response handler how to read a reply; only StatusLoadComment produces a list of
	 * comments.
	 */
	public enum CommentLogicStatus {
		StatusLoadComment, // 加载评论列表
		StatusCommitComment, // 提交评论信息
		StatusZanm, // 数据赞一下
	}

	/**
	 * onLoadDataFinish receives the server's code and message; the object is the comment list for
	 * a load and null otherwise. onLoadDataError covers non-200 replies, network failures and
	 * parse failures, always with code -1.
	 */
	public interface CommentLogicHandler {
		<T> void onLoadDataFinish(CommentLogicStatus status,
								  Object object,
								  int code,
								  String msg,
								  String startRecord);

		void onLoadDataError(CommentLogicStatus status,
							 int code,
							 String msg);
	}

	private Context mContext;
	private int mLen;
	/**
	 * getNetJsonData's handler copies mCurrentStatus and mStartRecrod when it is constructed, so
	 * both must be set before getNetJsonData is called.
	 */
	private CommentLogicStatus mCurrentStatus;
	private String mStartRecrod;
	private CommentLogicHandler mLogicHandler;

	public CommentLogic(Context context) {
		this.mContext = context;
	}

	/**
	 * 从服务器获取评论列表。
	 */
	public void getCommentList(NewsEntity newsEntity, String startRecord, int len, String userName, String passWord) {
		mCurrentStatus = CommentLogicStatus.StatusLoadComment;
		mLen = len;
		// Kept so that a failed load can hand the caller back the start record it sent.
		mStartRecrod = startRecord;
		RequestParams params = new RequestParams();
		params.put(Constant.KEY_UDID, CommonUtil.getMachineId(mContext));
		params.put("detailId", newsEntity.getNewsId());
		params.put(Constant.KEY_USERNAME, userName);
		params.put(Constant.KEY_PASSWORD, passWord);
		params.put("newsType", newsEntity.getNewsType());
		params.put("columnId", newsEntity.getColumnId());
		params.put(Constant.KEY_STARTRECORD, startRecord);
		params.put(Constant.KEY_LEN, mLen);

		String url = "http://comments.example/index.php?m=comment&c=index&a=public_app_android_comment_list&commentid=1";
		getNetJsonData(url, params, new NewsEntity());
	}

	/**
	 * 提交评论内容到服务器。
	 *
	 * @param entity 评论类封装对象。
	 */
	public void commitCommentInfo(Comment entity, User userInfo) {
		mCurrentStatus = CommentLogicStatus.StatusCommitComment;
		RequestParams params = new RequestParams();
		params.put(Constant.KEY_UDID, CommonUtil.getMachineId(mContext));
		params.put("detailId", entity.getDetailId());
		// With a null user, only the device id and comment fields are sent.
		if (userInfo != null) {
			params.put(Constant.KEY_USERID, userInfo.getUserId());
			params.put(Constant.KEY_USERNAME, userInfo.getUserName());
			params.put(Constant.KEY_PASSWORD, userInfo.getPassword());
		}
		params.put("columnId", entity.getColumnId());
		params.put("commentDescription", entity.getCommentDescription());
		params.put("newsType", entity.getDetailType());
		params.put(Constant.KEY_SITEID, Constant.TYPE_DATAVIEW);
		String url = "http://comments.example/index.php?m=comment&c=index&a=public_app_android_post_comment&commentid=1";
		getNetJsonData(url, params, new Comment());
	}

	/**
	 * 评论点赞.
	 *
	 * @param entity 被点赞的评论。
	 */
	public void commitZanNum(Comment entity) {
		mCurrentStatus = CommentLogicStatus.StatusZanm;
		RequestParams params = new RequestParams();
		params.put(Constant.KEY_UDID, CommonUtil.getMachineId(mContext));
		params.put("commentId", entity.getCommentId());
		params.put("detailId", entity.getDetailId());
		params.put("columnId", entity.getColumnId());
		String url = "http://comments.example/index.php?m=comment&c=index&a=app_android_support&commentid=1";
		getNetJsonData(url, params, new Comment());
	}

	/**
	 * 以POST方式请求服务器，并按当前状态解析返回的JSON数据。
	 */
	private <T> void getNetJsonData(String url, RequestParams params, final T t) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new AsyncHttpResponseHandler() {
			List<Object> mDataList = new ArrayList<Object>();
			// 每个请求按自己发出时的状态与起始记录处理应答
			CommentLogicStatus mCurrentStatus = CommentLogic.this.mCurrentStatus;
			// For example, if a load is still pending when commitCommentInfo changes the field to
			// StatusCommitComment, the load's reply is still parsed as a list.
			String mStartRecrod = CommentLogic.this.mStartRecrod;
			int mCode = -1;
			String mMsg = "";
			String serverRecord = "";

			@Override
			public void onSuccess(final int mStatusCode,
								  final Header[] mHeaders,
								  final byte[] mDatas) {
				if (mStatusCode == 200) {
					// A no-argument Handler uses the current thread's Looper, so parsing and the
					// callbacks run on that thread.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonResult = (JSONObject) CommonUtil.parseJsonResponse(mDatas);
								// 解析JSON数据出来
								NewsDto jsonDto = CommonUtil.analyscJsonData(jsonResult);
								mCode = jsonDto.getCode();
								mMsg = jsonDto.getMsg();
								serverRecord = jsonDto.getStartRecord();
								switch (mCurrentStatus) {
									case StatusLoadComment:
										if (mCode == 0) { // 服务器请求成功
											List<Comment> hotData = jsonDto.getHot();
											// Hot comments are added before the latest ones, and
											// HOT_COMMENT_NUM is the number of hot entries. For
											// example, 3 hot and 5 latest comments give a list of
											// 8 with HOT_COMMENT_NUM set to 3, so the latest
											// comments start at index 3.
											if (hotData != null && hotData.size() > 0) { // 热评项
												for (Comment hotEntity : hotData) {
													hotEntity.setCommentType(Comment.COMMENT_TYPE_HOT);
													mDataList.add(hotEntity);
												}
												Constant.HOT_COMMENT_NUM = mDataList.size();
											}
											List<Comment> lastData = jsonDto.getLast();
											if (lastData != null && lastData.size() > 0) {
												if (lastData.size() > 0) { // 最新项
													for (Comment lastEntity : lastData) {
														lastEntity.setCommentType(Comment.COMMENT_TYPE_LAST);
														mDataList.add(lastEntity);
													}
												}
											}
										} else {
											// A nonzero code with a server start record of "0"
											// adds one NULL-type placeholder to the hot section
											// and one to the latest section. This makes
											// HOT_COMMENT_NUM 1 and the list length 2.
											if (StringUtils.equals(serverRecord, "0")) { // 没有评论内容
												// 需要填充虚假数据
												Comment nullHot = new Comment();
												nullHot.setCommentType(Comment.COMMENT_TYPE_NULL); // 设置类型
												mDataList.add(nullHot);
												Constant.HOT_COMMENT_NUM = mDataList.size();
												Comment nullLast = new Comment();
												nullLast.setCommentType(Comment.COMMENT_TYPE_NULL); // 设置类型
												mDataList.add(nullLast);
											}
											// On a nonzero code the paging position is not
											// advanced, whatever the server returned.
											serverRecord = mStartRecrod; // 返回上一次服务器提交的起始记录
										}
										mLogicHandler.onLoadDataFinish(mCurrentStatus,
												mDataList,
												mCode,
												mMsg,
												serverRecord);
										break;
									// Commit and like replies carry no data, so only the code, the
									// message and an empty start record are reported.
									default:
										mLogicHandler.onLoadDataFinish(mCurrentStatus,
												null,
												mCode,
												mMsg,
												"");
										break;
								}

							} catch (Exception e) {
								// Any exception during parsing, including a reply that is not a
								// JSON object, is reported through onFailure as a network error.
								onFailure(mStatusCode, mHeaders, mDatas, new Throwable());
								Log.i(TAG, "Json类型转换错误。");
							}
						}
					});
				} else { // 返回数据非200
					this.onFailure(mStatusCode, mHeaders, mDatas, new Throwable());
					Log.i(TAG, "请求返回类型错误。");
				}
			}

			@Override
			public void onFailure(int mStatusCode, Header[] mHeaders,
								  byte[] mDatas, Throwable mThrowable) {
				// The code is forced to -1 whatever the server sent, so callers can tell errors
				// apart from server codes.
				mCode = -1;
				mMsg = mContext.getResources().getString(R.string.common_msg_network_fail);
				mLogicHandler.onLoadDataError(mCurrentStatus, mCode, mMsg);
				Log.i(TAG, "网络访问失败。");
			}
		});
	}

	/**
	 * One handler receives the callbacks for every request made through this instance.
	 */
	public void setmLogicHandler(CommentLogicHandler logicHandler) {
		this.mLogicHandler = logicHandler;
	}
}
