package com.talralia.app.constant;

/** The preferred APN's proxy, as NetUtil reads it. */
public class GlobalParams {

	/**
	 * IP is null and PORT 0 until assigned; both are plain static fields.
	 */
	public static String IP;

	public static int PORT;
}
