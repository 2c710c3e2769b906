/*
 * Carries one failure to callbacks: the error code (-1 marks a network error, other values are
 * codes from the server), a message, the cause and extra data. The cause has a setter but is read
 * back only through toString.
 */
package com.neusoft.gydv.commons;

import java.util.Map;

/**
 * 错误信息：错误码（-1为网络错误，其它为服务端返回的code）、错误信息、异常和附加信息
 */
public class ErrorInfo {

	private int errorCode;
	private String errorMsg;
	private Throwable throwable;
	private Map<String, Object> userInfo;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}

	public Map<String, Object> getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(Map<String, Object> userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public String toString() {
		return "ErrorInfo [errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", throwable="
				+ throwable + ", userInfo=" + userInfo + "]";
	}
}
