package com.elnera.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The keys the platform hands out at the handshake (prefs "networkInitInfo"), with which every
 * request is signed.
 */
public class AccessTokenKeeper {

	private final SharedPreferences sp;

	public AccessTokenKeeper(Context context) {
		sp = context.getSharedPreferences("networkInitInfo", Context.MODE_PRIVATE);
	}

	/** True once the handshake has stored both keys. */
	public boolean getInitState() {
		return !"".equals(getPublicKey()) && !"".equals(getSecretKey());
	}

	public String getPublicKey() {
		return sp.getString("publicKey", "");
	}

	public String getSecretKey() {
		return sp.getString("secretKey", "");
	}

	/** Forgets the keys, so that the next login shakes hands again. */
	public void cleanAccessToken() {
		sp.edit().clear().commit();
	}
}
