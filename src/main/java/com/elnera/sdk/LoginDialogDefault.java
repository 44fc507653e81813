/*
 * Hosts the SDK login dialog as an activity, and offers static entry points that open it, start it
 * and close it. doLogin records the calling activity and callback, loads the saved name, decrypted
 * password and auto-login flag, and then takes one of three paths. If the platform is not yet
 * initialised, it first calls the init endpoint. If auto-login is off, ignored or has no saved
 * name, it opens this activity. Otherwise it starts a background auto-login. onCreate stores this
 * instance's context and FragmentManager in static fields, so showFragment and closeLoginDialog
 * depend on an instance having been created. The back key is swallowed while the dialog is shown.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.MyParcelable;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoginDialogDefault extends FragmentActivity {
	private static FragmentManager fm; // Fragment管理器

	private static Context context; // 上下文

	private static String mUserName, mPassword, threeDesmPassword; // 登录帐号，密码，3DES加密的密码

	/**
	 * Set by doLogin, then used by loginInitNetwork to post work and start this activity, so
	 * doLogin has to run first.
	 */
	public static Activity fromWhere;// 记录从哪个Activity打开的对话框

	public static ElneraSDKInterface mCallback;

	private static boolean autoLoginState = true;// 默认为自动登录

	private static SharedPreferences sp;
	private static SharedPreferences spAutoLogin;
	private static SharedPreferences spInitPlantform;
	private static SharedPreferences splastLoginInfo;

	private static AccessTokenKeeper atk;

	static CusProcessDialog cusProcessDialogLogin; // 登入进度圈

	static CusProcessDialog cusProcessDialogNetwork;// 网络初始化进度圈

	static Handler mUiThreadHandler;// 从子线程切换到主线程

	public static String thirdType = null;

	private FragmentTransaction ft;

	// 保存自定义类到Bundle
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The callback is wrapped in a MyParcelable list under the key "game", so onCreate can
		// recover it after the activity is recreated.
		MyParcelable mParcelable = new MyParcelable();
		ArrayList<Object> objList = new ArrayList<Object>();
		objList.add(mCallback);
		mParcelable.setList(objList);

		outState.putParcelable("game", mParcelable);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An sStatus of 1 locks portrait and 2 locks landscape; any other value leaves the
		// orientation as it is.
		if (ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (ElneraSDK.sStatus == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// 恢复自定义类
		if (savedInstanceState != null) {
			if (savedInstanceState.getSerializable("game") != null) {
				MyParcelable mParcelable = savedInstanceState.getParcelable("game");
				ArrayList<Object> objList = mParcelable.getList();
				// If the restored list holds more than one callback, the last one found wins.
				for (int i = 0; i < objList.size(); i++) {
					Object obj = objList.get(i);
					if (obj instanceof ElneraSDKInterface) {
						mCallback = (ElneraSDKInterface) obj;
					}
				}
			}
		}

		LayoutInflater mInflater = LayoutInflater.from(this);
		int layoutId = MResource.getIdByName(this, "layout", "login_dialog_default");
		View main = mInflater.inflate(layoutId, null);

		setContentView(main);

		// These statics are what showFragment and closeLoginDialog act on, so they point at the
		// most recently created instance.
		context = this;// 获取上下文
		fm = getSupportFragmentManager();

		// 默认为登录首页面
		LoginDialogDefaultFrament defaultFragment = new LoginDialogDefaultFrament();
		defaultFragment.setValues(fromWhere, mCallback);
		ft = fm.beginTransaction();
		ft.add(MResource.getIdByName(this, "id", "fragment_root"), defaultFragment, "defaultFragment");
		ft.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down of BACK is consumed; every other key goes through the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return true; // 禁用返回键
		}
		return super.onKeyDown(keyCode, event);
	}

	// 禁用屏幕点击
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * 管理Fragment
	 * 
	 * @param showTag
	 * @param newInstance
	 */
	public static void showFragment(String showTag, Fragment newInstance) {
		// Hides every added fragment, then either adds newInstance under showTag or shows the
		// fragment that already has that tag. In the second case, newInstance's arguments are
		// merged into the existing bundle, so new "account" and "token" values overwrite the old
		// ones. If the existing fragment is already visible, the method returns before committing,
		// so the hide steps are dropped.
		FragmentTransaction ft = fm.beginTransaction();

		List<Fragment> fragments = fm.getFragments(); // 管理器中的所有fragment
		Fragment showFragment = fm.findFragmentByTag(showTag);

		for (int i = 0; i < fragments.size(); i++) {

			Fragment hideFragment = fragments.get(i);
			if (hideFragment != null && hideFragment.isAdded()) {
				ft.hide(hideFragment); // 隐藏找到的fragment
			}
		}

		// 管理器中没有此fragment，则添加fragment
		if (showFragment == null) {
			ft.add(MResource.getIdByName(context, "id", "fragment_root"), newInstance, showTag);
		} else { // 管理器中已存在此fragment，则显示fragment，并交给它新实例的参数
			if (newInstance.getArguments() != null) {
				showFragment.getArguments().putAll(newInstance.getArguments());
			}
			if (showFragment.isVisible()) {
				return;
			}
			ft.show(showFragment);
		}

		ft.commit();
	}

	/**
	 * 在需要唤醒登录对话框的位置，调用此方法，以显示登录对话框窗口
	 * 
	 * @param context
	 */
	public static void doLogin(Context context, Boolean ifIgnoreAutoLogin, ElneraSDKInterface callback) {
		// The context has to be an Activity, or this cast throws.
		LoginDialogDefault.fromWhere = (Activity) context;
		mCallback = callback;

		atk = new AccessTokenKeeper(context);

		cusProcessDialogLogin = new CusProcessDialog(context, "登录中...", false);

		cusProcessDialogNetwork = new CusProcessDialog(context, "登陆初始化...", false);

		sp = context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		spAutoLogin = context.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);

		// With no saved preference, auto-login is on and the name is empty, so a first run always
		// opens the dialog.
		autoLoginState = spAutoLogin.getBoolean("state", true);// 默认为自动登录
		mUserName = spAutoLogin.getString("name", "");
		threeDesmPassword = spAutoLogin.getString("password", "");
		mPassword = ZQSDK_3DesKey.DES3_Decrypt(threeDesmPassword); // 解密生成的密码

		if (!atk.getInitState()) {
			LoginDialogDefault.loginInitNetwork(context);
		} else {
			// For example, state true, ifIgnoreAutoLogin false and name "abc" lead to the
			// auto-login branch. ifIgnoreAutoLogin is unboxed here, so it must not be null.
			if (!autoLoginState || ifIgnoreAutoLogin || (mUserName == null || mUserName.equals(""))) {
				// 打开登录页面
				Intent intent = new Intent(fromWhere, com.elnera.sdk.LoginDialogDefault.class);
				fromWhere.startActivity(intent);
			} else {
				cusProcessDialogLogin.show();

				// 网络请求登录
				DoNetRequest.autoLogin(context, fromWhere, mUserName, mPassword, cusProcessDialogLogin, mCallback);
			}
		}
	}

	/**
	 * 网络初始化数据
	 */
	public static void loginInitNetwork(final Context mContext) {
		// Shown through fromWhere's UI thread, so the network dialog created in doLogin can be
		// displayed even if this is called from another thread.
		fromWhere.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cusProcessDialogNetwork.show();
			}
		});

		spInitPlantform = mContext.getSharedPreferences("initPlantform", Context.MODE_PRIVATE);
		// Saves the current advert and game id values from ElneraSDK under "initPlantform", with
		// one commit each.
		spInitPlantform.edit().putString("advert", ElneraSDK.uAdvert).commit();
		spInitPlantform.edit().putString("gameId", ElneraSDK.iGameId).commit();

		String getUrl = HttpUtil.elneRa_InitNetwork("1.0", "0", ElneraSDK.getAdvertInfo(mContext),
				ElneraSDK.getGameId(mContext), ElneraSDK.getAppKey(), "0");

		HttpUtil.elneRa_DoGet(getUrl, new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				// IO failures take the onError path, so both show the same network toast.
				onError(new ZQException(e));
			}

			@Override
			public void onError(ZQException e) {
				// 断开网络提示
				LoginDialogDefault.getUiThreadHandler().post(new Runnable() {
					@Override
					public void run() {
						cusProcessDialogNetwork.dismiss();
						Toast mToast = Toast.makeText(mContext, "网络异常，请检查网络后重试", Toast.LENGTH_LONG);
						mToast.setMargin(0, 0.5f);
						mToast.show();
					}
				});
			}

			@Override
			public void onComplete(int statusCode, final String response) {
				ZqDebug.debug("==网络初始化回调==", response);
				if (statusCode == 200) {// 返回正常数据时
					LoginDialogDefault.fromWhere.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 处理初始化数据
							HttpUtil.elneRa_AnalyticalInitData(response, mContext);

							cusProcessDialogNetwork.dismiss();
							// 打开登录页面
							Intent intent = new Intent(fromWhere, com.elnera.sdk.LoginDialogDefault.class);
							fromWhere.startActivity(intent);

							ElneraSDK.adverManager(mContext, "Activation");
						}
					});
				} else {
					LoginDialogDefault.fromWhere.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cusProcessDialogNetwork.dismiss();
							Toast mToast = Toast.makeText(mContext, "登陆初始化失败", Toast.LENGTH_LONG);
							mToast.setMargin(0, 0.5f);
							mToast.show();
						}
					});
				}
			}
		});
	}

	/*
	 * 获取主线程的handler
	 */
	synchronized public static Handler getUiThreadHandler() {
		// Created lazily on the main looper; the synchronized modifier makes concurrent first
		// calls share one handler.
		if (mUiThreadHandler == null) {
			mUiThreadHandler = new Handler(Looper.getMainLooper());
		}
		return mUiThreadHandler;
	}

	// 关闭登录页面
	public static void closeLoginDialog() {
		// context stays null until the first onCreate, and before that this does nothing.
		if (context != null) {
			Activity ac = (Activity) context;
			ac.finish();
		}
	}
}
