/*
 * Shows the settings screen with back, log-out and version-check buttons, plus the same
 * swipe-to-finish background as the other screens. The isLatestVersion preference is read once in
 * onCreate. It sets both the label of the update button and whether a click runs
 * UpdateAPK.checkVersion or only shows a toast. Log-out resets the stored user profile, opens
 * LoginActivity, clears the cache and closes this screen.
 */
package com.talralia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talralia.app.cache.CacheUtil;
import com.talralia.app.utils.BitmapUtil;
import com.talralia.app.utils.SystemSettings;
import com.talralia.app.utils.UpdateAPK;
import com.talralia.app.utils.ViewUtil;
import com.talralia.app.view.SildingFinishLayout;

/**
 * 
 * @Description 设置中心
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = SettingActivity.class.getSimpleName();

	private Context context = this;
	private TextView title_model;
	private Button action_model, back_model, logout, checkUpdate;

	/**
	 * Read once in onCreate. Later changes to the preference are not seen until the activity is
	 * created again.
	 */
	private boolean isLatestVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);

		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.settingLayout);

		Bitmap bmp = BitmapUtil.ReadBitmapById(this, R.drawable.news_index_bg,
				window_width, window_height);
		mSildingFinishLayout.setBackgroundDrawable(new BitmapDrawable(bmp));

		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						SettingActivity.this.finish();
					}
				});
		mSildingFinishLayout.setTouchView(mSildingFinishLayout);
		// Must be read before initView runs, because initView uses it to relabel the update
		// button.
		isLatestVersion = SystemSettings.getPref(context, "isLatestVersion",
				false);
		
		initView();
	}

	private void initView() {
		title_model = (TextView) findViewById(R.id.title_model);
		title_model.setText("设置中心");
		action_model = (Button) findViewById(R.id.action_model);
		action_model.setVisibility(View.GONE);
		back_model = (Button) findViewById(R.id.back_model);
		back_model.setOnClickListener(this);

		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(this);

		checkUpdate = (Button) findViewById(R.id.checkUpdate);
		// When the flag is false the button keeps its layout label.
		if (isLatestVersion) {
			checkUpdate.setText("更新版本");
		}
		checkUpdate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.checkUpdate:
			// The version check runs only when the stored flag is true; otherwise the user just
			// sees a toast.
			if (isLatestVersion) {
				new UpdateAPK(context).checkVersion();
			} else
			ViewUtil.showToastForRegist(context, "已经是最新版本");
			break;
		case R.id.logout:
			logout();
			break;
		case R.id.back_model:
			this.onBackPressed();
			break;
		default:
			break;
		}

	}

	/**
	 * Resets the login flag to false, the nickname to empty and the numeric profile values to 0.
	 * The stored username and password keys are left as they are.
	 */
	private void logout() {
		// 更新用户登录状态，清除用户信息
		SystemSettings.setPref(context, "isLogin", false);
		SystemSettings.setPref(context, "userNickname", "");
		SystemSettings.setPref(context, "userGrade", 0);
		SystemSettings.setPref(context, "userRoleRight", 0);
		SystemSettings.setPref(context, "user_id", 0);
		SystemSettings.setPref(context, "userSilverCoin", 0);
		SystemSettings.setPref(context, "userGoldCoin", 0);
		SystemSettings.setPref(context, "userExperience", 0);
		// 跳转到登录界面
		startActivity(new Intent(context, LoginActivity.class));

		CacheUtil.clear();
		ViewUtil.showToast(context, "您已经成功退出");
		// Finishing removes settings from the back stack, so pressing back on the login screen
		// does not return here.
		this.finish();
	}
}
