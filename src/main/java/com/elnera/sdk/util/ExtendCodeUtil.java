package com.elnera.sdk.util;

/**
 * A promoter's extend code: base 36 (digits and letters) for the promoter's number.
 */
public class ExtendCodeUtil {

	public static boolean isLegal(String code) {
		return code != null && code.matches("[0-9A-Za-z]{1,12}");
	}

	public static long toBase10String(String code) {
		return Long.parseLong(code.toLowerCase(), 36);
	}
}
