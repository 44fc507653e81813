/*
 * Lets a logged-in user change their password. The old and new passwords are checked locally, then
 * sent with the stored user name and token through HttpUtil. On a 200 status, the new password
 * goes into passwordFile and lastLoginInfo, and into autoLoginInfo when that entry is for the same
 * user. The screen must be opened through startMe, since it sets the static listener and mContext
 * that onCreate, findView and the click handlers use for resources, toasts and navigation.
 * Statuses 416 and 417 get their own messages, and 417 also clears the stored access token.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;

public class ModifyPwdActivity extends Activity {

	private ImageView gamecenterback;
	private ImageView gamecenter;
	private ImageView bbs;
	private ImageView goback;
	private ImageView webrefresh;
	private ImageView online;
	private EditText oldPwd;
	private EditText newPwd;
	private CheckBox showPwd;
	private Button submit;

	private AccessTokenKeeper atk;
	private SharedPreferences sp;

	/**
	 * The caller's context, set by startMe. It is used for resource lookups and toasts, and is
	 * treated as an Activity when leaving the screen.
	 */
	static Context mContext;
	CusProcessDialog cusProcessDialog;
	
	/**
	 * Static, so it survives from startMe into the new instance; it receives backToGame and is
	 * passed on to the screens opened from here.
	 */
	private static ElneraSDKInterface listener;

	public static void startMe(Context context, ElneraSDKInterface callBack) {
		listener = callBack;
		Intent intent = new Intent(context, ModifyPwdActivity.class);
		context.startActivity(intent);

		// mContext is set after startActivity, but onCreate still sees it, because startActivity
		// only queues the launch rather than running onCreate inline.
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The layout is resolved through the static mContext, so startMe has to have run before
		// this activity is created.
		setContentView(MResource.getIdByName(mContext, "layout", "modify_pwd_activity"));
		atk = new AccessTokenKeeper(mContext);
		// The same passwordFile store that the reset flow writes, keyed by user name.
		sp = getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		cusProcessDialog = new CusProcessDialog(ModifyPwdActivity.this, "正在提交...", false);

		findView();
		setOnClick();
	}

	public void setOnClick() {

		gamecenterback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the caller was a PersonalActivity it is finished as well, so going back to
				// the game closes both screens. mContext must be an Activity here, or the cast
				// throws.
				Activity ac = (Activity) mContext;
				if(ac instanceof PersonalActivity){
					ac.finish();
				}
				listener.backToGame();
				ModifyPwdActivity.this.finish();
			}
		});

		gamecenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The game-center and bbs buttons open the same activity and differ only in the
				// number passed, 0 here and 2 below; this screen then closes.
				GameCenterActivity.startMe(mContext, null, 0, listener);
				ModifyPwdActivity.this.finish();
			}
		});

		bbs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GameCenterActivity.startMe(mContext, null, 2, listener);
				ModifyPwdActivity.this.finish();
			}
		});

		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		webrefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		online.setOnClickListener(new View.OnClickListener() {
			/**
			 * 在线客服
			 */
			@Override
			public void onClick(View v) {
				OnlineServiceActivity.startMe(mContext, 1, listener);
				ModifyPwdActivity.this.finish();
			}
		});

		showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only newPwd switches between plain and masked text; oldPwd keeps whatever the
				// layout sets.
				if (showPwd.isChecked()) {
					newPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty fields are caught before the format rule, old before new, so when both are
				// empty only the old-password prompt appears.
				if (oldPwd.getText().toString() == null || "".equals(oldPwd.getText().toString())) {
					Toast.makeText(mContext, "请输入旧密码", Toast.LENGTH_LONG).show();
				} else if (newPwd.getText().toString() == null || "".equals(newPwd.getText().toString())) {
					Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_LONG).show();
				} else if (RegisterCheck.isPwdUseful(oldPwd.getText().toString())
						&& RegisterCheck.isPwdUseful(newPwd.getText().toString())) {
					cusProcessDialog.show();
					// The request carries the logged-in user name and token from Users together
					// with both passwords as typed.
					String url = HttpUtil.elneRa_phonerevisepass(ModifyPwdActivity.this, Users.getLogin_userName(),
							oldPwd.getText().toString(), newPwd.getText().toString(),
							ElneraSDK.getAdvertInfo(ModifyPwdActivity.this), Users.getLogin_tocken());
					HttpUtil.elneRa_DoGet(url, new RequestListener() {
						@Override
						public void onIOException(IOException e) {
							cusProcessDialog.dismiss();
							ZqDebug.debug("onIOException", "onIOException");
						}

						@Override
						public void onError(ZQException e) {
							cusProcessDialog.dismiss();
							ZqDebug.debug("onError", "onError");
						}

						@Override
						public void onComplete(final int networkStatus, final String response) {
							ZqDebug.debug("onComplete", "onComplete");
							// All status handling, success included, is posted to the main thread
							// because it updates the dialog, preferences and toasts.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// On success, the dialog closes first, then the new password
									// value is stored under the user's name in passwordFile.
									if (networkStatus == 200) {
										cusProcessDialog.dismiss();
										ModifyPwdActivity.this.sp.edit()
												.putString(Users.getLogin_userName(),
														ZQSDK_3DesKey.DES3_encrypt(newPwd.getText().toString()))
												.commit();

										// 把下一次的自动设置为登录的用户信息
										SharedPreferences splastLoginInfo = getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);

										SharedPreferences.Editor lastEditor = splastLoginInfo.edit();

										// lastLoginInfo is emptied and refilled, so it holds only
										// this user with a false mark.
										lastEditor.clear();
										lastEditor.putString("name", Users.getLogin_userName());
										lastEditor.putString("password",
												ZQSDK_3DesKey.DES3_encrypt(newPwd.getText().toString()));
										lastEditor.putBoolean("mark", false);
										lastEditor.commit();
										SharedPreferences autoLoginInfo = getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
										// autoLoginInfo is changed only when it already names this
										// user, and then only its password; its state and token
										// stay as they were. An entry for any other account is
										// left alone.
										if (Users.getLogin_userName().equals(autoLoginInfo.getString("name", ""))) {
											autoLoginInfo.edit().putString("password",
													ZQSDK_3DesKey.DES3_encrypt(newPwd.getText().toString())).commit();
										}

										final Activity mContext = (Activity) ModifyPwdActivity.mContext;
										// The success toast uses the caller's context because this
										// activity finishes on the next line.
										Toast.makeText(ModifyPwdActivity.mContext, "修改成功", Toast.LENGTH_LONG).show();
										ModifyPwdActivity.this.finish();
									} else {
										// 416 is shown as a wrong old password, with no server
										// text.
										if (networkStatus == 416) {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													cusProcessDialog.dismiss();
													Toast.makeText(mContext, "旧密码错误", Toast.LENGTH_LONG).show();
												}
											});
										} else if (networkStatus == 417) {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													cusProcessDialog.dismiss();
													// For 417 the stored access token is cleared through
													// atk, and the server's message is shown with a
													// prompt to log in again.
													atk.cleanAccessToken();
													Toast.makeText(ModifyPwdActivity.this,
															HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆",
															Toast.LENGTH_LONG).show();
												}
											});
										} else {
											// Any other status shows the server's message in a
											// short toast raised by a vertical margin of 0.5.
											cusProcessDialog.dismiss();
											Toast toast = Toast.makeText(ModifyPwdActivity.this,
													HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_SHORT);
											toast.setMargin(0, 0.5f);
											toast.show();
										}
									}
								}
							});
						}
					});
				} else {
					// Reached when either field is non-empty but fails RegisterCheck.isPwdUseful;
					// nothing is sent.
					Toast.makeText(ModifyPwdActivity.mContext, "密码由6-32位字母,数字,下划线组成", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Ids are resolved by name through mContext. This must run after setContentView and before
	 * setOnClick, which attaches listeners to these views.
	 */
	public void findView() {
		gamecenterback = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "mopw_gamecenterback"));
		gamecenter = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "mopw_gamecenter"));
		bbs = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "mopw_bbs"));
		goback = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "mopw_goback"));
		webrefresh =  (ImageView) findViewById(MResource.getIdByName(mContext, "id", "mopw_webrefresh"));
		online = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "mopw_online"));
		oldPwd = (EditText) findViewById(MResource.getIdByName(mContext, "id", "oldPwd"));
		newPwd = (EditText) findViewById(MResource.getIdByName(mContext, "id", "newPwd"));
		showPwd = (CheckBox) findViewById(MResource.getIdByName(mContext, "id", "show_pwd"));
		submit = (Button) findViewById(MResource.getIdByName(mContext, "id", "modify_pwd_submit"));
	}

}
