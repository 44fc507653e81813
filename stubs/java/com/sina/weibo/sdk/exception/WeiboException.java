/*
 * STAND-IN for the Weibo SDK's WeiboException (com.sina.weibo.sdk.exception), which can't be had
 * here: a failed Weibo sign-in.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
