/*
 * Callback for an asynchronous fetch: launchData gets the result and the requested action, and
 * launchDataError gets the failure.
 */
package com.neusoft.gydv.callback;

import com.neusoft.gydv.commons.ErrorInfo;

/**
 * 异步取数据的回调接口
 */
public interface IDataLaunch {

	/**
	 * @param result   取得的数据
	 * @param external 请求的动作
	 */
	void launchData(Object result, Object external);

	void launchDataError(ErrorInfo error);
}
