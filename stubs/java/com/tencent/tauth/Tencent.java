/*
 * STAND-IN for the QQ SDK's Tencent (com.tencent.tauth), a sign-in service that can't be had here:
 * the members the SDK calls. Its login answers, on the main thread, as the person cancelling,
 * unless a test's own call (signInAs) has set the QQ identity that signs in.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Tencent {

	private static String[] identity;

	private String openId;
	private String accessToken;
	private long expiresIn;
	private long expiresAt;

	/** Sets who signs in from now on (openId null: the person cancels). Only tests call it. */
	public static void signInAs(String openId, String accessToken, long expiresIn) {
		identity = openId == null ? null : new String[] { openId, accessToken, String.valueOf(expiresIn) };
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final String[] who = identity;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (who == null) {
					listener.onCancel();
					return;
				}
				openId = who[0];
				accessToken = who[1];
				expiresIn = Long.parseLong(who[2]);
				expiresAt = System.currentTimeMillis() + expiresIn * 1000;
				try {
					listener.onComplete(new JSONObject().put("openid", openId).put("access_token", accessToken)
							.put("expires_in", expiresIn));
				} catch (Exception e) {
					listener.onError(new UiError(String.valueOf(e)));
				}
			}
		});
		return 0;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	/** The real SDK reads its sign-in screen's result here; this stand-in answers without one. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
