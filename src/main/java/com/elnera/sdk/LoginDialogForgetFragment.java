/*
 * A password-recovery screen inside the login dialog where the user enters an account, a phone
 * number and an SMS code. The get-code button checks the phone format, sends a code request and
 * starts a 60-second countdown that locks the button. The confirm button checks phone, account and
 * code in turn, shows a progress dialog and sends the code for validation. When the parsed result
 * is "200", it swaps in the verify fragment with the account and validate code; otherwise it shows
 * the server's message. setValues and an arguments Bundle holding "account" must both be supplied
 * before the view is created.
 */
package com.elnera.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.RegisterCheck;

import java.io.IOException;

public class LoginDialogForgetFragment extends Fragment {
	private Button forgetBack;
	private Button forgetOK;
	private Button accountTab;
	private EditText forgetPhone;
	private EditText forgetAccount;
	private EditText forgetVerify;
	private Button forgetGetCode;

	private CusProcessDialog cusProcessDialogOP;

	private AccessTokenKeeper atk;

	private Context mContext;
	private ElneraSDKInterface mCallback;

	/**
	 * The last values read from the inputs, rewritten on every click; the validation callback
	 * reads accountStr later to build the next fragment's arguments.
	 */
	private String forgetPhoneNum;
	private String verifyCode;
	private String accountStr;
	/**
	 * A single timer built once per view; each accepted get-code click restarts it.
	 */
	private TimeCount mTimer;

