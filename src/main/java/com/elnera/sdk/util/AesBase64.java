package com.elnera.sdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The platform's encrypted replies: Base64 of AES-128 (ECB, PKCS5 padding) under a 16-character key.
 */
public class AesBase64 {

	public static String decodeInitResponse(String body, String key) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return new String(c.doFinal(Base64.decode(body, Base64.DEFAULT)), "UTF-8");
	}
}
