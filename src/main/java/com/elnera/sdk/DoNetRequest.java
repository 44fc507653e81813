package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The own-account login, from the login page (Login) and from the stored account (autoLogin).
 */
public class DoNetRequest {

	/**
	 * Logs in from the login page. fromDialog: the page is open (it is closed on success, and a 406
	 * shows the activation page in it).
	 */
	public static void Login(Activity ctx, boolean fromDialog, String user, String pwd, boolean autoLoginState,
			CusProcessDialog dialog, ElneraSDKInterface callback, Fragment caller) {
		login(ctx, fromDialog, user, pwd, autoLoginState, dialog, callback);
	}

	/** Logs in with the stored account; when that fails, the login page opens. */
	public static void autoLogin(Context ctx, Activity fromWhere, String user, String pwd, CusProcessDialog dialog,
			ElneraSDKInterface callback) {
		login(fromWhere, false, user, pwd, true, dialog, callback);
	}

	private static void login(final Activity ac, final boolean fromDialog, final String user, final String pwd,
			final boolean autoLoginState, final CusProcessDialog dialog, final ElneraSDKInterface callback) {
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetLoginURL(ac, user, pwd, ElneraSDK.getAdvertInfo(ac)), new RequestListener() {
			@Override
			public void onComplete(final int networkStatus, final String response) {
				if (networkStatus == 200) {
					LoginDialogDefault.thirdType = "001";
					HttpUtil.elneRa_AnalyticalLoginData(response, ac);
				}
				ac.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (networkStatus == 200) {
							saveLogin(ac, user, pwd, autoLoginState);
							ElneraSDK.adverManager(ac, "login");
							Toast.makeText(ac, "登录成功", Toast.LENGTH_LONG).show();
							callback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(), Users.getLogin_userName(), Users.getLogin_tocken());
							if (fromDialog) {
								LoginDialogDefault.closeLoginDialog();
							}
							return;
						}
						Users.setLoginResult(false);
						if (networkStatus == 417) {
							new AccessTokenKeeper(ac).cleanAccessToken();
							Toast.makeText(ac, HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆", Toast.LENGTH_LONG).show();
						} else if (networkStatus == 406 && fromDialog) {
							SharedPreferences.Editor last = ac.getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE).edit();
							last.putString("name", user);
							last.putString("password", ZQSDK_3DesKey.DES3_encrypt(pwd));
							last.putBoolean("mark", false);
							last.commit();
							LoginDialogActivateFragment activate = new LoginDialogActivateFragment();
							Bundle arg = new Bundle();
							arg.putString("regUserName", user);
							arg.putString("regUserPwd", pwd);
							arg.putInt("fromwhere", 1);
							activate.setArguments(arg);
							activate.setValues(ac, callback);
							LoginDialogDefault.showFragment("activateFragment", activate);
						} else {
							ac.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().remove(user).commit();
							Toast.makeText(ac, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
							if (!fromDialog) {
								ac.startActivity(new Intent(ac, LoginDialogDefault.class));
							}
						}
					}
				});
			}

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onError(ZQException e) {
				ac.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(ac, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

	/** Remembers the account as the other login steps do: SD file, passwords, auto-login, history. */
	private static void saveLogin(Activity ac, String user, String pwd, boolean autoLoginState) {
		Users.setLoginResult(true);
		SharedPreferences last = ac.getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
		if (last.getBoolean("mark", true)) {
			SDCardUtil.writeFile(user, pwd);
		}
		ac.getSharedPreferences("passwordFile", Context.MODE_PRIVATE).edit().putString(user, ZQSDK_3DesKey.DES3_encrypt(pwd)).commit();
		SharedPreferences.Editor auto = ac.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE).edit();
		auto.putBoolean("state", autoLoginState);
		auto.putString("name", autoLoginState ? user : "");
		auto.putString("password", autoLoginState ? ZQSDK_3DesKey.DES3_encrypt(pwd) : "");
		auto.putString("token", autoLoginState ? Users.getLogin_tocken() : "");
		auto.commit();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		ac.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().putString(user, time).commit();
		SharedPreferences.Editor lastEditor = last.edit();
		lastEditor.putString("name", user);
		lastEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(pwd));
		lastEditor.putBoolean("mark", false);
		lastEditor.commit();
	}
}
