/*
 * Signals that a network request got no valid reply.
 */
package com.neusoft.gydv.commons.exception;

/**
 * 网络请求没有得到正确应答时的异常
 */
public class NetworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkException() {
		super();
	}
}
