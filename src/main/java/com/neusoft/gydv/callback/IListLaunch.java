/*
 * Callback for a paged asynchronous fetch; launchData also gets the next page's start record,
 * which is empty when no page follows.
 */
package com.neusoft.gydv.callback;

import com.neusoft.gydv.commons.ErrorInfo;

/**
 * 异步取列表数据的回调接口
 */
public interface IListLaunch {

	/**
	 * @param result   取得的数据
	 * @param external 请求的动作
	 * @param record   下一页的起始记录号（没有时为空串）
	 */
	void launchData(Object result, Object external, Object record);

	void launchDataError(ErrorInfo error);
}