	/**
	 * Must be called before the fragment is shown, because the context and callback are handed
	 * unchanged to every fragment this screen opens.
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
		// The layout and view ids are resolved by name through MResource rather than through
		// generated R constants, and the layout is inflated without a parent.
		View view = inflater.inflate(MResource.getIdByName(getActivity(),
				"layout", "login_dialog_forget_fragment"), null);

		forgetBack = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "forgetBack"));
		forgetOK = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "forgetOK"));
		accountTab = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "accountTab"));
		forgetGetCode = (Button) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "forgetGetCode"));

		forgetAccount = (EditText) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "forgetAccount"));
		forgetPhone = (EditText) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "forgetPhone"));
		forgetVerify = (EditText) view.findViewById(MResource.getIdByName(
				getActivity(), "id", "forgetVerify"));

		// Precondition: arguments must be set with an "account" entry, which pre-fills the account
		// field; a fragment without arguments fails here.
		Bundle data = getArguments();
		forgetAccount.setText(data.getString("account"));

		atk = new AccessTokenKeeper(getActivity());
		cusProcessDialogOP = new CusProcessDialog(getActivity(), "操作中...",
				false);
		// 60000 ms total at 1000 ms steps, so onTick fires about once a second, showing 59, 58,
		// and so on, until onFinish restores the button.
		mTimer = new TimeCount(60000, 1000);

		forgetGetCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forgetPhoneNum = forgetPhone.getText().toString();
				accountStr = forgetAccount.getText().toString();

				// Only the phone number is checked before requesting a code; the account is sent
				// as typed, even when empty.
				if (RegisterCheck.isMobileNO(forgetPhoneNum)) {
					HttpUtil.elneRa_DoGet(HttpUtil.elneRa_FindBackPWDYZM(
							getActivity(), accountStr, forgetPhoneNum, ElneraSDK.getAdvertInfo(getActivity())),
							new RequestListener() {

								@Override
								public void onIOException(IOException e) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getActivity(), "网络异常，请检查网络后重试",
													Toast.LENGTH_LONG).show();
										}
									});
								}

								@Override
								public void onError(ZQException e) {
									// getActivity() is null once the fragment is detached, so the
									// toast is skipped instead of dereferencing it.
									if (getActivity() == null) {
										return;
									}
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getActivity(), "网络异常，请检查网络后重试",
													Toast.LENGTH_LONG).show();
										}
									});
								}

								@Override
								public void onComplete(
										final int networkStatus,
										final String response) {

									ZqDebug.debug("==验证码状态==",
											String.valueOf(networkStatus));
									ZqDebug.debug("==获取验证码==", response);
									if (getActivity() == null) {
										return;
									}
									getActivity().runOnUiThread(
											new Runnable() {

												@Override
												public void run() {
													// This runs on the UI thread because onComplete may
													// be called off it.
													if (networkStatus == 200) {
														Toast toast = Toast.makeText(getActivity(),
																"验证码已发送至手机",
																Toast.LENGTH_SHORT);
														// The vertical margin is a fraction of the container
														// height, so 0.5f lifts the toast from its default
														// position toward the middle.
														toast.setMargin(0,
																0.5f);
														toast.show();
													} else if (networkStatus == 417){
														// This already runs on the UI thread, so
														// runOnUiThread executes the runnable at once rather
														// than queueing it.
														getActivity().runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																// 删除保存的AccessToken
																atk.cleanAccessToken();
																Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆", Toast.LENGTH_LONG).show();
															}
														});
														
													}else {
														Toast toast = Toast
																.makeText(
																		getActivity(),
																		HttpUtil.getHttpErrorMsg(response),
																		Toast.LENGTH_SHORT);
														toast.setMargin(0,
																0.5f);
														toast.show();
													}
												}
											});
								}
							});
					// The countdown starts as soon as the request is dispatched, not when it
					// answers, so the button stays locked for 60 seconds even if sending fails.
					mTimer.start();
				} else {
					Toast toast = Toast.makeText(getActivity(), "请输入正确的手机号码",
							Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				}
			}
		});

		accountTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginDialogAccountFragment fragment = new LoginDialogAccountFragment();
				fragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("accountFragment", fragment);
			}
		});

		forgetBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginDialogDefaultFrament fragment = new LoginDialogDefaultFrament();
				fragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("defaultFragment", fragment);
			}
		});

		forgetOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				accountStr = forgetAccount.getText().toString();
				forgetPhoneNum = forgetPhone.getText().toString();
				verifyCode = forgetVerify.getText().toString();

				// Checks run in a fixed order: phone format, then a non-empty account, then a
				// non-empty code. The first failure shows its own toast, and no request is sent.
				if (RegisterCheck.isMobileNO(forgetPhoneNum)) {
					if (accountStr != null && !"".equals(accountStr)) {
						if (verifyCode != null && !"".equals(verifyCode)) {
							// Every callback path below dismisses this dialog, so a failed request
							// does not leave it on screen.
							cusProcessDialogOP.show();
							HttpUtil.elneRa_DoGet(HttpUtil
									.elneRa_PhoneValidateCodeForPass(
											getActivity(), accountStr,
											forgetPhoneNum, verifyCode, ElneraSDK.getAdvertInfo(getActivity())),
									new RequestListener() {

										@Override
										public void onIOException(
												IOException e) {
											getActivity().runOnUiThread(
													new Runnable() {

														@Override
														public void run() {
															cusProcessDialogOP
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
											getActivity().runOnUiThread(
													new Runnable() {

														@Override
														public void run() {
															cusProcessDialogOP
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
										public void onComplete(
												int networkStatus, final String response) {
											ZqDebug.debug("forget",
													networkStatus + "," + response);
											// Success is judged from the result code parsed out of
											// the response body, compared as the string "200", not
											// from networkStatus.
											final String resultCode = HttpUtil
													.elneRa_AnalyticalPassYZM(
															response, getActivity());
											if ("200".equals(resultCode)) {
												LoginDialogVerifyFragment fragment = new LoginDialogVerifyFragment();

												Bundle forgetData = new Bundle();
												forgetData.putString("account",
														accountStr);
												// The validate code comes from the static state in
												// Users rather than from this response string.
												forgetData.putString(
														"passValidateCode",
														Users.getValidateCode());

												fragment.setArguments(forgetData);
												fragment.setValues(mContext,
														mCallback);
												LoginDialogDefault
														.showFragment(
																"verifyFragment",
																fragment);
												cusProcessDialogOP.dismiss();
											} else {
												getActivity().runOnUiThread(
														new Runnable() {

															@Override
															public void run() {
																cusProcessDialogOP
																		.dismiss();
																Toast.makeText(
																		getActivity(),
																		HttpUtil.getHttpErrorMsg(response),
																		Toast.LENGTH_LONG)
																		.show();

															}
														});
											}
										}
									});
						} else {
							Toast toast = Toast.makeText(getActivity(),
									"验证码不能为空", Toast.LENGTH_SHORT);
							toast.setMargin(0, 0.5f);
							toast.show();
						}
					} else {
						Toast toast = Toast.makeText(getActivity(), "帐号不能为空",
								Toast.LENGTH_SHORT);
						toast.setMargin(0, 0.5f);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(getActivity(), "请输入正确的手机号码",
							Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				}
			}
		});

		return view;
	}
	
	/**
	 * Chooses the focus drawable when enable is true and the plain one otherwise. A lookup that
	 * yields no positive id leaves the background unchanged, and any exception is printed and
	 * ignored.
	 */
	private void showButtonEnable(Button btn, boolean enable) {
		try {
			int resid;
			if (enable) {
				resid = MResource.getIdByName(getActivity(), "drawable",
						"login_dialog_btn_focus");
			} else {
				resid = MResource.getIdByName(getActivity(), "drawable",
						"login_dialog_btn");
			}
			if (resid > 0) {
				btn.setBackgroundResource(resid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An inner class, so its callbacks update this fragment's get-code button directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// After the full 60 seconds, the label, background and clickability are restored so
			// another code can be requested.
			showButtonEnable(forgetGetCode, true);
			forgetGetCode.setText("获取验证码");
			forgetGetCode.setClickable(true);
		}// 计时完毕时触发

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabling on every tick keeps the button locked for the whole countdown, even if it
			// was re-enabled in between.
			showButtonEnable(forgetGetCode, false);
			forgetGetCode.setClickable(false);
			// Integer division drops the fraction, for example 42700 ms remaining shows as "42秒".
			forgetGetCode.setText(millisUntilFinished / 1000 + "秒");
		}// 计时过程显示
	}

}
