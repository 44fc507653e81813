/*
 * Runs the QQ third-party login. The static login method stores the caller's context and callback
 * in static fields and then launches this activity, so it must be used instead of starting the
 * activity directly. onCreate reuses a cached Tencent session while it is still valid; otherwise
 * it reads the app id and scope from thirdlogin.properties and starts QQ authorization, whose
 * result returns through onActivityResult to UiListener. doLogin then sends the openid, token and
 * expiry to the server's binding request. The status of that response decides whether the callback
 * gets the result, the flow restarts or only an error toast is shown.
 */
package com.elnera.sdk.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.LoginDialogDefault;
import com.elnera.sdk.ZQException;
import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.ElneraSDKInterface;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.PropertiesUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Properties;

public class QQAuthActivity extends Activity {

	/**
	 * Set by login and read when the server accepts the login, and again when a 416 restarts the
	 * flow.
	 */
	private static ElneraSDKInterface mCallback;
	/**
	 * The caller's context; the non-200 branches cast it to Activity, so for those branches it has
	 * to be an Activity.
	 */
	private static Context mContext;
	/**
	 * Kept static across launches, so a session that is still valid skips the QQ authorization
	 * screen on the next login.
	 */
	private static Tencent mTencent;
	/**
	 * Recreated on each doLogin call; the 417 branch uses it to clear the stored access token.
	 */
	private static AccessTokenKeeper atk;
	private CusProcessDialog cusProcessDialogLogin;
	/**
	 * Stores the context and callback before starting the activity, because onCreate and doLogin
	 * read them from the static fields.
	 */
	public static void login(Context context,ElneraSDKInterface callback) {
		mContext = context;
		mCallback = callback;
		Intent intent = new Intent(context,QQAuthActivity.class);
		mContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1：竖屏，2：横屏
		if(ElneraSDK.sStatus==1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else if(ElneraSDK.sStatus==2){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Built on the caller's context rather than this activity, because doLogin finishes this
		// activity before it shows the dialog.
		cusProcessDialogLogin = new CusProcessDialog(mContext, "登录中...", false);
		if (mTencent != null && mTencent.isSessionValid()) {
			doLogin(mTencent);
		} else {
			// Reads QQ_APP_ID and QQ_SCOPE for a new Tencent instance.
			Properties properties = PropertiesUtil.getProperties(mContext,"thirdlogin.properties");
			String appId = properties.getProperty("QQ_APP_ID");
			String scope = properties.getProperty("QQ_SCOPE");
			mTencent = Tencent.createInstance(appId, this);
			// The authorization result arrives in onActivityResult, which hands it to Tencent and
			// from there to UiListener.
			mTencent.login(this, scope, new UiListener());
		}
	}

	/**
	 * Collects the openid, expiry and token from Tencent, adds the advert info and game id, and
	 * sends them as a GET through HttpUtil; "1" marks QQ as the third-party type and the remark is
	 * fixed at "0".
	 */
	private void doLogin(Tencent tencent) {
		atk = new AccessTokenKeeper(mContext);
		String thirdType = "1";//1:QQ登陆
		final String openid = tencent.getOpenId();
		String expiration=String.valueOf(tencent.getExpiresIn());
		String token=tencent.getAccessToken();
		String adverInfo = ElneraSDK.getAdvertInfo(QQAuthActivity.this);
		String gameId =ElneraSDK.getGameId(QQAuthActivity.this);
		String remark = "0";
		// Closes this activity before the request, so the dialog and toasts depend on mContext to
		// stay visible.
		finish();
		cusProcessDialogLogin.show();
		 HttpUtil.elneRa_DoGet(HttpUtil.elneRa_PhoneThirdBinding(QQAuthActivity.this,thirdType,
				 openid,token, expiration,adverInfo,gameId,remark),new RequestListener() {
			 @Override
			public void onIOException(IOException e) {
				 runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cusProcessDialogLogin.dismiss();
						Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
					}
				});
			}
			@Override
			public void onError(ZQException e) {
				 runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cusProcessDialogLogin.dismiss();
						Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
					}
				});
			}
			@Override
			public void onComplete(final int statuscode, final String response) {
				ZqDebug.debug("QQ SSO", statuscode+","+response);
				cusProcessDialogLogin.dismiss();
				if (statuscode==HttpURLConnection.HTTP_OK) {
					// A null result means the response could not be read as login data, so the
					// login is marked failed and the callback is not called.
					Map<String, String> loginData = HttpUtil.elneRa_AnalyticalThirdLoginData(QQAuthActivity.this,response);
					if(loginData==null){
						Toast.makeText(mContext, "登录失败", Toast.LENGTH_LONG).show();
						Users.setLoginResult(false);
					}else{
						// Replaces the stored user name with the QQ openid before the values held
						// in Users are passed to the callback.
						Users.setLogin_userName(openid);
						mCallback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(), 
								Users.getLogin_userName(), Users.getLogin_tocken());
						LoginDialogDefault.closeLoginDialog();
					}
				}else if(statuscode==416){
					((Activity) mContext).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// For 416, shows the server message, marks the login failed, logs out
							// of QQ and restarts through login with the same context and callback.
							Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
							Users.setLoginResult(false);
							mTencent.logout(QQAuthActivity.this);
							login(mContext,mCallback);
						}
					});

				}else if(statuscode==417){
					((Activity) mContext).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// For 417, clears the stored access token and asks the user to exit
							// and log in again; the login result is left unchanged and nothing is
							// retried.
							atk.cleanAccessToken();
							Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆", Toast.LENGTH_LONG).show();
						}
					});

				}else{
					((Activity) mContext).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Any other status shows the server message and marks the login
							// failed, without calling the callback.
							Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
							Users.setLoginResult(false);
						}
					});

				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
			finish();
		}
	}

	/**
	 * Cancel and error show a toast and finish the activity. Completion calls doLogin, which does
	 * its own finishing.
	 */
	private class UiListener implements IUiListener {
		@Override
		public void onCancel() {
			Toast.makeText(QQAuthActivity.this, "授权取消", Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void onComplete(Object arg0) {
			 // mTencent now holds the token and openid from the authorization that just completed.
			 doLogin(mTencent);  
			Toast.makeText(QQAuthActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(QQAuthActivity.this, "Auth exception : " + e.errorMessage,
					Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
