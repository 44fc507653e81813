package com.elnera.sdk.util;

/**
 * SHA-1 as lower-case hex: the platform's request signature and password digest.
 */
public class Sha1 {

	public static String elneRa_SHA1(String text) {
		return MD5.hex("SHA-1", text);
	}
}
