package com.elnera.sdk;

/**
 * A failed request: wraps whatever the request thread caught.
 */
public class ZQException extends Exception {

	private static final long serialVersionUID = 1L;

	public ZQException(Exception e) {
		super(e);
	}
}
