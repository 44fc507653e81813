package com.talralia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.talralia.app.view.CustomProgressDialog;

/** The app's screens: the window's size, and a modal progress dialog. */
public class BaseActivity extends Activity {

	protected int window_width;
	protected int window_height;

	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		window_width = metrics.widthPixels;
		window_height = metrics.heightPixels;
	}

	public void showProgress() {
		showProgress("正在加载中...");
	}

	public void showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	/** Does nothing when no progress shows. */
	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
