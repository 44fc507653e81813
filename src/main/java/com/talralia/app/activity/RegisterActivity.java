/*
 * Runs new-account sign-up: it loads the user agreement from a raw HTML resource, checks the form
 * on submit, and posts the username and password as JSON to "user/regist" on a background thread.
 * The username, password and confimPwd fields are shared state. checkUserInfo and onPause write
 * them, the task's background step reads them, and onRestart copies them back into the inputs so
 * typed text survives leaving the screen. On success the account is saved to preferences, the
 * login flag is set, and the app moves to IndexActivity.
 */
package com.talralia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talralia.app.utils.BitmapUtil;
import com.talralia.app.utils.FileUtils;
import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.RegisterUtil;
import com.talralia.app.utils.SystemSettings;
import com.talralia.app.utils.ViewUtil;
import com.talralia.app.view.SildingFinishLayout;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	private final String TAG = RegisterActivity.class.getSimpleName();
	// Instance variables
	private Context context = this;
	// model变量
	private TextView title_model, registered_user_agreement_tv;
	private String registeredUserAgreement = "";
	private Button action_model, back_model;
	private RelativeLayout regist_layout;
	// registe submit button
	private Button regist_submit_btn;
	private EditText regist_username;
	private EditText regist_pwd;
	private EditText regist_confim_pwd;
	/**
	 * Written by checkUserInfo and onPause, and read by the registration task and onRestart.
	 */
	private String username, password, confimPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.regist_layout);

		Bitmap bmp = BitmapUtil.ReadBitmapById(this, R.drawable.news_index_bg,
				window_width, window_height);
		mSildingFinishLayout.setBackgroundDrawable(new BitmapDrawable(bmp));

		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						RegisterActivity.this.finish();
					}
				});
		initView();
		// Unlike the pay and settings screens, which pass their layout here, this screen passes
		// the agreement text view.
		mSildingFinishLayout
		.setTouchView(registered_user_agreement_tv);
	}

	private void initView() {
		title_model = (TextView) findViewById(R.id.title_model);
		title_model.setText("新用户注册");
		action_model = (Button) findViewById(R.id.action_model);
		action_model.setVisibility(View.GONE);
		back_model = (Button) findViewById(R.id.back_model);
		back_model.setOnClickListener(this);

		registered_user_agreement_tv = (TextView) findViewById(R.id.registered_user_agreement_tv);
		// The agreement text is HTML and is rendered with Html.fromHtml on the next line.
		registeredUserAgreement = FileUtils.loadLocalRawFile(context, R.raw.registered_user_agreement);
		registered_user_agreement_tv.setText(Html.fromHtml(registeredUserAgreement));
			
		// registed input view
		regist_layout = (RelativeLayout) findViewById(R.id.regist_layout);
		// Any touch on the form background hides the soft keyboard (see onTouch).
		regist_layout.setOnTouchListener(this);
		regist_username = (EditText) findViewById(R.id.regist_username);
		regist_pwd = (EditText) findViewById(R.id.regist_pwd);
		regist_confim_pwd = (EditText) findViewById(R.id.regist_confim_pwd);

		// 注册提交表单 按钮
		regist_submit_btn = (Button) findViewById(R.id.regist_submit_btn);
		regist_submit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_submit_btn:
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard before submitting so the progress dialog and toasts are not
			// covered.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			doRegistAccount();
			break;

		case R.id.back_model:
			this.onBackPressed();
			break;
		default:
			break;
		}

	}

	/**
	 * 处理注册账号
	 */
	private void doRegistAccount() {
		// Nothing is sent unless every local check passes; a failed check has already shown its
		// own toast.
		if (checkUserInfo()) {
			MyRegistAsyncTask registTask = new MyRegistAsyncTask();
			registTask.execute();
		}
	}

	/**
	 * 效验注册表单
	 */
	private boolean checkUserInfo() {
		// Checks run in order, and only the first failure is reported. "ab" fails the length check
		// before the pattern check, while "user-1" passes the length check and fails the pattern.
		// The password must only be non-empty and match its confirmation.
		boolean flag = true;
		username = ViewUtil.vtostr(regist_username);
		password = ViewUtil.vtostr(regist_pwd);
		confimPwd = ViewUtil.vtostr(regist_confim_pwd);
		if (StringUtils.isEmpty(username)) {
			ViewUtil.showToastForRegist(context, "请输入注册用户名");
			flag = false;
		} else if (username.length() > 32 || username.length() < 4) {
			ViewUtil.showToastForRegist(context, "用户名长度为4~32个字符");
			flag = false;
		} else if (!username.matches("[A-Za-z0-9_]+")) {
			ViewUtil.showToastForRegist(context, "4-32位,只能是数字、字母、下划线");
			flag = false;
		} else if (StringUtils.isEmpty(password)) {
			ViewUtil.showToastForRegist(context, "请输入密码");
			flag = false;
		} else if (StringUtils.isEmpty(confimPwd)) {
			ViewUtil.showToastForRegist(context, "请输入确认密码");
			flag = false;
		} else if (!password.equals(confimPwd)) {
			ViewUtil.showToastForRegist(context, "两次输入的密码不一致");
			flag = false;
		}

		return flag;
	}


	/**
	 * My Async Task inner class
	 */
	class MyRegistAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress("正在注册中...");
		}

		@Override
		protected String doInBackground(Void... params) {
			// build the request body with proper JSON escaping
			JSONObject info = new JSONObject();
			try {
				info.put("username", username);
				info.put("password", password);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The JSON string is the request body. Fields missing after a failed put are simply
			// left out.
			return HttpUtils.getActionResult(context, "user/regist", info.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgress();
			try {
				// HttpUtils signals failure with an empty result or the strings "503" or "555".
				// These are checked before JSON parsing so each gets its own toast instead of a
				// parse error.
				if (result == null || "".equals(result)) {
					ViewUtil.showToast(context, R.string.server_no_response);
					return;
				}
				if ("503".equals(result)) {
					ViewUtil.showToast(context, R.string.connect_time_out);
					return;
				}
				if ("555".equals(result)) {
					ViewUtil.showToast(context, R.string.data_get_fail);
					return;
				}

				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String msg = jsonObject.getString("msg");
				// 请求成功
				if ("200".equals(status)) {
					status = jsonObject.getString("error");
					if ("1".equals(status)) {
						// 保存用户帐号, 只有记住密码时才保存密码
						SystemSettings.setPref(context, "username", username);
						// The password is stored only when the rememberChecked preference is true;
						// otherwise an empty string is saved under that key.
						SystemSettings.setPref(context, "passwrod", SystemSettings.getPref(context, "rememberChecked", false) ? password : "");
						SystemSettings.setPref(context, "isLogin", true);
						ViewUtil.showToast(context, msg);
						startActivity(new Intent(context, IndexActivity.class));
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
						// Finishing stops back navigation from returning to the filled form after
						// a successful sign-up.
						finish();
					} else {
						ViewUtil.showToast(context, msg);
						return;
					}
				} else {
					// For any non-200 status, RegisterUtil turns the status code into the message
					// shown.
					ViewUtil.showToast(context,
							RegisterUtil.errorInfo(status));
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing "status", "msg" or "error" key, or text that is not JSON, lands here
				// and shows the internal server error toast.
				ViewUtil.showToast(context, R.string.intern_serv_err);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Puts back the values captured in onPause, so the form looks unchanged after the activity
		// returns to the foreground.
		regist_username.setText(username);
		regist_pwd.setText(password);
		regist_confim_pwd.setText(confimPwd);
		Log.e(TAG, "start onRestart~~~");
	}

	@Override
	protected void onPause() {
		super.onPause();
		username = ViewUtil.vtostr(regist_username);
		password = ViewUtil.vtostr(regist_pwd);
		confimPwd = ViewUtil.vtostr(regist_confim_pwd);
		Log.e(TAG, "start onPause~~~");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		}
				
		// Returning false leaves the touch unconsumed, so the layout still handles it.
		return false;
	}
}
