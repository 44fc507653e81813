package com.elnera.sdk.util;

import java.security.MessageDigest;

/**
 * MD5 as lower-case hex: the password digest the platform takes.
 */
public class MD5 {

	public static String elneRa_MD5(String text) {
		return hex("MD5", text);
	}

	static String hex(String algorithm, String text) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
