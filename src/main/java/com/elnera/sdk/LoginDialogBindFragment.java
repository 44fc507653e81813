/*
 * A fragment that lets a user who has just logged in bind a phone number to their account, or skip
 * that step. It reads the account and token from its arguments when the view is built, and sends
 * both with each request. "Get code" checks the number, asks the server to text a code and starts
 * a 60-second button lockout. "OK" checks both fields, shows a progress dialog and sends the bind
 * request. Both the bind success path and "back" report the login cached in Users to mCallback and
 * then close the hosting login activity.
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

public class LoginDialogBindFragment extends Fragment {
	private ElneraSDKInterface mCallback;
	private Context mContext;

	private EditText bindPhone, bindVerify;
	private Button bindGetCode, bindBack, bindOK;
	private String bindPhoneNum, bindVerifyCode;// 手机号码，验证码
	private String regiestAccount; // 记录请求参数账号
	private AccessTokenKeeper atk;
	private CusProcessDialog cusProcessDialogBind;// 绑定进度圈
	private String loginToken; // 账号Token

	private TimeCount mTimer;

	/**
	 * Call this before the view can be clicked, because the back and OK handlers call mCallback
	 * with no null check.
	 */
	public void setValues(Context mContext, ElneraSDKInterface mCallback) {
		this.mContext = mContext;
		this.mCallback = mCallback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "login_dialog_bind_fragment"),
				null);

		// The fragment must be created with an arguments bundle, or this dereference throws; a
		// missing key gives null, which is passed on to the request builders as is.
		regiestAccount = getArguments().getString("account");
		loginToken = getArguments().getString("token");

		bindPhone = (EditText) view.findViewById(MResource.getIdByName(getActivity(), "id", "bindPhone"));
		bindVerify = (EditText) view.findViewById(MResource.getIdByName(getActivity(), "id", "bindVerify"));
		bindGetCode = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "bindGetCode"));
		bindBack = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "bindBack"));

		bindOK = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "bindOK"));

		atk = new AccessTokenKeeper(getActivity());

		cusProcessDialogBind = new CusProcessDialog(getActivity(), "绑定中...", false);

		// The timer runs for 60000 ms with a tick every 1000 ms, and drives the lockout of the
		// get-code button through TimeCount.
		mTimer = new TimeCount(60000, 1000);// 构造CountDownTimer对象

		bindGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindPhoneNum = bindPhone.getText().toString();

				// An invalid number only shows a toast: no request is sent and the countdown is
				// not started.
				if (!RegisterCheck.isMobileNO(bindPhoneNum)) {
					Toast mToast = Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT);
					mToast.setMargin(0, 0.5f);
					mToast.show();
				} else {
					String getUrl = HttpUtil.elneRa_PhoneBingDingValidate(getActivity(), regiestAccount, bindPhoneNum,
							ElneraSDK.getAdvertInfo(getActivity()), loginToken);
					HttpUtil.elneRa_DoGet(getUrl, new RequestListener() {
						@Override
						public void onComplete(final int networkStatus, final String response) {
							ZqDebug.debug("==验证码状态==", networkStatus + "");
							ZqDebug.debug("==获取验证码==", response);
							// The response can arrive after the fragment has left its activity,
							// and then there is nothing left to show a toast on.
							if (getActivity() == null) {
								return;
							}
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (networkStatus == 200) {
										Toast mToast = Toast.makeText(getActivity(), "验证码已发送至手机", Toast.LENGTH_SHORT);
										mToast.setMargin(0, 0.5f);
										mToast.show();
									} else if (networkStatus == 417) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												atk.cleanAccessToken();
												Toast mToast = Toast.makeText(getActivity(),
														HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆", Toast.LENGTH_SHORT);
												mToast.setMargin(0, 0.5f);
												mToast.show();
											}
										});
									} else {
										// 获取服务端错误信息
										Toast mToast = Toast.makeText(getActivity(),
												HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_SHORT);
										mToast.setMargin(0, 0.5f);
										mToast.show();
									}
								}
							});
						}

						@Override
						public void onIOException(IOException e) {
							// 无网络提示
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
								}
							});
						}

						@Override
						public void onError(ZQException e) {
							// 无网络提示
							if (getActivity() == null) {
								return;
							}
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
								}
							});
						}
					});
					// The countdown starts as soon as the request is handed off, whatever its
					// result, so the button stays locked for the full minute even if sending
					// fails.
					mTimer.start();
				}
			}
		});

		// 取消绑定
		bindBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消绑定，弹出登录成功的回调
				mCallback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(), Users.getLogin_userName(),
						Users.getLogin_tocken());
				LoginDialogDefault.closeLoginDialog();
			}
		});

		bindOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindPhoneNum = bindPhone.getText().toString();
				bindVerifyCode = bindVerify.getText().toString();

				if (!RegisterCheck.isMobileNO(bindPhoneNum)) {
					Toast mToast = Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT);
					mToast.setMargin(0, 0.5f);
					mToast.show();
				} else if (bindVerifyCode == null || bindVerifyCode.equals("")) {
					Toast mToast = Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT);
					mToast.setMargin(0, 0.5f);
					mToast.show();
				} else {
					// 调用绑定接口
					cusProcessDialogBind.show();
					String getUrl = HttpUtil.elneRa_Phonebindingphone(getActivity(), regiestAccount, bindPhoneNum,
							bindVerifyCode, ElneraSDK.getAdvertInfo(getActivity()), loginToken);
					HttpUtil.elneRa_DoGet(getUrl, new RequestListener() {
						@Override
						public void onIOException(IOException e) {
							// 断开网络提示
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									cusProcessDialogBind.dismiss();
									Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
								}
							});
						}

						@Override
						public void onError(ZQException e) {
							// 断开网络提示
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									cusProcessDialogBind.dismiss();
									Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
								}
							});
						}

						@Override
						public void onComplete(int networkStatus, final String response) {
							ZqDebug.debug("bind phone", networkStatus + "," + response);
							if (networkStatus == 200) {// 返回正常数据时
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										cusProcessDialogBind.dismiss();
										// 赋值绑定手机号码
										Users.setPhone(bindPhoneNum);
										mCallback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(),
												Users.getLogin_userName(), Users.getLogin_tocken());
										LoginDialogDefault.closeLoginDialog();
									}
								});
							} else {
								cusProcessDialogBind.dismiss();
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// 获取服务端错误信息
										Toast mToast = Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response),
												Toast.LENGTH_SHORT);
										mToast.setMargin(0, 0.5f);
										mToast.show();
									}
								});
							}
						}
					});
				}
			}
		});
		return view;

	}

	/**
	 * Swaps the button background between the focus drawable (enabled) and the plain drawable
	 * (disabled), looked up by name. The background is set only when the lookup gives a positive
	 * id. Exceptions are printed and swallowed, so a styling failure never stops the countdown.
	 */
	private void showButtonEnable(Button btn, boolean isEnable) {
		try {
			int id;
			if (isEnable) {
				id = MResource.getIdByName(getActivity(), "drawable", "login_dialog_btn_focus");
			} else {
				id = MResource.getIdByName(getActivity(), "drawable", "login_dialog_btn");
			}
			if (id > 0) {
				btn.setBackgroundResource(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕
			showButtonEnable(bindGetCode, true);
			bindGetCode.setText("获取验证码");
			bindGetCode.setClickable(true);
		}

		/**
		 * Integer division gives whole seconds for the label: for example, 42500 ms left shows as
		 * 42, and the button stays unclickable on every tick.
		 */
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			showButtonEnable(bindGetCode, false);
			bindGetCode.setClickable(false); // 设置不能点击
			bindGetCode.setText(millisUntilFinished / 1000 + "秒"); // 设置倒计时时间
		}
	}
}
