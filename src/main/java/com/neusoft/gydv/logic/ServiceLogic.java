package com.neusoft.gydv.logic;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.neusoft.gydv.R;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.dto.NewsDto;
import com.neusoft.gydv.entity.ImageEntity;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.entity.User;
import com.neusoft.gydv.utils.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 内容详情的业务：收藏、检查收藏、专题新闻列表、图集图片
 */
public class ServiceLogic {
	private static String TAG = ServiceLogic.class.getName();

	/** 应答中图集图片列表的字段 */
	private static final String KEY_IMAGES = "images";

	public enum ServiceLogicStatus {
		StatusCommitStore, // 提交收藏
		StatusCheckStore, // 检查是否已收藏
		StatusLoadTopic, // 专题新闻列表
		StatusLoadImage, // 图集图片
	}

	public interface ServiceLogicHandler {
		/**
		 * map 中是应答除 code、msg 和列表以外的字段（如专题的 topicPicUrl、topicDesc、startRecord）
		 */
		<T> void onLoadDataFinish(ServiceLogicStatus status,
								  Object data,
								  int code,
								  String msg,
								  Map<String, Object> map);

		void onLoadDataError(ServiceLogicStatus status,
							 int code,
							 String msg);
	}

	private Context mContext;
	private ServiceLogicHandler mLogicHandler;

	public ServiceLogic(Context context) {
		this.mContext = context;
	}

	/**
	 * 收藏内容
	 */
	public void commitStoreInfo(NewsEntity entity, User userInfo) {
		RequestParams params = makeUserParams(userInfo);
		params.put(Constant.KEY_DETAILID, entity.getNewsId());
		params.put(Constant.KEY_COLUMNID, entity.getColumnId());
		params.put(Constant.KEY_NEWS_TYPE, entity.getNewsType());
		params.put(Constant.KEY_SITEID, Constant.TYPE_DATAVIEW);
		getNetJsonData(Constant.REQ_COMMIT_STORE, params, ServiceLogicStatus.StatusCommitStore);
	}

	/**
	 * 检查内容是否已收藏：应答 code 为0表示未收藏
	 */
	public void checkStoreInfo(NewsEntity entity, User userInfo) {
		RequestParams params = makeUserParams(userInfo);
		params.put(Constant.KEY_DETAILID, entity.getNewsId());
		params.put(Constant.KEY_SITEID, Constant.TYPE_DATAVIEW);
		getNetJsonData(Constant.REQ_CHECK_STORE, params, ServiceLogicStatus.StatusCheckStore);
	}

	/**
	 * 取专题的新闻列表（应答还带专题图片和简介）
	 */
	public void getTopicList(NewsEntity topic, String startRecord, int len) {
		RequestParams params = new RequestParams();
		params.put(Constant.KEY_UDID, CommonUtil.getMachineId(mContext));
		params.put(Constant.KEY_SPECIALID, topic.getNewsId());
		params.put(Constant.KEY_STARTRECORD, startRecord);
		params.put(Constant.KEY_LEN, len);
		getNetJsonData(Constant.REQ_TOPIC, params, ServiceLogicStatus.StatusLoadTopic);
	}

	/**
	 * 取图集的图片
	 */
	public void getImageList(NewsEntity entity) {
		RequestParams params = new RequestParams();
		params.put(Constant.KEY_UDID, CommonUtil.getMachineId(mContext));
		params.put(Constant.KEY_DETAILID, entity.getNewsId());
		params.put(Constant.KEY_COLUMNID, entity.getColumnId());
		getNetJsonData(Constant.REQ_IMAGE, params, ServiceLogicStatus.StatusLoadImage);
	}

	private RequestParams makeUserParams(User userInfo) {
		RequestParams params = new RequestParams();
		params.put(Constant.KEY_UDID, CommonUtil.getMachineId(mContext));
		if (userInfo != null) {
			params.put(Constant.KEY_USERID, userInfo.getUserId());
			params.put(Constant.KEY_USERNAME, userInfo.getUserName());
			params.put(Constant.KEY_PASSWORD, userInfo.getPassword());
		}
		return params;
	}

	/**
	 * 以POST方式请求服务器，按请求的状态解析返回的JSON数据
	 */
	private void getNetJsonData(String url, RequestParams params, final ServiceLogicStatus status) {
		AsyncHttpClient client = CommonUtil.makeHttpClient();
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] datas) {
				if (statusCode != 200) {
					onFailure(statusCode, headers, datas, new Throwable());
					return;
				}
				int code;
				String msg;
				Object data = null;
				Map<String, Object> map = new HashMap<String, Object>();
				try {
					JSONObject json = (JSONObject) CommonUtil.parseJsonResponse(datas);
					code = json.getInt(Constant.KEY_CODE);
					msg = json.optString(Constant.KEY_MSG);
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						if (!key.equals(Constant.KEY_CODE) && !key.equals(Constant.KEY_MSG)
								&& !key.equals(Constant.KEY_NEWS) && !key.equals(KEY_IMAGES)) {
							map.put(key, json.isNull(key) ? null : json.get(key));
						}
					}
					if (code == 0) {
						switch (status) {
							case StatusLoadTopic:
								NewsDto jsonDto = CommonUtil.analyscJsonData(json);
								data = jsonDto.getNews();
								break;
							case StatusLoadImage:
								List<ImageEntity> images = new Gson().fromJson(
										json.getJSONArray(KEY_IMAGES).toString(),
										new TypeToken<List<ImageEntity>>() {}.getType());
								data = images;
								break;
							default:
								break;
						}
					}
				} catch (Exception e) {
					Log.i(TAG, "Json类型转换错误。", e);
					onFailure(statusCode, headers, datas, e);
					return;
				}
				// 检查收藏的应答都交给 onLoadDataFinish，由 code 区分是否已收藏
				if (code == 0 || status == ServiceLogicStatus.StatusCheckStore) {
					mLogicHandler.onLoadDataFinish(status, data, code, msg, map);
				} else {
					mLogicHandler.onLoadDataError(status, code, msg);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] datas, Throwable error) {
				mLogicHandler.onLoadDataError(status, -1,
						mContext.getResources().getString(R.string.common_msg_network_fail));
				Log.i(TAG, "网络访问失败。");
			}
		});
	}

	public void setmLogicHandler(ServiceLogicHandler logicHandler) {
		this.mLogicHandler = logicHandler;
	}
}
