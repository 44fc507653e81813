/*
 * A login screen that fills the account and password fields from saved preferences, or from
 * `ElneraSDK.readFile` when an external file is present, and offers saved account names as
 * suggestions. Its login button checks the input and hands it to `DoNetRequest.Login`. The forget,
 * register and reset actions switch fragments through `LoginDialogDefault.showFragment`. The
 * visitor button registers a random account when none is stored, then `updateUi` logs that account
 * in after a delay. Views, preferences and credentials live in static fields shared across
 * instances and their callbacks, so `setValues` must run before the view is built, because every
 * handler passes `mContext` and `mCallback` on.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

public class LoginDialogZQBFrament extends Fragment {
	/**
	 * Shared by every instance and handed to each fragment this one opens; `loginFinish` is
	 * reported through it after a visitor login.
	 */
	private static ElneraSDKInterface mCallback;
	private TextView zqbForget;
	private TextView zqbRegiest;
	private Button defaultTab;
	/**
	 * The static view references are reassigned on every `onCreateView`, so handlers and network
	 * callbacks always touch the most recently inflated view.
	 */
	private static AutoCompleteTextView cardNumAuto;

	private static EditText mEditPwd;

	private static String mUserName;
	private static String mPassword;

	private static Context mContext;

	/**
	 * Holds the last login's "name", its encrypted "password" and the "mark" flag that
	 * `onCreateView` reads.
	 */
	private static SharedPreferences lastLoginInfo;
	private static String lastLoginAccount;
	private static String lastLoginPWD;
	private static SharedPreferences autoLoginInfo;
	/**
	 * Defaults to true here and is overwritten from the "state" key of `autoLoginInfo` in
	 * `onCreateView`, before it is passed to `DoNetRequest.Login`.
	 */
	private static boolean autoLoginState = true;

	/**
	 * Maps each account name (key) to its encrypted password (value); it feeds both suggestion
	 * lists and the password autofill in `afterTextChanged`.
	 */
	private static SharedPreferences sp;
	private Button zqbLogin;
	private static CusProcessDialog cusProcessDialogLogin;

	private static AccessTokenKeeper atk;
	private static PopupWindow mPopup;
	private static ListView mListView;
	/**
	 * Filled by the `showId` click; the list item click indexes `allUserName` by position, which
	 * matches the adapter because both use the same array.
	 */
	static String[] allUser;
	static String[] allUserName;
	/**
	 * Holds the visitor account's name, encrypted password, "state" and "token", written after a
	 * successful visitor login.
	 */
	private static SharedPreferences visitorLogin;
	private static String regUserName;
	private static String regUserPwd;
	private static CusProcessDialog cusProcessDialogReg;
	private Button zqbVisitor;
	static RelativeLayout showId;
	/**
	 * Read from the "mark" key with default true; the 406 branch of `updateUi` writes it false so
	 * the next view skips the external file.
	 */
	private static boolean SDCard;

	/**
	 * Must be called before the fragment is shown; these values are passed to every fragment
	 * opened from here.
	 */
	public void setValues(Context context, ElneraSDKInterface callback) {
		mContext = context;
		mCallback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layout and view ids are resolved by name at runtime through `MResource`, not through
		// generated R constants.
		View view = inflater.inflate(MResource.getIdByName(
				getActivity(), "layout", "login_dialog_zqb_fragment"), null);

		zqbForget = (TextView) view.findViewById(MResource
				.getIdByName(getActivity(), "id", "zqbForget"));
		zqbForget.setText(Html.fromHtml("<u>忘记密码？</u>"));
		zqbRegiest = (TextView) view.findViewById(MResource
				.getIdByName(getActivity(), "id", "zqbRegiest"));
		// Wraps the existing label text in an underline tag so it looks like a link.
		zqbRegiest
				.setText(Html.fromHtml("<u>" + zqbRegiest.getText() + "</u>"));
		zqbVisitor = (Button) view
				.findViewById(MResource.getIdByName(getActivity(), "id",
						"zqbVisitor"));
		defaultTab = (Button) view
				.findViewById(MResource.getIdByName(getActivity(), "id",
						"defaultTab"));
		zqbLogin = (Button) view.findViewById(MResource
				.getIdByName(getActivity(), "id", "zqbLogin"));
		cardNumAuto = (AutoCompleteTextView) view
				.findViewById(MResource.getIdByName(getActivity(), "id",
						"zqbAccount"));
		mEditPwd = (EditText) view.findViewById(MResource
				.getIdByName(getActivity(), "id", "zqbPassword"));
		showId = (RelativeLayout) view
				.findViewById(MResource.getIdByName(getActivity(), "id",
						"zqb_show_pic"));

		cusProcessDialogReg = new CusProcessDialog(getActivity(), "注册中...",
				false);
		cusProcessDialogLogin = new CusProcessDialog(getActivity(), "登录中...",
				false);
		sp = getActivity().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		lastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
		autoLoginInfo = getActivity().getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
		visitorLogin = getActivity()
				.getSharedPreferences("visitorLogin", Context.MODE_PRIVATE);
		atk = new AccessTokenKeeper(getActivity());

		// Defaults are used when nothing was saved: empty name and password, auto login on, and
		// "mark" true.
		lastLoginAccount = lastLoginInfo.getString("name", "");
		autoLoginState = autoLoginInfo.getBoolean("state", true);
		String password = lastLoginInfo.getString("password", "");
		SDCard = lastLoginInfo.getBoolean("mark", true);

		// Only when external storage is mounted, "mark" is true and the file exists does
		// `readFile` fill the two fields; every other case decrypts the password stored in
		// `lastLoginInfo`.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (SDCard) {
				String path = Environment.getExternalStorageDirectory()
						.getPath() + "/" + "ElneRaFile.bin";
				File file = new File(path);
				ZqDebug.debug("文件是否存在 = ", file.exists() + "");
				if (!file.exists()) {
					lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(password);
					cardNumAuto.setText(lastLoginAccount);
					mEditPwd.setText(lastLoginPWD);
				} else {
					ElneraSDK.readFile(cardNumAuto, mEditPwd);
				}
			} else {
				lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(password);
				cardNumAuto.setText(lastLoginAccount);
				mEditPwd.setText(lastLoginPWD);
			}
		} else {
			lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(password);
			cardNumAuto.setText(lastLoginAccount);
			mEditPwd.setText(lastLoginPWD);
		}

		// Puts the caret at the end of both prefilled fields.
		cardNumAuto.requestFocus();
		cardNumAuto.setSelection(cardNumAuto.getText().toString().length());
		mEditPwd.setSelection(mEditPwd.getText().toString().length());
		// A threshold of 1 shows suggestions after the first typed character.
		cardNumAuto.setThreshold(1);
		final float scale = getActivity().getResources().getDisplayMetrics().density;
		// 120 dp converted to pixels, e.g. a density of 2.0 gives a 240 px drop-down; the popup
		// below uses the same height.
		cardNumAuto.setDropDownHeight((int) (120.0f * scale));
		cardNumAuto.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Rebuilds the adapter on every change so newly saved accounts appear; the array
				// sized to the map lets `toArray` fill it in place.
				String[] allUser = new String[sp.getAll().size()];
				String[] allUserName = sp.getAll().keySet().toArray(allUser);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(),
						MResource.getIdByName(getActivity(), "layout",
								"simple_dropdown_item_2line"), allUserName);

				cardNumAuto.setAdapter(adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Uses the typed text as a key into `sp`, so a saved account name brings back its
				// decrypted password; a missing key yields the empty default.
				String threeDESPWD = sp.getString(cardNumAuto.getText()
						.toString(), "");
				mEditPwd.setText(ZQSDK_3DesKey.DES3_Decrypt(threeDESPWD));
				// Resets the caret, since `setText` moves it; changing `mEditPwd` does not
				// re-enter this watcher because it only watches `cardNumAuto`.
				cardNumAuto.setSelection(cardNumAuto.getText().toString()
						.length());
				mEditPwd.setSelection(mEditPwd.getText().toString()
						.length());
			}
		});

		// The icon next to the account field opens a popup list of every saved account name.
		showId.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				allUser = new String[sp.getAll().size()];
				allUserName = sp.getAll().keySet().toArray(allUser);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(),
						MResource.getIdByName(getActivity(), "layout",
								"simple_dropdown_item_1line"), allUserName);
				mListView = new ListView(getActivity());
				mListView.setAdapter(adapter);
				mListView.setItemsCanFocus(false);
				mListView.setCacheColorHint(Color.TRANSPARENT);
				mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				// The popup matches the account field's width and is anchored just below it.
				mPopup = new PopupWindow(mListView, cardNumAuto.getWidth(),
						(int) (120.0f * scale));
				mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				// Focusable, so the popup takes touch and back-key input while it is open.
				mPopup.setFocusable(true);
				mPopup.showAsDropDown(cardNumAuto);
				mPopup.setOutsideTouchable(true);

				mListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Setting the text fires the `TextWatcher` above, which fills in the
						// matching saved password.
						cardNumAuto.setText(allUserName[position]);
						cardNumAuto.clearFocus();
						mPopup.dismiss();
					}
				});

				mPopup.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						mPopup.dismiss();
					}
				});
			}
		});

		defaultTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a new instance of this fragment, so the fields are read again from saved
				// state rather than kept from the current view.
				LoginDialogZQBFrament zf = new LoginDialogZQBFrament();
				zf.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("defaultFragment", zf);

			}
		});

		zqbRegiest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginDialogPhoneFragment registerTab = new LoginDialogPhoneFragment();
				registerTab.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("phoneFragment",
						registerTab);
			}

		});

		zqbVisitor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses the stored visitor account when both its name and its encrypted password
				// are present; otherwise a new one is registered.
				regUserName = visitorLogin.getString("name", "");
				String password = visitorLogin.getString("password", "");
				regUserPwd = ZQSDK_3DesKey.DES3_Decrypt(password);

				if ("".equals(regUserName) || "".equals(password)) {
					// Nine random digits, e.g. 123456789, give the name "zqw123456789" and the
					// password "p123456789".
					String randomNumber = genRandomNum(9);
					regUserName = "zqw" + randomNumber;
					regUserPwd = "p" + randomNumber;
					String regMedia = "3";
					String isVerify = "";

					cusProcessDialogReg.show();

					// Network callbacks are not assumed to run on the main thread, so dialog and
					// toast work is posted with `runOnUiThread`.
					HttpUtil.elneRa_DoGet(
							HttpUtil.elneRa_GetRegisterURL(getActivity(),
									regUserName, regUserPwd, regMedia,
									isVerify, ElneraSDK
											.getAdvertInfo(getActivity()), 0L),
							new RequestListener() {

								@Override
								public void onIOException(IOException e) {
									getActivity().runOnUiThread(
											new Runnable() {

												@Override
												public void run() {
													cusProcessDialogReg
															.dismiss();
													Toast.makeText(
															getActivity(),
															"网络异常，请检查网络后重试",
															Toast.LENGTH_LONG)
															.show();
												}
											});
								}

								@Override
								public void onError(ZQException e) {
									// A null activity means the fragment has been detached, so the
									// result is dropped.
									if (getActivity() == null) {
										return;
									}
									getActivity().runOnUiThread(
											new Runnable() {

												@Override
												public void run() {
													cusProcessDialogReg
															.dismiss();
													Toast.makeText(
															getActivity(),
															"网络异常，请检查网络后重试",
															Toast.LENGTH_LONG)
															.show();
												}
											});
								}

								@Override
								public void onComplete(int status,
										final String response) {
									ZqDebug.debug("user regiest", status
											+ "," + response);
									if (getActivity() == null) {
										return;
									}

									// A null parse result is treated as a failed registration:
									// `reg_Result` becomes false and the server's error text is
									// shown.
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
																Toast.LENGTH_LONG)
																.show();
													}
												});

									} else {
										// On a successful parse the real status and response go to
										// `updateUi`, which dismisses the registration dialog and
										// logs in.
										updateUi(status, response,
												getActivity());
									}

								}
							});

				} else {
					// Status 200 with an empty response sends the stored visitor straight to
					// login, and `updateUi` then skips dismissing the registration dialog, which
					// was never shown.
					updateUi(200, "", getActivity());
				}
			}
		});

		zqbForget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginDialogForgetFragment forgetPWDTab = new LoginDialogForgetFragment();
				forgetPWDTab.setValues(mContext, mCallback);

				Bundle args = new Bundle();
				// The current account text is passed to the reset fragment under "account".
				args.putString("account", cardNumAuto.getText()
						.toString());
				forgetPWDTab.setArguments(args);

				LoginDialogDefault.showFragment("forgetFragment",
						forgetPWDTab);
			}
		});

		zqbLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ZqDebug.debug("测试", "==登录==");

				mUserName = cardNumAuto.getText().toString();
				mPassword = mEditPwd.getText().toString();

				// When the typed account differs from the last saved one, the "accountname" and
				// "password" entries are removed from `sp`.
				if (!mUserName.equals(lastLoginAccount)) {
					sp.edit().remove("accountname").commit();
					sp.edit().remove("password").commit();
				}

				// The checks run in order (empty account, empty password, account format, password
				// format); each failure shows a toast offset half the screen down and stops.
				if (mUserName.equals("") || mUserName.length() == 0) {
					Toast toast = Toast.makeText(getActivity(), "请输入通行证账号",
							Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
					return;
				} else if (mPassword.equals("") || mPassword.length() == 0) {
					// Before prompting for a password, the encrypted password text is written to
					// `sp` under the typed account name.
					sp.edit().putString(mUserName,
							ZQSDK_3DesKey.DES3_encrypt(mPassword)).commit();

					Toast toast = Toast.makeText(getActivity(), "请输入密码",
							Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
					return;
				} else if (!RegisterCheck.isEmail(mUserName)
						&& !RegisterCheck.isAccountNameUseful(mUserName)) {
					Toast toast = Toast.makeText(getActivity(),
							"账号由4-32位字母,数字,下划线组成，首位为字母或数字,也支持邮箱格式",
							Toast.LENGTH_LONG);
					toast.setMargin(0, 0.5f);
					toast.show();
					return;
				} else if (!RegisterCheck.isPwdUseful(mPassword)) {
					Toast toast = Toast.makeText(getActivity(),
							"密码由6-32位字母,数字,下划线组成，字母区分大小写", Toast.LENGTH_LONG);
					toast.setMargin(0, 0.5f);
					toast.show();
					return;
				} else {
					// A fresh token keeper is made, the login dialog is shown, and this fragment,
					// the dialog and the callback are handed to `DoNetRequest.Login`.
					atk = new AccessTokenKeeper(getActivity());
					cusProcessDialogLogin.show();
					DoNetRequest.Login(getActivity(), true, mUserName,
							mPassword, autoLoginState, cusProcessDialogLogin,
							mCallback, LoginDialogZQBFrament.this);
				}
			}

		});

		return view;
	}

	/**
	 * 生成n位随机数字
	 */
	private String genRandomNum(int pwd_len) {
		// Draws from 0 to 35 and keeps only the values 0 to 9, skipping the rest, so each kept
		// digit is uniform over ten digits; on average about 3.6 draws are needed per digit.
		int maxNum = 36;
		int i;

		int count = 0;

		char[] str = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

		StringBuffer pwd = new StringBuffer("");

		SecureRandom r = new SecureRandom();

		// Loops until exactly `pwd_len` digits are appended; a length of 0 or less returns an
		// empty string.
		while (count < pwd_len) {

			i = Math.abs(r.nextInt(maxNum));

			if (i >= 0 && i < str.length) {

				pwd.append(str[i]);

				count++;

			}

		}

		return pwd.toString();

	}

	/**
	 * 注册成功后调用登录方法进行登录
	 */
	private void updateUi(final int status, final String response,
			final Context context) {
		ZqDebug.debug("======updateUi_sttus", status + "");
		ZqDebug.debug("======updateUi_response", response);

		// The activity is captured now because the delayed callbacks may run after `getActivity`
		// returns null; the cast fails unless the host is `LoginDialogDefault`.
		final Activity ac = getActivity();
		final LoginDialogDefault activity = (LoginDialogDefault) getActivity();

		// All of the following starts on the UI thread handler supplied by `LoginDialogDefault`.
		LoginDialogDefault
				.getUiThreadHandler()
				.post(new Runnable() {

					@Override
					public void run() {

						ZqDebug.debug("status", status + "");
						// Only status 200 continues to login; any other status marks registration
						// as failed.
						if (status == 200) {
							// The registration dialog is dismissed only when the response is
							// non-empty, i.e. when it came from the registration request.
							if (!"".equals(response)) {
								cusProcessDialogReg.dismiss();
							}
							ElneraSDK.reg_Result = true;
							// The visitor credentials are stored in `Users` before the login
							// request starts.
							Users.setReg_Username(regUserName);
							Users.setReg_Password(regUserPwd);

							cusProcessDialogLogin.show();

							/** 注册时默认账号重新调用登录方法，进入游戏 */
							new Handler()
									.postDelayed(
											new Runnable() {

												@Override
												public void run() {
													// Logs in with the visitor credentials, using the
													// activity captured above rather than `getActivity`.
													HttpUtil.elneRa_DoGet(
															HttpUtil.elneRa_GetLoginURL(
																	ac,
																	regUserName,
																	regUserPwd,
																	ElneraSDK
																			.getAdvertInfo(ac)),
															new RequestListener() {

																@Override
																public void onIOException(
																		IOException e) {

																	// An I/O failure here only dismisses the dialog; no
																	// message is shown.
																	cusProcessDialogLogin
																			.dismiss();
																}

																@Override
																public void onError(
																		ZQException e) {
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

																@Override
																public void onComplete(
																		final int networkStatus,
																		final String networkResponse) {
																	ZqDebug.debug(
																			"==登录网络回调==",
																			networkResponse);
																	ZqDebug.debug(
																			"networkStatus",
																			networkStatus
																					+ "");
																	// On 200, `elneRa_AnalyticalLoginData` fills `Users`
																	// from the response before the UI-thread block saves
																	// the visitor and reports to `mCallback`.
																	if (networkStatus == 200) {// 登录成功回调
																		LoginDialogDefault.thirdType = "001";
																		cusProcessDialogLogin
																				.dismiss();
																		HttpUtil.elneRa_AnalyticalLoginData(
																				networkResponse,
																				ac);

																		ac.runOnUiThread(new Runnable() {

																			@Override
																			public void run() {
																				Users.setLoginResult(true);

																				// The visitor name, encrypted password and token are
																				// saved so the next visitor click can reuse this
																				// account.
																				Editor editor = visitorLogin
																						.edit();
																				editor.putBoolean(
																						"state",
																						true);
																				editor.putString(
																						"name",
																						regUserName);
																				editor.putString(
																						"password",
																						ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
																				editor.putString(
																						"token",
																						Users.getLogin_tocken());
																				editor.commit();

																				ElneraSDK.adverManager(
																						context,
																						"login");
																				// The reported id, name and token are the values
																				// `Users` holds after the response was parsed.
																				mCallback
																						.loginFinish(
																								Users.getLogin_Result(),
																								Users.getLogin_id(),
																								Users.getLogin_userName(),
																								Users.getLogin_tocken());
																				LoginDialogDefault
																						.closeLoginDialog();
																			}
																		});

																	} else if (networkStatus == 417) {// 登录失败回调
																		// On 417 the access token is cleared, login is
																		// marked failed and the account's saved password
																		// entry is removed before the error is shown.
																		ac.runOnUiThread(new Runnable() {

																			@Override
																			public void run() {
																				atk.cleanAccessToken();
																				cusProcessDialogLogin
																						.dismiss();
																				Users.setLoginResult(false);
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
																	} else if (networkStatus == 406) {
																		// On 406 the visitor is saved as the last login with
																		// "mark" false, then the activation fragment opens
																		// with the name, password and a "fromwhere" value of
																		// 2.
																		ac.runOnUiThread(new Runnable() {
																			@Override
																			public void run() {
																				// Skipped if the fragment is detached by the time
																				// this runs.
																				if (getActivity() == null) {
																					return;
																				}
																				Editor editor = lastLoginInfo
																						.edit();
																				editor.putString(
																						"name",
																						regUserName);
																				editor.putString(
																						"password",
																						ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
																				editor.putBoolean(
																						"mark",
																						false);
																				editor.commit();

																				cusProcessDialogLogin
																						.dismiss();
																				LoginDialogActivateFragment phoneActivate = new LoginDialogActivateFragment();

																				Bundle args = new Bundle();
																				args.putString(
																						"regUserName",
																						regUserName);
																				args.putString(
																						"regUserPwd",
																						regUserPwd);
																				args.putInt(
																						"fromwhere",
																						2);
																				phoneActivate
																						.setArguments(args);
																				phoneActivate
																						.setValues(
																								mContext,
																								mCallback);
																				LoginDialogDefault
																						.showFragment(
																								"activateFragment",
																								phoneActivate);
																			}
																		});

																	} else {
																		// Any other status dismisses the dialog, removes the
																		// account's saved password and shows the server's
																		// error text.
																		ac.runOnUiThread(new Runnable() {

																			@Override
																			public void run() {
																				cusProcessDialogLogin
																						.dismiss();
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
													// Runs right after the login request is issued, for
													// both a new registration and a reused stored
													// visitor.
													ElneraSDK
															.adverManager(
																	context,
																	"register");
												}
											}, 5000L);
						} else {
							// The registration dialog is dismissed and the error parsed from the
							// registration response is shown.
							ElneraSDK.reg_Result = false;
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
