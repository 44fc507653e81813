/*
 * Signs a user in through the server's user/login action and, on success, caches the returned
 * profile in preferences and moves to IndexActivity. On creation, the saved remember flag decides
 * whether stored credentials are filled in. When both credentials are present and the last login
 * is marked active, the login runs at once. doLogin validates the two fields, then an AsyncTask
 * posts them off the UI thread and handles the reply back on it, with the login button disabled
 * and progress shown in between. Touching the background hides the keyboard, and two back presses
 * within two seconds send the user to the home screen.
 */
package com.talralia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.SystemSettings;
import com.talralia.app.utils.ViewUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

	private final String TAG = LoginActivity.class.getSimpleName();
	private Context context = this;	
	private CheckBox forget_pwd_tv;
	private CheckBox rePwd_ck;
	private Button login_btn;
	private Button register_btn;
	private EditText username_edt;
	private EditText password_edt;
	private String username;
	private String password;
	private long currTime;
	private RelativeLayout login_layout;
	private boolean isLogin = false;
	private boolean isChecked = false;
	private ImageView logoImageView = null;
	/**
	 * These profile values are filled from a successful login reply; each keeps the default set
	 * here when the reply does not carry it.
	 */
	String role_id = ""; //用户id
	String userRoleName = username; //用户昵称
	String userGrade = "1"; //用户等级
	String userSilverCoin = "0"; //用户银币
	String userGoldCoin = "0"; //用户金币
	String userExp = "0"; //用户经验
	String userRoleRight = "0"; //用户权限
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login);
		
		initView();
		initViewEvent();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		//用户名
		username_edt = (EditText) findViewById(R.id.login_username_input_edt);
		//密码
		password_edt = (EditText) findViewById(R.id.login_pwd_input_edt);
		//忘记密码
		forget_pwd_tv = (CheckBox) findViewById(R.id.login_forget_pwd_tv);
		forget_pwd_tv.setVisibility(View.INVISIBLE);
		//登陆按钮
		login_btn = (Button) findViewById(R.id.login_btn);
		//注册按钮
		register_btn = (Button) findViewById(R.id.login_register_btn);
		//记住密码
		rePwd_ck = (CheckBox) findViewById(R.id.remember_pwd_cb);
		// The listener is attached before the saved state is restored below, so setChecked(true)
		// also fires onCheckedChanged; isLogin is read before that call so the listener sees the
		// saved value.
		rePwd_ck.setOnCheckedChangeListener(this);
		
		// The "rememberChecked" key is written only after a successful login, so on a first run it
		// reads as false and nothing is filled in.
		isChecked = SystemSettings.getPref(context, "rememberChecked", false);
		
		login_layout = (RelativeLayout) findViewById(R.id.login_layout);
		login_layout.setOnTouchListener(this);
		
		logoImageView = (ImageView) findViewById(R.id.imageViewId2);  
	    //加载动画  
	    Animation  anim = AnimationUtils.loadAnimation(this, R.anim.alpha_repeat);  
	    anim.setInterpolator(new LinearInterpolator());
	    logoImageView.startAnimation(anim); 
		
		isLogin = SystemSettings.getPref(context, "isLogin", false);
		if(isChecked) {
			username = SystemSettings.getPref(context, "username", "");
			password = SystemSettings.getPref(context, "passwrod", "");
			
			username_edt.setText(username);
			password_edt.setText(password);
			rePwd_ck.setChecked(true);
			// Auto-login needs a stored username, a stored password and the isLogin flag; with an
			// empty stored password the fields are filled but the user must tap login.
			if (username != null && !"".equals(username) && password != null && !"".equals(password) && isLogin) {
				doLogin();
			}
		}
	}
	
	/**
	 * 初始化视图事件
	 */
	private void initViewEvent() {
		login_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		forget_pwd_tv.setOnClickListener(this);
	}
	
	/**
	 * 登录操作
	 */
	private void doLogin() {
		boolean flag = checkUserInfo();
		//用户名和密码都不为空，则执行登陆事务
		if (flag) {
			MyLoginAsyncTask loginAsycTask = new MyLoginAsyncTask();
			loginAsycTask.execute();
		}
	}
	
	/**
	 * 用户信息验证
	 * @return
	 */
	private boolean checkUserInfo() {
		boolean flag = true;
		// Both fields are re-read from the inputs, so the background task sends what is on screen,
		// not the values loaded from preferences.
		username = username_edt.getText().toString();
		password = password_edt.getText().toString();
		// The username is checked first, so when both fields are empty only the username prompt
		// appears.
		if(StringUtils.isEmpty(username)) {
			ViewUtil.showToastForLogin(context, "请输入用户名");
			flag = false;
		}else if(StringUtils.isEmpty(password)) {
			ViewUtil.showToastForLogin(context, "请输入密码");
			flag = false;
		}
		
		return flag;
	}
	
	/**
	 * 登陆事务异步处理类
	 *
	 */
	class MyLoginAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// The button stays disabled until onPostExecute, so a second tap cannot start a
			// parallel login.
			login_btn.setClickable(false);
			showProgress("正在登录中...");
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// JSONObject.quote escapes quotes and backslashes, so a password such as a"b becomes
			// "a\"b" and the request body stays valid JSON.
			String info = "{\"username\":" + JSONObject.quote(username) + ",\"password\":" + JSONObject.quote(password) + "}";
			return HttpUtils.getActionResult(context, "user/login", info);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			login_btn.setClickable(true);
			dismissProgress();
			
			Log.i("x", "用户登录返回信息：" + result);
			// HttpUtils reports failures as plain strings: empty means no response, "503" means a
			// timeout and "555" means a failed data fetch; anything else is parsed as JSON.
			if(result == null || "".equals(result)) {
				//服务器无响应提示
				ViewUtil.showToast(context, R.string.server_no_response);
			}else if("503".equals(result)){
				ViewUtil.showToast(context, R.string.connect_time_out);
			}else if("555".equals(result)){
				ViewUtil.showToast(context, R.string.data_get_fail);
			}else{
				try {
					//具体操作事务
					JSONObject jsonResult = new JSONObject(result);
					String errorCode = jsonResult.getString("error"); // 错误码
					String msgInfo = jsonResult.getString("msg"); // 提示信息
					// An error code of "1" marks success; any other code shows the server's msg
					// text as it is.
					if(!"1".equals(errorCode)) {
						//弹框提示错误信息
						ViewUtil.showToast(context, msgInfo);
					}else{
						//登陆成功
						JSONObject map = jsonResult.getJSONObject("map");
						String response = map.getString("response");
						// Only response codes 0, 28 and 17 go on; any other code leaves the user
						// on this screen with the button enabled and no message.
						if("0".equals(response) || "28".equals(response)|| "17".equals(response)) {
							//权限信息
							userRoleRight = map.getString("userRoleRight");
							// Empty values and the text "null", which is how a JSON null reads
							// through getString, fall back to "0".
							userRoleRight = (userRoleRight == null || "".equals(userRoleRight) || "null".equals(userRoleRight))?"0":userRoleRight;
							//用戶信息
							if("0".equals(response)) {
								//用戶信息
								role_id = map.getString("role_id");
								userRoleName = map.getString("role_name"); //用户昵称
								userGrade = map.getString("role_lev"); //用户等级
								userGrade = (userGrade == null || "".equals(userGrade) || "null".equals(userGrade))?"1":userGrade;
							}
							
							// getString throws when a key is absent, so a reply missing any of
							// these keys reaches the catch block before any preference below is
							// written.
							userSilverCoin = map.getString("userSilverCoin");
							userGoldCoin = map.getString("userGoldCoin");
							userExp = map.getString("userExp");
							userSilverCoin = (userSilverCoin == null || "".equals(userSilverCoin) || "null".equals(userSilverCoin))?"0":userSilverCoin;
							userGoldCoin = (userGoldCoin == null || "".equals(userGoldCoin) || "null".equals(userGoldCoin))?"0":userGoldCoin;
							userExp = (userExp == null || "".equals(userExp) || "null".equals(userExp))?"0":userExp;
							
							//将用户信息存入缓存
							SystemSettings.setPref(context, "userNickname", userRoleName); //用户昵称
							SystemSettings.setPref(context, "userGrade", userGrade); //用户等级
							SystemSettings.setPref(context, "userRoleRight", userRoleRight);//权限	
							SystemSettings.setPref(context, "user_id", role_id); //用户id
							SystemSettings.setPref(context, "userSilverCoin", userSilverCoin); //用户银币
							SystemSettings.setPref(context, "userGoldCoin", userGoldCoin); //用户金币
							SystemSettings.setPref(context, "userExperience", userExp); //用户经验
							
							SystemSettings.setPref(context, "username", ViewUtil.vtostr(username_edt));
							// 只有记住密码时才保存密码（仅记住密码的自动登录会读取它）
							SystemSettings.setPref(context, "passwrod", rePwd_ck.isChecked() ? ViewUtil.vtostr(password_edt) : "");
							// The remember flag and isLogin written here are what initView reads
							// on the next start to decide whether to auto-login.
							SystemSettings.setPref(context, "rememberChecked",rePwd_ck.isChecked());
							SystemSettings.setPref(context, "isLogin", true);
							SystemSettings.setPref(context, "isLoginUpdate", true);
							startActivity(new Intent(context, IndexActivity.class));
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							// Finishing takes the login screen off the back stack, so pressing
							// back in IndexActivity does not return here.
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// This covers malformed JSON as well as any missing key; both end in the
					// internal server error toast.
					ViewUtil.showToast(context, R.string.intern_serv_err);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_forget_pwd_tv:
			Toast.makeText(this, "login_forget_pwd_tv", Toast.LENGTH_SHORT).show();
			break;
		case R.id.login_btn:
			doLogin();
			break;
		case R.id.login_register_btn:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
				startActivity(registerIntent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The parameter isChecked shadows the field, so this reacts to the new box state. While a
		// login is marked active, checking the box shows no toast, which keeps the restore in
		// initView quiet.
		if(buttonView.getId() == R.id.remember_pwd_cb){
			if(isChecked) {
				if(!isLogin) {
					ViewUtil.showToastForLogin(context, "记住用户名和密码");
				}
			}else{
				ViewUtil.showToastForLogin(context, "取消记住用户名和密码");
			}
		}
	}
	

	/**
	 * 触摸隐藏键盘
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			InputMethodManager m = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		}
		// Returning false leaves the touch unconsumed, so other handling still receives it.
		return false;
	}
	
	/**
	 * 监听返回键，两秒内连按两次回到桌面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// currTime starts at 0, so the first press always shows the hint. For example, a press
			// at 10000 ms stores 10000. A second press at 11500 ms is 1500 ms later and goes home,
			// while one at 12500 ms shows the hint again and restarts the window.
			if(System.currentTimeMillis() - currTime < 2000) {
				// The home intent brings the launcher to the front without finishing this
				// activity, then the key goes on to the default handling.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				return super.onKeyDown(keyCode, event);
			}else {
				ViewUtil.showToast(this, "再按一次将退出程序");
				currTime = System.currentTimeMillis();
			}
			// Returning false after the first press keeps the default back handling from running.
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
