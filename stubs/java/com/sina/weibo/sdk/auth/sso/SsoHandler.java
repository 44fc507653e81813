/*
 * STAND-IN for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso), a sign-in service that
 * can't be had here. authorize answers, on the main thread, as the person cancelling, unless a
 * test's own call (signInAs) has set the Weibo identity that signs in.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	private static Bundle identity;

	/** Sets who signs in from now on (uid null: the person cancels). Only tests call it. */
	public static void signInAs(String uid, String accessToken, long expiresIn) {
		if (uid == null) {
			identity = null;
			return;
		}
		identity = new Bundle();
		identity.putString("uid", uid);
		identity.putString("access_token", accessToken);
		identity.putString("expires_in", String.valueOf(expiresIn));
	}

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle who = identity;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (who == null) {
					listener.onCancel();
				} else {
					listener.onComplete(new Bundle(who));
				}
			}
		});
	}

	/** The real SDK reads the Weibo app's answer here; this stand-in answers without one. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
