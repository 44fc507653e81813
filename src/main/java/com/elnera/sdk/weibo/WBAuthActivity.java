package com.elnera.sdk.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.ElneraSDKInterface;
import com.elnera.sdk.LoginDialogDefault;
import com.elnera.sdk.ZQException;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.PropertiesUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.IOException;
import java.util.Properties;

/**
 * Weibo login: Weibo's sign-in, then the platform's third-party login (thirdtype "2"), as
 * QQAuthActivity does for QQ.
 */
public class WBAuthActivity extends Activity {

	private static ElneraSDKInterface mCallback;
	private static Context mContext;
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;
	private CusProcessDialog cusProcessDialogLogin;

	public static void login(Context context, ElneraSDKInterface callback) {
		mContext = context;
		mCallback = callback;
		context.startActivity(new Intent(context, WBAuthActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cusProcessDialogLogin = new CusProcessDialog(mContext, "登录中...", false);
		Properties properties = PropertiesUtil.getProperties(this, "thirdlogin.properties");
		AuthInfo authInfo = new AuthInfo(this, properties.getProperty("WB_APP_KEY"),
				properties.getProperty("WB_REDIRECT_URL"), properties.getProperty("WB_SCOPE"));
		mSsoHandler = new SsoHandler(this, authInfo);
		mSsoHandler.authorize(new AuthListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	private class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				doLogin();
				Toast.makeText(WBAuthActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(WBAuthActivity.this, "授权失败", Toast.LENGTH_LONG).show();
				finish();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(WBAuthActivity.this, "授权取消", Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(WBAuthActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void doLogin() {
		final String uid = mAccessToken.getUid();
		String url = HttpUtil.elneRa_PhoneThirdBinding(this, "2", uid, mAccessToken.getToken(),
				String.valueOf(mAccessToken.getExpiresTime()), ElneraSDK.getAdvertInfo(this), ElneraSDK.getGameId(this), "0");
		finish();
		cusProcessDialogLogin.show();
		HttpUtil.elneRa_DoGet(url, new RequestListener() {
			@Override
			public void onComplete(final int status, final String response) {
				if (status == 200) {
					HttpUtil.elneRa_AnalyticalThirdLoginData(mContext, response);
				}
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cusProcessDialogLogin.dismiss();
						if (status == 200 && Users.getLogin_Result()) {
							LoginDialogDefault.thirdType = "2";
							Users.setLogin_userName(uid);
							mCallback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(), Users.getLogin_userName(), Users.getLogin_tocken());
							LoginDialogDefault.closeLoginDialog();
						} else if (status == 200) {
							Toast.makeText(mContext, "登录失败", Toast.LENGTH_LONG).show();
						} else if (status == 416) {
							Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
							Users.setLoginResult(false);
							login(mContext, mCallback);
						} else if (status == 417) {
							new AccessTokenKeeper(mContext).cleanAccessToken();
							Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆", Toast.LENGTH_LONG).show();
						} else {
							Users.setLoginResult(false);
							Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
						}
					}
				});
			}

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onError(ZQException e) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cusProcessDialogLogin.dismiss();
						Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
}
