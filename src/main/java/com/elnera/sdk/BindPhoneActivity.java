/*
 * Runs the screen where a logged-in user binds a phone number. The user first requests an SMS
 * code, which starts a 60-second lock on the code button, then submits the number with the code.
 * startMe stores the caller's context and callback in static fields, which onCreate, findView and
 * every click handler later read. A successful bind moves the visitor name and password from
 * visitorLogin into the regular login records, then clears visitorLogin and closes the screen. The
 * icon row closes this screen and opens other SDK screens, passing the same callback along.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public class BindPhoneActivity extends Activity {

	/**
	 * Set by startMe and shared by all instances; click and network callbacks cast it to Activity,
	 * so it must be an Activity context.
	 */
	static Context mContext;
	private Button phone_yzm_button;
	private ImageView goback, webrefresh, gamecenterback, gamenews, gamequestion, gamegift;
	Timer timer;
	private static AccessTokenKeeper atk;
	private TextView phoneNum, phone_yzm_text;
	private Button bindPhone_Submit;
	String[] needUrl;
	int requestCode;
	/**
	 * Created in onCreate and started on each code request; its ticks drive the code button's
	 * label, look and clickability.
	 */
	private TimeCount time;
	private TextView userAccount;
	/**
	 * Callback from startMe; told when the user goes back to the game and handed on to the screens
	 * opened from here.
	 */
	static ElneraSDKInterface listener;
	/**
	 * sp maps an account name to its stored password; splastLoginInfo keeps the last login's name,
	 * password and a "mark" flag.
	 */
	private static SharedPreferences sp, splastLoginInfo;
	private static SharedPreferences spAutoLogin;
	/**
	 * Holds the visitor name and password that a successful bind copies into the other records
	 * before clearing it.
	 */
	private static SharedPreferences visitorLogin;
	static int ft;
	static String payUrl;
	Handler mUiThreadHandler;

	CusProcessDialog cusProcessDialog_getYzm,cusProcessDialog_confrim;

	/**
	 * Both statics must be set through this method, because onCreate builds AccessTokenKeeper and
	 * looks up views with mContext.
	 */
	public static void startMe(Context context, ElneraSDKInterface callBack) {
		listener = callBack;

		final Intent intent = new Intent(context, BindPhoneActivity.class);
		context.startActivity(intent);
		mContext = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(this, "layout", "bind_phone_activity"));
		//TimeCount建立
		time = new TimeCount(60000, 1000);
		//建立AccessTokenKeeper
		atk = new AccessTokenKeeper(mContext);
		cusProcessDialog_getYzm = new CusProcessDialog(this,"获取中...",false);
		cusProcessDialog_confrim= new CusProcessDialog(this,"绑定中...",false);
		//建立sp，splastLoginInfo，spAutoLogin，visitorLogin
		sp=getSharedPreferences("passwordFile", Context.MODE_PRIVATE); 
		splastLoginInfo=getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
		spAutoLogin=getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
		visitorLogin = getSharedPreferences("visitorLogin", Context.MODE_PRIVATE); 
		// Must run before setText and setOnClick, which both use the view fields it fills.
		findView();
		userAccount.setText(Users.getLogin_userName());
		setOnClick();

	}

	public void setOnClick() {
		// 返回游戏
		gamecenterback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断是从游戏首页来的，还是个人中心
				Activity ac = (Activity) mContext;
				if (ac instanceof PersonalActivity) {
					ac.finish();
				}

				listener.backToGame();
				finish();
			}
		});
		gamenews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the game center from the launching context with index 0 and closes this
				// screen; the gift icon below differs only in passing 2.
				GameCenterActivity.startMe(mContext, null, 0, listener);
				finish();
			}
		});
		gamegift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameCenterActivity.startMe(mContext, null, 2, listener);
				finish();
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
		gamequestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnlineServiceActivity.startMe(mContext, 1, listener);
				finish();
			}
		});
		//短信获取验证码
		phone_yzm_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Users.getLogin_userName() != null && !"".equals(Users.getLogin_userName())) {
					phone_yzm_text.getText().toString();
					String phoneNumber = phoneNum.getText().toString();

					// 检查是否合法的手机号
					if (phoneNumber != null && !"".equals(phoneNumber)) {
						if (!RegisterCheck.isMobileNO(phoneNumber)) {
							Toast.makeText(BindPhoneActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
						} else {
							cusProcessDialog_getYzm.show();
							// The countdown starts before any response, so the button stays locked
							// for the full 60 s even if the request fails.
							time.start();
							String strResult = HttpUtil.elneRa_PhoneBingDingValidate(BindPhoneActivity.this,
									Users.getLogin_userName(), phoneNum.getText().toString(),
									ElneraSDK.getAdvertInfo(BindPhoneActivity.this), Users.getLogin_tocken());
							// onComplete posts its UI work with runOnUiThread; the IO and error
							// callbacks only close the dialog and log.
							HttpUtil.elneRa_DoGet(strResult, new RequestListener() {
								@Override
								public void onIOException(IOException e) {
									cusProcessDialog_getYzm.dismiss();
									ZqDebug.debug("onIOException", "onIOException");
								}

								@Override
								public void onError(ZQException e) {
									cusProcessDialog_getYzm.dismiss();
									ZqDebug.debug("onError", "onError");
								}

								@Override
								public void onComplete(int networkStatus, final String response) {
									ZqDebug.debug("onComplete", "onComplete");
									Activity ac = (Activity) mContext;
									// Only 200 counts as sent; 417 also clears the stored access
									// token, and any other status just shows the message parsed
									// from the response body.
									if (networkStatus == 200) {

										ac.runOnUiThread(new Runnable() {
											public void run() {
												cusProcessDialog_getYzm.dismiss();
												Toast.makeText(mContext, "发送成功", Toast.LENGTH_LONG).show();
											}
										});
									} else if (networkStatus == 417) {

										runOnUiThread(new Runnable() {
											public void run() {
												cusProcessDialog_getYzm.dismiss();
												// access_token过期 清除 access_token
												AccessTokenKeeper atk = new AccessTokenKeeper(mContext);
												atk.cleanAccessToken();
												Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
											}
										});
									} else {
										runOnUiThread(new Runnable() {
											public void run() {
												cusProcessDialog_getYzm.dismiss();
												Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
											}
										});
									}
								}
							});
						}
					} else {
						Toast.makeText(BindPhoneActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(BindPhoneActivity.this, "您还没有登录", Toast.LENGTH_LONG).show();
				}
			}

		});
		//绑定
		bindPhone_Submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same login and number checks as the code request, plus a non-empty code, before
				// the bind request is sent.
				if (Users.getLogin_userName() != null && !"".equals(Users.getLogin_userName())) {
					String phoneNumber = phoneNum.getText().toString();
					if (phoneNumber != null && !"".equals(phoneNumber)) {
						if (!RegisterCheck.isMobileNO(phoneNumber)) {
							Toast.makeText(BindPhoneActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
						} else {
							String yzmCode = phone_yzm_text.getText().toString();
							if (yzmCode != null && !"".equals(yzmCode)) {
								if(yzmCode.length()<1){
									Toast.makeText(BindPhoneActivity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
								} else {
									// Stays visible until one of the three callbacks dismisses it.
									cusProcessDialog_confrim.show();
									String strResult = HttpUtil.elneRa_Phonebindingphone(BindPhoneActivity.this,
											Users.getLogin_userName(), phoneNumber, yzmCode,
											ElneraSDK.getAdvertInfo(BindPhoneActivity.this), Users.getLogin_tocken());
									HttpUtil.elneRa_DoGet(strResult, new RequestListener() {

										@Override
										public void onIOException(IOException e) {
											cusProcessDialog_confrim.dismiss();
											ZqDebug.debug("onIOException", "onIOException");
										}

										@Override
										public void onError(ZQException e) {
											cusProcessDialog_confrim.dismiss();
											ZqDebug.debug("onError", "onError");
										}

										@Override
										public void onComplete(final int networkStatus, final String response) {
											Activity ac = (Activity) mContext;
											if (networkStatus == 200) {

												ac.runOnUiThread(new Runnable() {
													public void run() {
														cusProcessDialog_confrim.dismiss();
														//修改本地记录
														String name = visitorLogin.getString("name", "");
														String password = visitorLogin.getString("password", "");
														/* 判断手机里是否存在上个登录帐号 存在则将其存入记录里 */
														boolean SDCard=splastLoginInfo.getBoolean("mark",true);
														if (SDCard&&!"".equals(name) && !"".equals(password)) {
															// The password is kept 3DES-encrypted in the
															// preferences and is decrypted only for the SD-card
															// copy.
															SDCardUtil.writeFile(name,ZQSDK_3DesKey.DES3_Decrypt(password));
														}
														
														// 纪录这次登录，下次作为上次登录记录
														SharedPreferences.Editor lastEditor = splastLoginInfo.edit();
														// Clearing first leaves only the three entries
														// written next in the last-login record.
														lastEditor.clear();
														lastEditor.putString("name", name);
														lastEditor.putString("password", password);
														lastEditor.putBoolean("mark", false);
														lastEditor.commit();
														// Keyed by account name, with the password still in
														// its encrypted form.
														sp.edit().putString(name, password).commit();
														
														SharedPreferences spLoginInfo = mContext.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
														// The pattern puts a literal "%20" between date and
														// time; substring(0, 21) keeps the 10-character
														// date, the 3-character "%20" and the 8-character
														// time, dropping the weekday. Decoding then turns
														// "%20" into a space, leaving 19 characters.
														SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss E");
														String time = dateFormat.format(new Date()).substring(0, 21);
														try {
															time = URLDecoder.decode(time,"UTF-8");
														        ZqDebug.debug("==time=Decode==", time); 
														        } catch (Exception e) { 
														            // If decoding fails, "error" is stored as the
														            // last-login time for this name.
														            time="error";
														            e.printStackTrace(); 
														        }
														
														SharedPreferences.Editor loginEditor = spLoginInfo.edit();
														loginEditor.putString(name, time);//记录最后一次登录
														loginEditor.commit();
														
														// Cleared only after all its values have been copied
														// into the other records.
														visitorLogin.edit().clear().commit();
														Toast.makeText(mContext, "绑定成功", Toast.LENGTH_LONG).show();
														Users.setPhone(phoneNum.getText().toString());
														finish();

													}
												});
											} else {
												// Every non-200 status, 417 included, only closes
												// the dialog and shows the server message; the
												// stored token is not cleared on this path.
												runOnUiThread(new Runnable() {
													public void run() {
														cusProcessDialog_confrim.dismiss();
														Toast.makeText(mContext, HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
													}
												});
											}
										}
									});
								}
							} else {
								Toast.makeText(BindPhoneActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(BindPhoneActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(BindPhoneActivity.this, "您还没有登录", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * Ids are resolved by name through MResource, so the layout must contain each of these ids as
	 * a view of the cast type.
	 */
	public void findView() {
		gamecenterback = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "phone_gamecenterback"));
		gamenews = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "phone_gamecenter"));
		gamegift = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "phone_bbs"));
		goback = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "phone_goback"));
		webrefresh = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "phone_webrefresh"));
		gamequestion = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "phone_online"));
		userAccount = (TextView) findViewById(MResource.getIdByName(mContext, "id", "useraccount"));
		phoneNum = (TextView) findViewById(MResource.getIdByName(mContext, "id", "bindnum"));
		phone_yzm_text = (TextView) this.findViewById(MResource.getIdByName(mContext, "id", "phone_yzm_text"));
		phone_yzm_button = (Button) findViewById(MResource.getIdByName(mContext, "id", "phone_yzm_button"));
		bindPhone_Submit = (Button) findViewById(MResource.getIdByName(mContext, "id", "bindPhone_submit"));
	}
	
	
	/**
	 * 验证码倒数计时
	 */
	class TimeCount extends CountDownTimer {

		/**
		 * Inner class so that its callbacks can change phone_yzm_button directly; both arguments
		 * are in milliseconds.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {//计时完毕时触发
			// When the 60 s run out, the button is clickable again and gets the enabled background
			// button1.png.
			phone_yzm_button.setText("重新获取验证码");
			showButtonEnable(true);
			phone_yzm_button.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			// Each tick relocks the button and shows whole seconds left by integer division, for
			// example 45800 ms gives "45秒".
			showButtonEnable(false);
			phone_yzm_button.setClickable(false);
			phone_yzm_button.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	/**
	 * Loads the button background from assets, button1.png when enabled and button.png when
	 * disabled; any exception is only printed, so the button keeps its old background.
	 */
	private void showButtonEnable(boolean enable)
	{
		Bitmap bitmap;
		try
		{
			AssetManager assetManager = getResources().getAssets();
			String icon;
			if (enable)
			{
				icon = "button1.png";
			} else
			{
				icon = "button.png";
			}
			InputStream inputStream = assetManager.open(icon);
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			// Built before the null check, but applied only when decoding returned a bitmap.
			Drawable drawable = new BitmapDrawable(bitmap);
			
			if (bitmap != null)
			{
				phone_yzm_button.setBackgroundDrawable(drawable);
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
}
