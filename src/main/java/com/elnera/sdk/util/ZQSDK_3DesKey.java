package com.elnera.sdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES for the passwords the SDK keeps on the device (Base64 text in the prefs).
 */
public class ZQSDK_3DesKey {

	private static final byte[] KEY = "elnera.sdk.password.key!".getBytes();

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY, "DESede"));
		return c;
	}

	public static String DES3_encrypt(String plain) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** The stored text back as the password; "" for an empty or unreadable value. */
	public static String DES3_Decrypt(String cipherText) {
		if (cipherText == null || cipherText.length() == 0) {
			return "";
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
