/*
 * Handles the last step of a password reset. The user types a new password twice. Once it passes
 * RegisterCheck and both entries match, it is sent to the server through HttpUtil together with
 * the account and passValidateCode taken from the fragment arguments. On failure, the progress
 * dialog closes and a toast appears. On a 200 status, the new password is written to the
 * passwordFile, lastLoginInfo and autoLoginInfo preferences, and the view swaps back to the
 * default login fragment. setValues must be called before the fragment is shown, because the
 * context and callback it stores are handed to both default fragments created here.
 */
package com.elnera.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;

public class LoginDialogVerifyFragment extends Fragment {

	private EditText verifyPwd;
	private EditText verifyRePwd;
	private Button verifyBack;
	private Button verifyOK;
	private CusProcessDialog cusProcessDialogOP;

	private SharedPreferences sp, splastLoginInfo;
	private SharedPreferences autoLoginInfo;
	private String account;
	private Context mContext;
	private ElneraSDKInterface mCallback;
	private String password;
	private String rePassword;
	private String passValidateCode;
	/**
	 * Keeps the context and callback only to pass them on to the default login fragment, whether
	 * the user goes back or the reset succeeds.
	 */
	public void setValues(Context context,ElneraSDKInterface listener){
		mContext=context;
		mCallback=listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layouts and view ids are resolved by name at run time through MResource, so the resource
		// names here must match the ones packaged with the host app.
		View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "login_dialog_verify_fragment"), null);
		cusProcessDialogOP = new CusProcessDialog(getActivity(), "操作中...", false);
		
		sp = getActivity().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		splastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
		// The mark flag is read once, when the view is built, and defaults to true when
		// lastLoginInfo has no entry. The success path uses this snapshot to decide whether
		// SDCardUtil.writeFile gets the account and password, even though that same path then
		// stores mark as false.
		final boolean lastLoginMark = splastLoginInfo.getBoolean("mark", true);

		verifyPwd = (EditText) view.findViewById(MResource.getIdByName(getActivity(), "id", "verifyPwd"));
		verifyRePwd = (EditText) view.findViewById(MResource.getIdByName(getActivity(), "id", "verifyRePwd"));
		verifyBack = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "verifyBack"));
		verifyOK = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "verifyOK"));
		
		verifyBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginDialogDefaultFrament fragment = new LoginDialogDefaultFrament();
				fragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("defaultFragment",fragment);
				
			}
		});
		
		verifyOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				password = verifyPwd.getText().toString();
				rePassword = verifyRePwd.getText().toString();

				// The format check runs before the match check, so two different invalid passwords
				// report only the format rule.
				if (!RegisterCheck.isPwdUseful(password)) {
					Toast toast = Toast.makeText(getActivity(), "密码由6-32位字母,数字,下划线组成，字母区分大小写", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f); 
					toast.show();
				} else {
					if (!password.equals(rePassword)) {
						Toast toast = Toast.makeText(getActivity(), "两次密码输入不一致", Toast.LENGTH_SHORT);
						toast.setMargin(0, 0.5f); 
						toast.show();
					} else {
						// Every listener path below dismisses this dialog, whether it ends in an
						// exception, an error status or success.
						cusProcessDialogOP.show();
						// The latest request's account and code: the page is shown again for each request.
						Bundle bundle = getArguments();
						account = bundle.getString("account");
						passValidateCode = bundle.getString("passValidateCode");
						String url = HttpUtil.elneRa_PhoneNewPassword(getActivity(), account, password, passValidateCode,ElneraSDK.getAdvertInfo(getActivity()));
						HttpUtil.elneRa_DoGet(url, new RequestListener() {

							@Override
							public void onIOException(IOException e) {
								// The failure callbacks wrap their dialog and toast work in
								// runOnUiThread so the views are touched on the main thread.
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										cusProcessDialogOP.dismiss();
										Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
									}
								});
							}

							@Override
							public void onError(ZQException e) {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										cusProcessDialogOP.dismiss();
										
										Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
									}
								});
							}

							@Override
							public void onComplete(int networkStatus, final String response) {
								ZqDebug.debug("verify", networkStatus + "," + response);
								// Any status other than 200 stops here with the message
								// HttpUtil.getHttpErrorMsg pulls from the response, and no
								// preference is written.
								if (networkStatus != 200) {
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											cusProcessDialogOP.dismiss();
											Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
										}
									});
									return;
								}
								if (lastLoginMark) {
									SDCardUtil.writeFile(account, password);
								}

								// 把下一次的自动设置为登录的用户信息
								final SharedPreferences splastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);

								SharedPreferences.Editor lastEditor = splastLoginInfo.edit();

								// clear() drops every earlier key in lastLoginInfo, so afterwards
								// it holds only this account's name, password value and a false
								// mark.
								lastEditor.clear();
								lastEditor.putString("name", account);
								lastEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(password));
								lastEditor.putBoolean("mark", false);
								lastEditor.commit();

								// passwordFile is keyed by account name, so a repeated reset for
								// the same account replaces its entry and leaves other accounts
								// untouched.
								sp.edit().putString(account, ZQSDK_3DesKey.DES3_encrypt(password)).commit();
								autoLoginInfo = getActivity().getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
								SharedPreferences.Editor autoLoginEditor = autoLoginInfo.edit();
								// Auto-login is switched on for this account, with the token
								// currently held by Users.
								autoLoginEditor.putBoolean("state", true);
								autoLoginEditor.putString("name", account);
								autoLoginEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(password));
								autoLoginEditor.putString("token", Users.getLogin_tocken());
								autoLoginEditor.commit();
								LoginDialogDefaultFrament fragment = new LoginDialogDefaultFrament();
								fragment.setValues(mContext, mCallback);
								LoginDialogDefault.showFragment("defaultFragment",fragment);
								cusProcessDialogOP.dismiss();
							}
						});

					}
				}
				
			}
		});
		return view;
	}
}
