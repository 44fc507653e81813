package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.RegisterCheck;

import java.io.IOException;

/**
 * Binds an e-mail address to the signed-in account (from the user centre).
 */
public class BindEmailActivity extends Activity {

	static ElneraSDKInterface listener;
	private CusProcessDialog cusProcessDialog;
	private EditText emailText;

	public static void startMe(Context context, ElneraSDKInterface callBack) {
		listener = callBack;
		context.startActivity(new Intent(context, BindEmailActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(this, "layout", "bind_email_activity"));
		cusProcessDialog = new CusProcessDialog(this, "绑定中...", false);
		((TextView) findViewById(MResource.getIdByName(this, "id", "title_model"))).setText("绑定邮箱");
		((TextView) findViewById(MResource.getIdByName(this, "id", "useraccount"))).setText(Users.getLogin_userName());
		emailText = (EditText) findViewById(MResource.getIdByName(this, "id", "bindemail"));
		findViewById(MResource.getIdByName(this, "id", "back_model")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(MResource.getIdByName(this, "id", "bindEmail_submit")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bind(emailText.getText().toString());
			}
		});
	}

	private void bind(final String email) {
		if ("".equals(Users.getLogin_userName())) {
			Toast.makeText(this, "您还没有登录", Toast.LENGTH_LONG).show();
		} else if (!RegisterCheck.isEmail(email)) {
			Toast.makeText(this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
		} else {
			cusProcessDialog.show();
			String url = HttpUtil.elneRa_phonebindingemail(this, Users.getLogin_userName(), email,
					ElneraSDK.getAdvertInfo(this), Users.getLogin_tocken());
			HttpUtil.elneRa_DoGet(url, new RequestListener() {
				@Override
				public void onComplete(final int networkStatus, final String response) {
					runOnUiThread(new Runnable() {
						public void run() {
							cusProcessDialog.dismiss();
							if (networkStatus == 200) {
								Users.setEmail(email);
								Toast.makeText(BindEmailActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
								finish();
							} else if (networkStatus == 417) {
								new AccessTokenKeeper(BindEmailActivity.this).cleanAccessToken();
								Toast.makeText(BindEmailActivity.this, HttpUtil.getHttpErrorMsg(response) + "，请退出重新登陆", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(BindEmailActivity.this, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
							}
						}
					});
				}

				@Override
				public void onIOException(IOException e) {
				}

				@Override
				public void onError(ZQException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							cusProcessDialog.dismiss();
							Toast.makeText(BindEmailActivity.this, "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
						}
					});
				}
			});
		}
	}
}
