/*
 * Drives account registration inside the login dialog and then logs the new account in
 * automatically. The register button validates the form, sends a registration request and, on
 * success, hands off to updateUi; updateUi waits five seconds, sends a login request, then saves
 * credentials and login state to several preference files before switching to the bind or
 * activation fragment. Network callbacks reach the UI by posting to the activity or the dialog's
 * UI-thread handler. The fields regUserName and regUserPwd are written when the button is clicked
 * and read later by these callbacks, so a second click before completion changes what they store.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.ExtendCodeUtil;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class LoginDialogUserFragment extends Fragment  {
	/**
	 * Passed unchanged to every fragment this one opens; null until setValues has been called.
	 */
	private ElneraSDKInterface mCallback;
	private Context mContext;
	private TextView userProtocol;
	private EditText userAccount, userPassword, userExtendCode;
	private Button phoneTab, userBack, userOK;
	/**
	 * Static, so it is shared by all instances; it decides whether the auto-login preferences are
	 * filled in or cleared after a successful login.
	 */
	private static boolean CBStatus = true;
	private CheckBox userCheckbox;
	/**
	 * Set on each register click and read by the later callbacks rather than captured per request.
	 */
	private String regUserName, regUserPwd;
	private CusProcessDialog cusProcessDialogReg,
			cusProcessDialogLogin;
	private AccessTokenKeeper atk;
	/**
	 * sp holds encrypted passwords keyed by account name; lastLoginInfo holds the last account,
	 * its encrypted password and the "mark" flag that controls the SD card copy.
	 */
	private SharedPreferences sp, lastLoginInfo;

	/**
	 * 初始化数值
	 */
	public void setValues(Context context, ElneraSDKInterface callback) {
		this.mContext = context;
		this.mCallback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Layout and view ids are looked up by resource name through MResource instead of
		// generated R constants.
		View fragment_view = inflater.inflate(MResource.getIdByName(
				getActivity(), "layout", "login_dialog_user_fragment"), null);

		userProtocol = (TextView) fragment_view.findViewById(MResource
				.getIdByName(getActivity(), "id", "userProtocol"));
		// Wraps the existing label text in an underline tag so it reads as a link.
		userProtocol.setText(Html.fromHtml("<u>"
				+ userProtocol.getText().toString() + "</u>"));

		phoneTab = (Button) fragment_view.findViewById(MResource.getIdByName(
				getActivity(), "id", "phoneTab"));
		userBack = (Button) fragment_view.findViewById(MResource.getIdByName(
				getActivity(), "id", "userBack"));
		userOK = (Button) fragment_view.findViewById(MResource.getIdByName(
				getActivity(), "id", "userOK"));
		userAccount = (EditText) fragment_view.findViewById(MResource
				.getIdByName(getActivity(), "id", "userAccount"));
		userPassword = (EditText) fragment_view.findViewById(MResource
				.getIdByName(getActivity(), "id", "userPassword"));
		userExtendCode = (EditText) fragment_view.findViewById(MResource
				.getIdByName(getActivity(), "id", "userExtendCode"));
		userCheckbox = (CheckBox) fragment_view.findViewById(MResource
				.getIdByName(getActivity(), "id", "userCheckbox"));

		// genRandomNum(9) returns nine decimal digits, so the suggested account is an
		// eleven-character name such as "zq" followed by those digits.
		String randomUserName = this.genRandomNum(9);
		userAccount.setText("zq" + randomUserName);
		userPassword.requestFocus();

		cusProcessDialogReg = new CusProcessDialog(getActivity(), "注册中...", false);
		cusProcessDialogLogin = new CusProcessDialog(getActivity(), "登录中...", false);

		// Both preference files are opened here and reused by the login callbacks in updateUi.
		lastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo",
				Context.MODE_PRIVATE);
		sp = getActivity().getSharedPreferences("passwordFile",
				Context.MODE_PRIVATE);
		atk = new AccessTokenKeeper(getActivity());

		phoneTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginDialogPhoneFragment phoneFragment = new LoginDialogPhoneFragment();
				phoneFragment.setValues(mContext, mCallback);
				// Replaces this fragment in the dialog, passing on the same context and callback.
				LoginDialogDefault.showFragment("phoneFragment", phoneFragment);
			}
		});
		userBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginDialogDefaultFrament defaultFragment = new LoginDialogDefaultFrament();
				defaultFragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("defaultFragment",
						defaultFragment);
			}
		});
		userOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values are stored in fields so that updateUi and its nested callbacks can read
				// them after the request returns.
				regUserName = userAccount.getText().toString();
				regUserPwd = userPassword.getText().toString();
				String extendCode = userExtendCode.getText().toString();
				ExtendCodeUtil.isLegal(extendCode);
				// passid stays 0 when the extend code is not accepted by ExtendCodeUtil.isLegal;
				// otherwise it is the code's base-10 value.
				long passid = 0;
				if (ExtendCodeUtil.isLegal(extendCode)) {
					passid = ExtendCodeUtil.toBase10String(extendCode);
				}

				// 账号注册参数校验
				if (!RegisterCheck.isAccountNameUseful(regUserName)) {
					Toast toast = Toast.makeText(getActivity(),
							"账号由4-32位字母,数字,下划线组成，首位为字母或数字", Toast.LENGTH_SHORT);
					toast.setMargin(0f, 0.5f);
					toast.show();
				} else if (!RegisterCheck.isPwdUseful(regUserPwd)) {
					Toast toast = Toast.makeText(getActivity(),
							"密码由6-32位字母,数字,下划线组成，字母区分大小写", Toast.LENGTH_SHORT);
					toast.setMargin(0f, 0.5f);
					toast.show();
				} else if (!userCheckbox.isChecked()) {
					Toast toast = Toast.makeText(getActivity(), "请勾选用户使用协议才能注册", Toast.LENGTH_SHORT);
					toast.setMargin(0f, 0.5f);
					toast.show();
				} else {
					getActivity().getSharedPreferences("networkInitInfo",
							Context.MODE_PRIVATE);
					String type = "3";
					String phonevalidate = "";
					// The registration progress dialog stays up until one of the listener paths
					// below dismisses it.
					cusProcessDialogReg.show();
					HttpUtil.elneRa_DoGet(
							HttpUtil.elneRa_GetRegisterURL(getActivity(),
									regUserName, regUserPwd, type,
									phonevalidate, ElneraSDK.getAdvertInfo(getActivity()),passid),
							new RequestListener() {

								@Override
								public void onIOException(IOException e) {
									// The fragment may have been detached while the request was
									// pending, in which case there is no activity to show anything
									// on.
									if (getActivity() == null) {
										return;
									}
									// The dialog and toast are touched only through runOnUiThread,
									// since the callback may arrive off the UI thread.
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											cusProcessDialogReg.dismiss();
											Toast.makeText(getActivity(),
													"网络异常，请检查网络后重试",
													Toast.LENGTH_LONG).show();
										}

									});
								}

								@Override
								public void onError(ZQException e) {
									if (getActivity() == null) {
										return;
									}
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											cusProcessDialogReg.dismiss();
											Toast.makeText(getActivity(),
													"网络异常，请检查网络后重试",
													Toast.LENGTH_LONG).show();
										}

									});
								}

								@Override
								public void onComplete(int status,
										final String response) {
									ZqDebug.debug("user regiest", status + ","
											+ response);
									if (getActivity() == null) {
										return;
									}
									// A null result from parsing the registration data counts as
									// failure, and the server's error message is shown; any other
									// result passes the raw status and response on to updateUi.
									if (HttpUtil.elneRa_AnalyticalRegData(
											getActivity(), response) == null) {
										getActivity().runOnUiThread(
												new Runnable() {

													@Override
													public void run() {
														cusProcessDialogReg
																.dismiss();
														ElneraSDK.reg_Result = false;
														Toast.makeText(
																getActivity(),
																HttpUtil.getHttpErrorMsg(response),
																Toast.LENGTH_LONG).show();
													}
												});
									} else {
										updateUi(status, response,
												getActivity());
									}
								}
							});
				}
			}
		});
		// 点击查看用户协议
		userProtocol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback passed here has only empty methods, so nothing reacts when the page
				// is closed.
				ElneraSDK.openUrl(getActivity(), "http://sdk-portal.example/protocol.html",
						new ElneraSDKInterface() {

							@Override
							public void webviewFinish() {
							}

							@Override
							public void versionReqFinish() {
							}

							@Override
							public void payFinish() {
							}

							@Override
							public void loginOutFinish() {
							}

							@Override
							public void loginFinish(Boolean result,
									String userid, String username, String key) {
							}

							@Override
							public void exitGameFinish() {
							}

							@Override
							public void exitGameCancel() {
							}

							@Override
							public void backToGame() {
							}

							@Override
							public void animationFinish() {
							}
						});
			}
		});

		return fragment_view;
	}

	/**
	 * 产生随机数
	 */
	private String genRandomNum(int pwd_len) {
		final int maxNum = 36;
		int i; // 生成的随机数
		int count = 0; // 生成的密码的长度
		char[] str = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

		StringBuffer pwd = new StringBuffer("");
		Random r = new Random();
		while (count < pwd_len) {
			// 生成随机数，取绝对值，防止生成负数，

			i = Math.abs(r.nextInt(maxNum)); // 生成的数最大为36-1

			if (i >= 0 && i < str.length) {
				pwd.append(str[i]);
				count++;
			}
		}

		return pwd.toString();
	}

	/**
	 * Posts to the dialog's UI-thread handler and branches on the registration HTTP status: 200
	 * starts the delayed auto-login, anything else shows the server error.
	 */
	private void updateUi(final int status, final String response,
			final Context context) {

		ZqDebug.debug("======updateUi_sttus", status + "");
		ZqDebug.debug("======updateUi_response", response);
		// The activity is captured now so that the later login callbacks can still use it even if
		// getActivity returns null by then.
		final Activity ac = getActivity();
		LoginDialogDefault dialogFrameActivity = (LoginDialogDefault) getActivity();

		LoginDialogDefault.getUiThreadHandler().post(new Runnable() {
			
			@Override
			public void run() {
				ZqDebug.debug("status", status+"");
				// Only status 200 counts as a successful registration.
				if (status == 200) {
					cusProcessDialogReg.dismiss();
					ElneraSDK.reg_Result = true;// 注册返回结果为true
					Users.setReg_Username(regUserName);
					Users.setReg_Password(regUserPwd);
					// The login progress dialog replaces the registration one while the delayed
					// login runs.
					cusProcessDialogLogin.show();
					// 注册成功后，自动登录
					new Handler().postDelayed(new Runnable() {
						// Runs five seconds after a successful registration; the "register" ad
						// event below is sent right after the login request is issued, not after
						// it completes.
						public void run() {
							// 开始请求登陆接口,进行账号登陆
							HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetLoginURL(
									ac, regUserName, regUserPwd,
									ElneraSDK.getAdvertInfo(ac)),
									new RequestListener() {
										@Override
										public void onIOException(IOException e) {
											// On an I/O failure the dialog is dismissed and no
											// message is shown.
											cusProcessDialogLogin.dismiss();
										}

										// error:事件本地处理发生逻辑错误时触发
										@Override
										public void onError(ZQException e) {
											ac.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													cusProcessDialogLogin
															.dismiss();
													Toast.makeText(
															context,
															"网络异常，请检查网络后重试",
															Toast.LENGTH_LONG)
															.show();
												}

											});
										}

										// complete:事件处理完成后触发
										public void onComplete(
												final int networkStatus,
												final String networkResponse) {
											ZqDebug.debug("==登录网络回调==",
													networkResponse);
											ZqDebug.debug("networkStatus",
													networkStatus + "");
											// 200 means a successful login; 417 and 406 get their
											// own handling, and any other status shows the
											// server's error message.
											if (networkStatus == 200) { // 登录请求回调
                                                        LoginDialogDefault.thirdType = "001";
												// Parsing the login data runs before the UI block
												// below, which reads the login token through
												// Users.getLogin_tocken.
												HttpUtil.elneRa_AnalyticalLoginData(
														networkResponse,
														ac);
												ac.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														if (getActivity() == null) {
															return;
														}
														// 0.存储登录状态
														Users.setLoginResult(true);
														// 1.写用户记录
														boolean SDCard = lastLoginInfo
																.getBoolean(
																		"mark",
																		true);
														// "mark" defaults to true when it has never been
														// written, so the first successful login writes the
														// credentials through SDCardUtil; it is set to false
														// further down, so later logins skip this step.
														if (SDCard) {
															// 1)如果标记为true则写入sd卡
															SDCardUtil.writeFile(
																	regUserName,
																	regUserPwd);
														}

														// 2).写入密码文件
														sp.edit()
																.putString(
																		regUserName,
																		ZQSDK_3DesKey
																				.DES3_encrypt(regUserPwd))
																.commit();

														// 2.写入自动登录
														SharedPreferences sp_autoLogin = getActivity()
																.getSharedPreferences(
																		"autoLoginInfo",
																		Context.MODE_PRIVATE);
														// When the flag is on, state, name, encrypted
														// password and token are saved for auto-login;
														// otherwise the same keys are reset to false and
														// empty strings.
														if (CBStatus) {
															SharedPreferences.Editor edit = sp_autoLogin
																	.edit();
															edit.putBoolean(
																	"state",
																	true);
															edit.putString(
																	"name",
																	regUserName);
															edit.putString(
																	"password",
																	ZQSDK_3DesKey
																			.DES3_encrypt(regUserPwd));
															edit.putString(
																	"token",
																	Users.getLogin_tocken());
															edit.commit();
														} else {
															SharedPreferences.Editor edit = sp_autoLogin
																	.edit();
															edit.putBoolean(
																	"state",
																	false);
															edit.putString(
																	"name", "");
															edit.putString(
																	"password",
																	"");
															edit.putString(
																	"token", "");
															edit.commit();
														}
														ElneraSDK.adverManager(
																context,
																"login");
														// 3.记录用户登录时间
														SharedPreferences loginInfo_Preferences = getActivity()
																.getSharedPreferences(
																		"loginInfo",
																		Context.MODE_PRIVATE);
														SharedPreferences.Editor loginEditor = loginInfo_Preferences
																.edit();
														// SimpleDateFormat copies '%', '2' and '0'
														// literally, so the text starts as ten date
														// characters, then "%20", then eight time
														// characters, then a space and the weekday.
														SimpleDateFormat dateFormat = new SimpleDateFormat(
																"yyyy-MM-dd%20HH:mm:ss E");
														String encodedTime = dateFormat
																.format(new Date());
														// The first 21 characters are 10 + 3 + 8, which
														// removes the weekday; URL-decoding then turns "%20"
														// into a space and leaves a 19-character "yyyy-MM-dd
														// HH:mm:ss".
														encodedTime = encodedTime.substring(0, 21);
														String time = null;
														try {
															time = URLDecoder
																	.decode(encodedTime,
																			"UTF-8");
															ZqDebug.debug(
																	"==time=Decode==",
																	time);
														} catch (Exception e) {
															// On a decoding failure the literal "error" is
															// stored as the login time.
															time = "error";
															e.printStackTrace();
														}
														loginEditor.putString(
																regUserName,
																time);
														loginEditor.commit();
														// 记录最后一次登陆账号和密码
														SharedPreferences.Editor editor = lastLoginInfo
																.edit();
														editor.putString(
																"name",
																regUserName);
														editor.putString(
																"password",
																ZQSDK_3DesKey
																		.DES3_encrypt(regUserPwd));
														// Clearing "mark" here is what stops the SD card
														// write on later logins.
														editor.putBoolean(
																"mark", false);
														editor.commit();

														// The 10 ms delay lets the preference writes above
														// finish before the dialog switches to the bind
														// fragment.
														new Handler()
																.postDelayed(
																		new Runnable() {

																			@Override
																			public void run() {
																				cusProcessDialogLogin
																						.dismiss();
																				LoginDialogBindFragment bindFragment = new LoginDialogBindFragment();
																				bindFragment.setValues(
																						mContext,
																						mCallback);
																				// The bind fragment receives the new account name
																				// and the login token through its arguments.
																				Bundle bundle = new Bundle();
																				bundle.putString(
																						"account",
																						regUserName);
																				bundle.putString(
																						"token",
																						Users.getLogin_tocken());
																				bindFragment
																						.setArguments(bundle);
																				LoginDialogDefault.showFragment(
																						"bindFragment",
																						bindFragment);
																			}
																		}, 10);

													}
												});

											} else if (networkStatus == 417) { // 请求登陆失败，417登录错误
												ac.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														// A 417 response clears the stored access token,
														// marks the user as logged out and drops the saved
														// password for this account.
														atk.cleanAccessToken();
														cusProcessDialogLogin
																.dismiss();
														Users.setLoginResult(false);
														// 删除已经保存的用户信息
														sp.edit()
																.remove(regUserName)
																.commit();
														Toast.makeText(
																context,
																HttpUtil.getHttpErrorMsg(networkResponse)
																		+ "，请退出重新登陆",
																Toast.LENGTH_LONG)
																.show();
													}
												});

											} else if (networkStatus == 406) { // 406用户未激活
												// A 406 response still saves the last account and
												// password, then opens the activation fragment with
												// fromwhere set to 2.
												ac.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if (getActivity() == null) {
															return;
														}
														SharedPreferences.Editor editor = lastLoginInfo
																.edit();
														editor.putString("name",
																regUserName);
														editor.putString("password",
																ZQSDK_3DesKey
																		.DES3_encrypt(regUserPwd));
														editor.putBoolean("mark",
																false);
														editor.commit();

														cusProcessDialogLogin.dismiss();
														LoginDialogActivateFragment activateFragment = new LoginDialogActivateFragment();
														Bundle bundle = new Bundle();
														bundle.putString("regUserName",
																regUserName);
														bundle.putString("regUserPwd",
																regUserPwd);
														bundle.putInt("fromwhere", 2);
														activateFragment
																.setArguments(bundle);
														activateFragment.setValues(
																mContext, mCallback);
														LoginDialogDefault
																.showFragment(
																		"activateFragment",
																		activateFragment);
													}
												});
											} else {
												ac.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														cusProcessDialogLogin
																.dismiss();
														// 删除已经保存的用户信息
														sp.edit()
																.remove(regUserName)
																.commit();
														Toast.makeText(
																context,
																HttpUtil.getHttpErrorMsg(networkResponse),
																Toast.LENGTH_LONG)
																.show();
													}
												});
											}
										}
									});
							ElneraSDK.adverManager(context, "register");
						}
					}, 5000);

				} else {
					// reg_Result is set before the toast so that it holds false even if the UI
					// update is delayed.
					ElneraSDK.reg_Result = false;// 注册返回结果为false
					ac.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							cusProcessDialogReg.dismiss();
							Toast.makeText(context,
									HttpUtil.getHttpErrorMsg(response),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			});
		

	}

}
