/*
 * Account center screen: it shows the login name, bound phone and bound email, and opens screens
 * to bind, change the password, browse more or log out. startMe stores the listener and caller
 * context in static fields, and onCreate uses that context for layout lookup, so the screen should
 * only be opened through startMe. The name is marked as a visitor when it matches a fixed pattern
 * and no phone is bound; that flag then blocks password changes. The labels are refreshed on
 * create, on every focus change and on resume. A third-party login other than "001" closes the
 * screen on resume.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.util.AccessTokenKeeper;

public class PersonalActivity extends Activity {
	
	private RelativeLayout bindPhoneNum,bindEmail,modifyPassword,more,logOut;
	private ImageView gamecenterback;
	private SharedPreferences userInfo;
	private String url;
	/**
	 * The Activity that called startMe; used for resources, toasts and the back button's finishing
	 * check.
	 */
	private static Context mContext;
	private static String nickName;
	private static String headPicture;
	private static AccessTokenKeeper atk;
	private TextView account,bindPhoneText,bindMailboxText;
	/**
	 * Set whenever the name labels are refreshed and read by the modify-password click.
	 */
	private static boolean isVisitor = false;
	/**
	 * Static so that child screens opened from here receive the same callback.
	 */
	private static ElneraSDKInterface listener;

	public static void startMe(Context mContext,ElneraSDKInterface listenerCallBack)
	{
		listener = listenerCallBack;
		Intent intent = new Intent(mContext,PersonalActivity.class);
		mContext.startActivity(intent);
		PersonalActivity.mContext=mContext;
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(mContext, "layout", "personal_activity"));
		atk = new AccessTokenKeeper(mContext);
		// Nickname and head picture are read from "UserInfo" and only written to the debug log.
		userInfo= getSharedPreferences("UserInfo", Context.MODE_PRIVATE);	
		nickName = userInfo.getString("nickname", "");
		headPicture =userInfo.getString("headpic", "");
		ZqDebug.debug("======nickname", nickName);
		ZqDebug.debug("======headPicture", headPicture);
		
		// findView must run before setOnClick, which attaches listeners to the fields it fills.
		findView();
        setOnClick();
        //账号名
        String user_Name = Users.getLogin_userName();
		// Matches "zqw" followed by exactly nine digits, e.g. "zqw123456789", but not "zqw12345".
		String regex = "^zqw[0-9]{9}$";
		if (user_Name.matches(regex)) {
			// Visitor status needs both the pattern match and an empty phone, so binding a phone
			// clears it on the next refresh.
			if (Users.getPhone()==null||"".equals(Users.getPhone())) {
				isVisitor = true;
				account.setText(Html.fromHtml(user_Name+"<font color='#0000ff'>(游客身份)</font>"));
			}else{
				isVisitor = false;
				account.setText(user_Name);
			}
		}else{
			isVisitor = false;
			account.setText(user_Name);
		}
		//绑定手机号
		if (Users.getPhone()!=null&&!"".equals(Users.getPhone())) {
			bindPhoneText.setText(Users.getPhone());
		}else {
			bindPhoneText.setText("未绑定");
		}
		//绑定邮箱
		if (Users.getEmail()!=null&&!"".equals(Users.getEmail())) {
			bindMailboxText.setText(Users.getEmail());
		}else {
			bindMailboxText.setText("未绑定");
		}
	}
	
	
	public void setOnClick(){
		gamecenterback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller must be an Activity. If it is one of the bind or modify screens it is
				// finished too, after backToGame has been sent.
				Activity ac = (Activity) mContext;
				listener.backToGame();
				if (ac instanceof BindPhoneActivity) {
					ac.finish();
				}
				if (ac instanceof BindEmailActivity) {
					ac.finish();
				}
				if (ac instanceof ModifyPwdActivity) {
					ac.finish();

				}
				finish();
			}
		});
		bindPhoneNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindPhoneActivity.startMe(PersonalActivity.this,listener);
			}
		});
		
		bindEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindEmailActivity.startMe(PersonalActivity.this,listener);
			}
		});
		
		modifyPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visitors get a toast telling them to bind a phone and reset through the login
				// screen's recovery instead of opening the password screen.
				if (isVisitor) {
					Toast.makeText(mContext, "您的帐号是游客，请绑定手机后通过登录界面的找回密码功能重置密码", Toast.LENGTH_LONG).show();
				}else {
					ModifyPwdActivity.startMe(PersonalActivity.this,listener);	
				}
			}
		});
		
		
		
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands over to the game center and closes this screen.
				GameCenterActivity.startMe(mContext, null,6,listener);
				PersonalActivity.this.finish();
			}
		});
		
		logOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// loginOut clears the saved and in-memory login and calls loginOutFinish before
				// this screen closes.
				ElneraSDK.loginOut(PersonalActivity.this, listener);
				PersonalActivity.this.finish();
			}
		});

		
	}

	/**
	 * Ids are resolved by name at runtime through MResource, so this must run after
	 * setContentView.
	 */
	public void findView(){
		gamecenterback=(ImageView) findViewById(MResource.getIdByName(this, "id", "per_gamecenterback"));
		bindPhoneNum=(RelativeLayout)findViewById(MResource.getIdByName(this, "id", "bindPhoneNum"));
		bindEmail=(RelativeLayout)findViewById(MResource.getIdByName(this, "id", "bindEmail"));
		modifyPassword=(RelativeLayout)findViewById(MResource.getIdByName(this, "id", "modifyPassword"));
	    more=(RelativeLayout)findViewById(MResource.getIdByName(this, "id", "more"));
	    logOut=(RelativeLayout)findViewById(MResource.getIdByName(this, "id", "logOut"));
		account=(TextView)findViewById(MResource.getIdByName(this, "id", "account"));
		bindPhoneText=(TextView)findViewById(MResource.getIdByName(this, "id", "bindphonetext"));
		bindMailboxText=(TextView)findViewById(MResource.getIdByName(this, "id", "bindmailboxtext"));
		
	}


	/**
	 * Repeats the onCreate label logic on each focus change, so returning from the bind screens
	 * shows the new phone, email and visitor state.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		//账号名
        String user_Name = Users.getLogin_userName();
		String regex = "^zqw[0-9]{9}$";
		if (user_Name.matches(regex)) {
			if (Users.getPhone()==null || "".equals(Users.getPhone())) {
				isVisitor = true;
				account.setText(Html.fromHtml(user_Name + "<font color='#0000ff'>(游客身份)</font>"));
			} else {
				isVisitor = false;
				account.setText(user_Name);
			}

		} else {
			isVisitor = false;
			account.setText(user_Name);
		}
		//绑定手机
		if (Users.getPhone()!=null&&!"".equals(Users.getPhone())) {
			bindPhoneText.setText(Users.getPhone());
		}else {
			bindPhoneText.setText("未绑定");
		}
		//绑定邮箱
		if (Users.getEmail()!=null&&!"".equals(Users.getEmail())) {
			bindMailboxText.setText(Users.getEmail());
		}else {
			bindMailboxText.setText("未绑定");
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The toast is posted 300 ms later through mContext, since finish() runs right away on
		// this activity.
		if(LoginDialogDefault.thirdType!=null&&LoginDialogDefault.thirdType!="001"){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, "对不起，第三方登录暂不支持此功能!", Toast.LENGTH_LONG).show();
				}
			}, 300);
			finish();
		}else {
			//账号名
	        account.setText(Users.getLogin_userName());
			//绑定手机号
	        if (Users.getPhone()!=null&&!"".equals(Users.getPhone())) {
				bindPhoneText.setText(Users.getPhone());
			}else {
				bindPhoneText.setText("未绑定");
			}
			//绑定邮箱
			if (Users.getEmail()!=null&&!"".equals(Users.getEmail())) {
				bindMailboxText.setText(Users.getEmail());
			}else {
				bindMailboxText.setText("未绑定");
			}
		}
	}
}
