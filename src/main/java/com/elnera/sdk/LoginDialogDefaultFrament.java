/*
 * Drives the default account tab of the login dialog: it restores the last account and password
 * into the input fields, offers saved accounts in an auto-complete list and a pop-up list, and
 * starts one of four logins (account login, a visitor account it registers or reuses, QQ
 * authorization, and Weibo through WBAuthActivity). Saved accounts live in the passwordFile
 * preferences as account-name keys mapped to 3DES-encrypted passwords, which the text watcher
 * decrypts back into the password field whenever the account text changes. Most fields are static,
 * so every instance and every anonymous callback shares them, and setValues must run before any
 * button is used so mCallback is set. Network callbacks hop to the UI thread before touching
 * views, update the Users state, then report through mCallback.loginFinish and close the dialog
 * through LoginDialogDefault.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.PropertiesUtil;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;
import com.elnera.sdk.weibo.WBAuthActivity;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.Random;

/**
 * 登录页面的默认标签
 *
 */
public class LoginDialogDefaultFrament extends Fragment {

	/**
	 * Captured from the two input fields when the login button is tapped and handed to
	 * DoNetRequest.Login.
	 */
	private static String mPassword;
	private static String mUserName;
	/**
	 * Static, so the callback from the most recent setValues call on any instance is the one every
	 * listener here reports to.
	 */
	private static ElneraSDKInterface mCallback;
	private Button defaultLogin, defaultQQLogin, defaultWBLogin, zqbTab, defaultVisitor;
	private TextView defaultForget, defaultRegiest;
	private static EditText mEditPwd;
	private static AutoCompleteTextView cardNumAuto;
	static RelativeLayout showId;
	/**
	 * allUserName holds the passwordFile keys in the order the pop-up list shows them, so a tapped
	 * position indexes it directly.
	 */
	static String[] allUser;
	static String[] allUserName;
	private static ListView mListView;
	private static PopupWindow mPopup;
	private Oauth2AccessToken mAccessToken;
	private static Tencent mTencent;
	private static AccessTokenKeeper atk;
	private static CusProcessDialog cusProcessDialogReg;
	private static CusProcessDialog cusProcessDialogLogin;
	/**
	 * sp is passwordFile (account name to encrypted password); splastLoginInfo holds the last
	 * account, its encrypted password and the mark flag; spAutoLogin holds the auto-login state;
	 * visitorLogin holds the saved visitor account, its encrypted password and token.
	 */
	private static SharedPreferences sp, splastLoginInfo, spAutoLogin, visitorLogin;
	private static boolean autoLoginState = true; // 是否自动登录
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	private static Context mContext;
	private static boolean CBStatus = true;
	private static String lastLoginAccount; // 上次登录的账号
	private static String lastLoginPWD; // 上次登录的密码
	/**
	 * Filled either from visitorLogin or from genRandomNum; updateUi and its delayed login read
	 * these statics when they run.
	 */
	private static String regUserName, regUserPwd; // 试玩（游客）账号的用户名、密码
	/**
	 * Read from the mark entry of lastLoginInfo, true by default; the 406 branch of updateUi
	 * writes mark false, so the next view skips the external-storage file.
	 */
	private static boolean SDCard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Assigns static fields through this, so calling it on a new instance also changes what
	 * existing instances and their pending callbacks use.
	 */
	public void setValues(Context context, ElneraSDKInterface callback) {
		this.mContext = context;
		this.mCallback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "login_dialog_default_fragment"), null);
		/* 忘记密码*/
		defaultForget = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultForget"));
		defaultForget.setText(Html.fromHtml("<u>"+"忘记密码？"+"</u>"));
		/* 免费注册*/
		defaultRegiest = (TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultRegiest"));
		defaultRegiest.setText(Html.fromHtml("<u>"+defaultRegiest.getText().toString()+"</u>"));

		/* Tab按钮*/
		zqbTab = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "zqbTab"));
		defaultVisitor=(Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultVisitor"));
		defaultLogin = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultLogin"));
		defaultQQLogin = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultQQLogin"));
		defaultWBLogin = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultWBLogin"));

		// INVISIBLE hides the QQ and Weibo buttons but keeps their space in the layout.
		if (!ElneraSDK.viewBtn) {
			defaultQQLogin.setVisibility(Button.INVISIBLE);
			defaultWBLogin.setVisibility(Button.INVISIBLE);
		}

		cardNumAuto = (AutoCompleteTextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultAccount"));
		mEditPwd = (EditText) view.findViewById(MResource.getIdByName(getActivity(), "id", "defaultPassword"));
		showId = (RelativeLayout) view.findViewById(MResource.getIdByName(getActivity(), "id", "default_show_pic"));

		cusProcessDialogReg = new CusProcessDialog(getActivity(), "注册中...", false);
		cusProcessDialogLogin = new CusProcessDialog(getActivity(), "登录中...", false);

		// 读取xml文档
		sp = getActivity().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		splastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
		spAutoLogin = getActivity().getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
		visitorLogin = getActivity().getSharedPreferences("visitorLogin", Context.MODE_PRIVATE);
		atk = new AccessTokenKeeper(getActivity());

		// Missing entries yield an empty account, auto-login on, an empty encrypted password and
		// mark true.
		lastLoginAccount = splastLoginInfo.getString("name", "");
		autoLoginState = spAutoLogin.getBoolean("state", true);
		String threeDesPWD = splastLoginInfo.getString("password", "");
		SDCard = splastLoginInfo.getBoolean("mark", true);
		String sdStatus = Environment.getExternalStorageState();

		// 检测sd是否可读
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			if (SDCard) {
				String path = Environment.getExternalStorageDirectory().getPath() + "/" + "ElneRaFile.bin";
				File f = new File(path);
				ZqDebug.debug("文件是否存在 = ", f.exists() + "");

				if (f.exists()) {
					// 从SD卡文件读取登录信息
					ElneraSDK.readFile(cardNumAuto, mEditPwd);
				} else {
					lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(threeDesPWD);
					cardNumAuto.setText(lastLoginAccount);
					mEditPwd.setText(lastLoginPWD);
				}
			} else {
				lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(threeDesPWD);
				cardNumAuto.setText(lastLoginAccount);
				mEditPwd.setText(lastLoginPWD);
			}
		} else {
			// SD卡不可用时读取上次登录信息
			lastLoginPWD = ZQSDK_3DesKey.DES3_Decrypt(threeDesPWD);
			cardNumAuto.setText(lastLoginAccount);
			mEditPwd.setText(lastLoginPWD);
		}

		// Puts the cursor after the restored text in both fields.
		cardNumAuto.setSelection(cardNumAuto.getText().toString().length());
		mEditPwd.setSelection(mEditPwd.getText().toString().length());

		// Suggestions appear as soon as one character is typed.
		cardNumAuto.setThreshold(1);
		final float scale = getActivity().getResources().getDisplayMetrics().density;
		// The drop-down is 120 dp tall; on a screen with density 2.0 that is 240 pixels.
		cardNumAuto.setDropDownHeight((int) (120.0F * scale));

		// 改变默认选项框（下拉时的AutoCompleteTextView） 选中EditText内容会随之改变
		cardNumAuto.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The adapter is rebuilt from the passwordFile keys on every change, so accounts
				// saved during this session show up without reopening the view.
				String[] accountNames = new String[sp.getAll().size()];
				accountNames = sp.getAll().keySet().toArray(new String[0]);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), MResource.getIdByName(getActivity(), "layout", "simple_dropdown_item_2line"), accountNames);
				cardNumAuto.setAdapter(adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The typed text is used as a passwordFile key, so matching a saved account puts
				// its decrypted password into the password field, including when a suggestion or
				// pop-up entry is picked.
				String threeDESPWD = sp.getString(cardNumAuto.getText().toString(), "");
				mEditPwd.setText(ZQSDK_3DesKey.DES3_Decrypt(threeDESPWD));
				cardNumAuto.setSelection(cardNumAuto.getText().toString().length());
				mEditPwd.setSelection(mEditPwd.getText().toString().length());
			}
		});

		// 监听小三角
		showId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The pop-up list is rebuilt on each tap of the arrow from the current
				// passwordFile keys.
				allUser = new String[sp.getAll().size()];
				allUserName = sp.getAll().keySet().toArray(new String[0]);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), MResource.getIdByName(getActivity(), "layout", "simple_dropdown_item_1line"), allUserName);
				mListView = new ListView(getActivity());
				mListView.setAdapter(adapter);
				mListView.setItemsCanFocus(false);
				mListView.setCacheColorHint(Color.TRANSPARENT);
				mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				// Width matches the account field and height is the same 120 dp as the
				// auto-complete drop-down.
				mPopup = new PopupWindow(mListView, cardNumAuto.getWidth(), (int) (120.0F * scale));
				mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				mPopup.setFocusable(true);
				mPopup.showAsDropDown(cardNumAuto);
				mPopup.setOutsideTouchable(true);

				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Setting the text fires the text watcher above, which fills in the saved
						// password for the chosen account.
						cardNumAuto.setText(allUserName[position]);
						cardNumAuto.clearFocus();
						mPopup.dismiss();
					}
				});

				mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mPopup.dismiss();
					}
				});
			}
		});

		// tab按钮监听事件
		zqbTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tab switch builds a new fragment, hands it the same callback, and lets
				// LoginDialogDefault show it under its tag.
				LoginDialogZQBFrament lf = new LoginDialogZQBFrament();
				lf.setValues(getActivity(), mCallback);
				LoginDialogDefault.showFragment("zqbFragment", lf);
			}
		});

		// 注册监听事件
		defaultRegiest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LoginDialogPhoneFragment ldpf = new LoginDialogPhoneFragment();
				ldpf.setValues(getActivity(), mCallback);
				LoginDialogDefault.showFragment("phoneFragment", ldpf);
			}
		});

		// 游客登录
		defaultVisitor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A visitor account is reused only when both its name and its encrypted password
				// are stored in visitorLogin.
				regUserName = visitorLogin.getString("name", "");
				String password = visitorLogin.getString("password","");
				regUserPwd = ZQSDK_3DesKey.DES3_Decrypt(password);

				// Reuse skips registration: updateUi gets status 200 and an empty response, and
				// the empty response tells it no registration dialog was shown.
				if(!"".equals(regUserName)&&!"".equals(password)){
					int status=200;
					String response="";
					updateUi(status, response, getActivity());
				}else{
					// With nine digits a visitor gets a 12-character name, zqw followed by the
					// digits, and a 10-character password, p followed by the same digits.
					String random = genRandomNum(9);
					regUserName = "zqw" + random;
					regUserPwd = "p" + random;
					String thirdType = "3";
					String thirdId = "";

					// The registration dialog stays up until one of the callbacks dismisses it on
					// the UI thread.
					cusProcessDialogReg.show();
					HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetRegisterURL(getActivity(), regUserName, regUserPwd, thirdType, thirdId, ElneraSDK.getAdvertInfo(getActivity()), 0L),
							new RequestListener() {
								@Override
								public void onIOException(IOException e) {

									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											cusProcessDialogReg.dismiss();
											Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
										}
									});

								}

								@Override
								public void onError(ZQException e) {
									// The request may finish after the fragment is detached;
									// getActivity() then returns null and the result is dropped.
									if (getActivity() == null) {
										return;
									}
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											cusProcessDialogReg.dismiss();
											Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
										}
									});

								}

								@Override
								public void onComplete(int status, final String response) {
									ZqDebug.debug("user regiest", status + "," + response);
									if (getActivity() == null) {
										return;
									}
									// A null parse result counts as a failed registration whatever
									// the status; otherwise updateUi continues with the real
									// status, and a non-200 status still ends in its error branch.
									if (HttpUtil.elneRa_AnalyticalRegData(getActivity(), response) == null) {
										getActivity().runOnUiThread(new Runnable() {

											@Override
											public void run() {
												cusProcessDialogReg.dismiss();
												ElneraSDK.reg_Result = false;
												Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
											}
										});

									} else {
										
										updateUi(status, response, getActivity());
									}
								}
							});
				}
			}
		});

		// 忘记密码
		defaultForget.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LoginDialogForgetFragment ldf = new LoginDialogForgetFragment();
				ldf.setValues(getActivity(), mCallback);
				// The current account text goes into the arguments so the forgot-password page can
				// start from it.
				Bundle arg = new Bundle();
				arg.putString("account", cardNumAuto.getText().toString());
				ldf.setArguments(arg);
				LoginDialogDefault.showFragment("forgetFragment", ldf);
			}
		});

		// 登录监听事件
		defaultLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				ZqDebug.debug("测试", "==登录==");

				mUserName = cardNumAuto.getText().toString();
				mPassword = mEditPwd.getText().toString();
				// 登录
				if (!mUserName.equals(lastLoginAccount)) {
					sp.edit().remove("accountname").commit();
					sp.edit().remove("password").commit();
				}
				// Checks run in order: account present, password present, account format (email or
				// account name), password format; the first failure shows its toast and stops.
				if (!mUserName.equals("") && mUserName.length() != 0) {
					if (!mPassword.equals("") && mPassword.length() != 0) {

						if (RegisterCheck.isEmail(mUserName) || RegisterCheck.isAccountNameUseful(mUserName)) {
							if (RegisterCheck.isPwdUseful(mPassword)) {
								// A fresh AccessTokenKeeper is created before DoNetRequest.Login,
								// which receives the login dialog, the auto-login state read at
								// view creation and this fragment.
								atk = new AccessTokenKeeper(getActivity());
								cusProcessDialogLogin.show();
								DoNetRequest.Login(getActivity(), true, mUserName, mPassword, autoLoginState, cusProcessDialogLogin, mCallback,
										LoginDialogDefaultFrament.this);
							} else {
								Toast toast = Toast.makeText(getActivity(), "密码由6-32位字母,数字,下划线组成，字母区分大小写", Toast.LENGTH_LONG);
								toast.setMargin(0, 0.5f);
								toast.show();
							}
						} else {
							Toast toast = Toast.makeText(getActivity(), "账号由4-32位字母,数字,下划线组成，首位为字母或数字,也支持邮箱格式", Toast.LENGTH_LONG);
							toast.setMargin(0, 0.5f);
							toast.show();
						}
					} else {
						// 保存数据
						sp.edit().putString(mUserName, ZQSDK_3DesKey.DES3_encrypt(mPassword)).commit();
						Toast toast = Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT);
						toast.setMargin(0, 0.5f);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(getActivity(), "请输入通行证账号", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				}

			}
		});

		// QQ登录监听事件
		defaultQQLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new QQ instance and authorization start only when none exists or its session
				// is not valid; a valid session goes straight to the server binding in qqDoLogin.
				if (mTencent == null || !mTencent.isSessionValid()) {
					// The QQ app id and scope come from thirdlogin.properties.
					Properties properties = PropertiesUtil.getProperties(getActivity(), "thirdlogin.properties");
					String APP_ID = properties.getProperty("QQ_APP_ID");
					String SCOPE = properties.getProperty("QQ_SCOPE");
					mTencent = Tencent.createInstance(APP_ID, getActivity());
					mTencent.login(getActivity(), SCOPE, new UiListener());
				} else {
					qqDoLogin(mTencent);
				}
			}
		});

		// 微博登录监听事件
		defaultWBLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WBAuthActivity.login(getActivity(), mCallback);
			}
		});

		return view;
	}

	/**
	 * 将授权结果转交给QQ及微博SSO处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mTencent is only set once the QQ button has been used, so results are forwarded to it
		// only after that.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Receives the outcome of the QQ authorization started by mTencent.login.
	 */
	private class UiListener implements IUiListener {
		@Override
		public void onCancel() {
			// On cancel the tab is replaced by a new default fragment carrying the same callback.
			LoginDialogDefaultFrament ldf = new LoginDialogDefaultFrament();
			ldf.setValues(getActivity(), mCallback);
			LoginDialogDefault.showFragment("defaultFragment", ldf);
			Toast.makeText(getActivity(), "授权取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Object arg0) {
			// Success goes on to the server binding with the session now held in mTencent.
			qqDoLogin(mTencent);
			Toast.makeText(getActivity(), "授权成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError arg0) {
			Toast.makeText(getActivity(), "Auth exception : " + arg0.errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends the QQ open id, access token and expiry to the binding request and turns its status
	 * into a login result: 200 with parsable data completes the login, 416 logs out of QQ and
	 * starts over, 417 clears the stored token, and anything else fails.
	 */
	private void qqDoLogin(Tencent tencent) {
		atk = new AccessTokenKeeper(getActivity());
		final String thirdType = "1";
		final String thirdId = tencent.getOpenId();
		final String expiresIn = tencent.getExpiresIn() + "";
		final String accessToken = tencent.getAccessToken();
		final String adver = ElneraSDK.getAdvertInfo(getActivity());
		final String appid = ElneraSDK.getGameId(getActivity());
		final String iseleven = "0";
		cusProcessDialogLogin.show();
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_PhoneThirdBinding(getActivity(), thirdType, thirdId, accessToken, expiresIn, adver, appid, iseleven), new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						cusProcessDialogLogin.dismiss();
						Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
					}
				});

			}

			@Override
			public void onError(ZQException e) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						cusProcessDialogLogin.dismiss();
						Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
					}
				});

			}

			@Override
			public void onComplete(int status, final String response) {
				ZqDebug.debug("QQ SSO", status + "," + response);
				cusProcessDialogLogin.dismiss();
				if (status == 200) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (HttpUtil.elneRa_AnalyticalThirdLoginData(getActivity(), response) == null) {
								Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_LONG).show();
								Users.setLoginResult(false);
							} else {
								// The QQ open id is stored as the login user name before
								// loginFinish reports the Users values.
								LoginDialogDefault.thirdType = "1";
								Users.setLogin_userName(thirdId);
								mCallback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(), Users.getLogin_userName(), Users.getLogin_tocken());
								LoginDialogDefault.closeLoginDialog();
							}
						}
					});
				} else if (status == 416) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
							Users.setLoginResult(false);
							// After logout, a missing or invalid session restarts QQ authorization
							// with a new instance; a still-valid one retries the binding.
							mTencent.logout(getActivity());
							if (mTencent == null || !mTencent.isSessionValid()) {
								Properties properties = PropertiesUtil.getProperties(getActivity(), "thirdlogin.properties");
								String APP_ID = properties.getProperty("QQ_APP_ID");
								String SCOPE = properties.getProperty("QQ_SCOPE");
								mTencent = Tencent.createInstance(APP_ID, getActivity());
								mTencent.login(getActivity(), SCOPE, new UiListener());
							} else {
								qqDoLogin(mTencent);
							}
						}
					});
				} else if (status == 417) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The stored access token is cleared and the message asks the user to
							// quit and log in again.
							atk.cleanAccessToken();
							Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆", Toast.LENGTH_LONG).show();
						}
					});

				} else {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
							Users.setLoginResult(false);
						}
					});

				}
			}
		});
	}

	/**
	 * Builds a string of pwd_len decimal digits. Each draw is in 0..35 and only draws 0..9 index a
	 * digit, so roughly ten in 36 draws are kept; draws 27, 4, 12, 9 add only 4 and 9. The loop
	 * counts kept digits, so the result has exactly pwd_len characters, and pwd_len of 0 or less
	 * gives an empty string.
	 */
	private String genRandomNum(int pwd_len) {
		// 随机数范围为0-35，只有落在数字下标内的才会被采用
		final int maxNum = 36;
		int i; // 生成的随机数
		int count = 0; // 生成的密码的长度
		char[] str = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
		StringBuffer pwd = new StringBuffer("");
		Random r = new SecureRandom();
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
	 * Runs on LoginDialogDefault's UI handler; for status 200 it records the visitor registration
	 * and logs the visitor in 5000 ms later, and any other status reports the registration error.
	 * Both the fresh-registration and reused-account paths come through here.
	 */
	private void updateUi(final int status, final String response, final Context context) {
		ZqDebug.debug("======updateUi_sttus", status + "");
		ZqDebug.debug("======updateUi_response", response);
		// ac is captured now so the delayed callbacks can still reach the Activity for threads and
		// toasts even if getActivity() later returns null.
		final Activity ac = getActivity();
		LoginDialogDefault activity = (LoginDialogDefault) getActivity();
		LoginDialogDefault.getUiThreadHandler().post(new Runnable() {
			@Override
			public void run() {
				ZqDebug.debug("status", status + "");
				if (status == 200) {
					// Only a real registration response has a shown registration dialog to
					// dismiss; the reuse path passes an empty response.
					if (!"".equals(response)) {
						cusProcessDialogReg.dismiss();
					}
					ElneraSDK.reg_Result = true;
					Users.setReg_Username(regUserName);
					Users.setReg_Password(regUserPwd);
					
					// The login dialog is shown at once, but the login request only starts after
					// the 5000 ms delay below.
					cusProcessDialogLogin.show();

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							// regUserName and regUserPwd are read when the delayed task runs, not
							// when updateUi was called.
							HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetLoginURL(ac, regUserName, regUserPwd, ElneraSDK.getAdvertInfo(ac)), new RequestListener() {

								@Override
								public void onIOException(IOException e) {

									cusProcessDialogLogin.dismiss();

								}

								@Override
								public void onError(ZQException e) {
									ac.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											cusProcessDialogLogin.dismiss();
											Toast.makeText(context, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
										}
									});

								}

								@Override
								public void onComplete(int status, final String response) {
									ZqDebug.debug("==登录网络回调==", response);
									ZqDebug.debug("networkStatus", status + "");
									if (status == 200) {
										LoginDialogDefault.thirdType = "001";
										cusProcessDialogLogin.dismiss();
										HttpUtil.elneRa_AnalyticalLoginData(response, ac);
										ac.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Users.setLoginResult(true);
												// 记录用户名和密码
												SharedPreferences.Editor spEditor = visitorLogin.edit();
												spEditor.putBoolean("state", true);
												spEditor.putString("name", regUserName);
												spEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
												spEditor.putString("token", Users.getLogin_tocken());
												spEditor.commit();
												
												ElneraSDK.adverManager(context, "login");
												mCallback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(), Users.getLogin_userName(), Users.getLogin_tocken());
												LoginDialogDefault.closeLoginDialog();

											}
										});

									} else if (status == 417) {
										ac.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Clears the stored access token and drops the
												// visitor name from passwordFile before showing the
												// server message.
												atk.cleanAccessToken();
												cusProcessDialogLogin.dismiss();
												Users.setLoginResult(false);
												sp.edit().remove(regUserName).commit();
												Toast.makeText(context, HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆", Toast.LENGTH_LONG).show();
											}
										});

									} else if (status == 406) {

										ac.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (getActivity() == null) {
													return;
												}
												// Saves the visitor account as the last login with
												// mark false, so the next view reads it from
												// lastLoginInfo, then opens the activation page with
												// the credentials and fromwhere 2.
												SharedPreferences.Editor spEditor = splastLoginInfo.edit();
												spEditor.putString("name", regUserName);
												spEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
												spEditor.putBoolean("mark", false);
												spEditor.commit();
										
												cusProcessDialogLogin.dismiss();
												LoginDialogActivateFragment ldaf = new LoginDialogActivateFragment();
												Bundle arg = new Bundle();
												arg.putString("regUserName", regUserName);
												arg.putString("regUserPwd", regUserPwd);
												arg.putInt("fromwhere", 2);
												ldaf.setArguments(arg);
												ldaf.setValues(mContext, mCallback);
												LoginDialogDefault.showFragment("activateFragment", ldaf);
											}
										});

									} else {
										ac.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												cusProcessDialogLogin.dismiss();
												sp.edit().remove(regUserName).commit();
												Toast.makeText(context, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
											}
										});

									}
								}

							});
							// Reported as register right after the login request is sent, whatever
							// that request returns, and on the reuse path too.
							ElneraSDK.adverManager(context, "register");
						}
					}, 5000);

				} else {
					// A non-200 status marks the registration failed and shows the server's
					// message.
					ElneraSDK.reg_Result = false;
					ac.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							cusProcessDialogReg.dismiss();
							Toast.makeText(context, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
						}
					});

				}
			}
		});
	}
}
