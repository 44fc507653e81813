/*
 * Shows a recharge screen where the user types an amount and sees the gold it buys, which is the
 * amount times 100, update on every keystroke. onCreate sets a scaled background, lets a swipe on
 * the layout finish the activity, sets up SDK payment info and reads the saved username. The pay
 * button re-reads the amount, rejects zero, and passes an order string with that amount to
 * ElneraSDK.pay, with this activity as the callback. Most SDK callbacks below only log;
 * exitGameFinish ends the process.
 */
package com.talralia.app.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talralia.app.utils.BitmapUtil;
import com.talralia.app.utils.SystemSettings;
import com.talralia.app.utils.Utils;
import com.talralia.app.utils.ViewUtil;
import com.talralia.app.view.SildingFinishLayout;
import com.elnera.sdk.LoginDialogDefault;
import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.ElneraSDKInterface;

public class PayActivity extends BaseActivity implements ElneraSDKInterface, View.OnClickListener {
	// Instance variables
	private Context context = this;
	private EditText inputPayAmount; // 输入充值金额
	private TextView goldTotal; // 奖励金币数量
	private Button payButton; // 充值
	private Button closeWindow; // 关闭页面
	/**
	 * Fixed identifiers: GAME_ID goes to initPayInfo in onCreate, and AREA_ID goes to each pay
	 * call in onClick.
	 */
	private static final String GAME_ID = "86";
	private static final String AREA_ID = "12931";
	String username;
	/**
	 * Last parsed amount. The text watcher rewrites it on each change and checkPayMoney rewrites
	 * it again, so the pay call uses the text as it is at click time.
	 */
	long inputPayAmountV = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Has to follow requestWindowFeature, because Android accepts window features only before
		// the content view is set.
		setContentView(R.layout.activity_pay);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.payLayout);

		Bitmap bmp = BitmapUtil.ReadBitmapById(this, R.drawable.param_info_bg,
				window_width, window_height);
		mSildingFinishLayout.setBackgroundDrawable(new BitmapDrawable(bmp));

		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						PayActivity.this.finish();
					}
				});
		initView();
		// 初始化充值数据
		LoginDialogDefault.thirdType = "001";
		ElneraSDK.initPayInfo(GAME_ID, "", "0");
		ElneraSDK.setScreenAndStatus(1, false);

		// Saved username, or empty if none was stored. It is passed unchanged to ElneraSDK.pay.
		username = SystemSettings.getPref(context, "username", "");
		mSildingFinishLayout.setTouchView(mSildingFinishLayout);
	}

	private void initView() {
		payButton = (Button) findViewById(R.id.pay_button);
		closeWindow = (Button) findViewById(R.id.closeWindow);
		payButton = (Button) findViewById(R.id.pay_button);
		inputPayAmount = (EditText) findViewById(R.id.input_pay_amount);
		goldTotal = (TextView) findViewById(R.id.gold_total);
		inputPayAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				inputPayAmountV = Utils.getIntValue(inputPayAmount.getText()
						.toString());
				// The preview is the amount times 100, worked out as a long: typing 5 shows 500.
				goldTotal.setText(inputPayAmountV * 100 + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		payButton.setOnClickListener(this);
		closeWindow.setOnClickListener(this);
	}

	private boolean checkPayMoney() {
		inputPayAmountV = Utils.getIntValue(inputPayAmount.getText().toString());
		// A parsed amount of 0 stops the payment here with a toast, so the SDK is never called for
		// it.
		if (inputPayAmountV == 0) {
			ViewUtil.showToastForRegist(context, "请您输入充值金额.");
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeWindow:
			this.onBackPressed();
			break;

		case R.id.pay_button:
			if (checkPayMoney()) {
				// The third field of the order string is the same amount times 100 shown in the
				// preview, so 5 gives "a|b|500|1000". The last argument makes this activity
				// receive the SDK callbacks.
				ElneraSDK.pay(this, username, AREA_ID, "a|b|" +(inputPayAmountV*100)+"|1000", this);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event calls onBackPressed. Repeats from a held key fall through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.onBackPressed();
			return false;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void backToGame() {
		
	}

	@Override
	public void exitGameFinish() {
		Log.i("exitGameFinish", "exitGameFinish");
		// Ends the whole app process, not just this screen.
		System.exit(0);
	}

	@Override
	public void exitGameCancel() {
		Log.i("exitGameCancle", "exitGameCancle");
	}

	@Override
	public void animationFinish() {
		Log.i("animationFinish", "animationFinish");
	}

	@Override
	public void loginFinish(Boolean arg0, String arg1, String arg2, String arg3) {
	}

	@Override
	public void loginOutFinish() {
		Log.i("loginOutFinish", "loginOutFinish");
	}

	@Override
	public void payFinish() {
		Log.i("payFinish", "payFinish");
	}

	@Override
	public void versionReqFinish() {
		
	}

	@Override
	public void webviewFinish() {
		Log.i("webviewFinish", "webviewFinish");
		
	}

}
