/*
 * Shows a short-lived overlay, either a bare spinner or an inflated layout with a message, by
 * adding a view straight to the WindowManager as a toast-type window. A delayed handler message
 * calls hide after showLong milliseconds. instance() cancels any previous object and stores a new
 * one in a static field, and the static context is switched to the application context when a show
 * runs. Each show first removes the view currently on screen.
 */
package com.talralia.app.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talralia.app.activity.R;

public class ToastProgress {
	/**
	 * The object last returned by instance(); cancel clears it.
	 */
	private static ToastProgress         mToastManager;
	/**
	 * Shared by all instances; set by instance() and replaced with its application context inside
	 * init and initMsg.
	 */
	private static Context                  mContext;
	private WindowManager      mWM;
	private View               mView;
	private TextView             mTips;            // 提示文本
	private final String       TAG      = "ToastManager";

	/**
	 * Bound to the looper of the thread that constructs the object; any message it receives hides
	 * the overlay.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hide();
		}
	};

	public ToastProgress() {
	}

	/**
	 * Call before any show: each call removes the previous overlay and returns a new object with
	 * the default duration.
	 */
	public static ToastProgress instance(Context context) {
		mContext = context;
		if (mToastManager != null) {
			mToastManager.cancel();
		}
		mToastManager = new ToastProgress();
		return mToastManager;
	}

	// 默认显示2秒
	private long showLong=2000;

	/**
	 * 默认显示2秒
	 */
	public void show() {
		// Uses the current showLong, 2000 ms unless show(int) changed it on this object.
		init(0, "", Gravity.CENTER, 0, 0);
	}

	/**
	 * 显示showLong 毫秒
	 */
	public void show(int showLong) {
		// Kept on the object, so a later plain show() reuses this duration.
		this.showLong = showLong;
		init(0, "", Gravity.CENTER, 0, 0);
	}

	/**
	 * 显示showLong 毫秒
	 */
	public void show(String msg, int showLong) {
		this.showLong = showLong;
		initMsg(0, msg, Gravity.CENTER, 0, 0);
	}

	private void init(int resid, String msg, int gravity, int xOffset, int yOffset) {
		try {
			hide();                                                            // 如果正在显示的话，先干掉他！
			// Drops a pending hide so an earlier timer cannot remove the new spinner early.
			mHandler.removeMessages(0);
			// The application context keeps the window from holding on to an activity.
			mContext = mContext.getApplicationContext();
			LayoutParams params = new LayoutParams();
			params.height = LayoutParams.WRAP_CONTENT;
			params.width = LayoutParams.WRAP_CONTENT;
			// Not touchable and not focusable, so touches pass to the app beneath; the screen
			// stays on while the overlay shows.
			params.flags = LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE;
			params.format = PixelFormat.TRANSLUCENT;
			params.type = LayoutParams.TYPE_TOAST;
			params.gravity = gravity;
			params.x = xOffset;
			params.y = yOffset;
			mWM = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			// Reached with a view only when hide() threw before clearing mView.
			if (mView != null) {
				mWM.removeView(mView);
			}
			mView = new ProgressBar(mContext);
			mWM.addView(mView, params);
			// With the default 2000, hide runs two seconds after the view is added.
			mHandler.sendEmptyMessageDelayed(0, showLong);        // time过后，触发handler删除
		} catch (Exception ex) {
			// Any failure, such as the window manager refusing the view, is only printed and
			// nothing appears.
			ex.printStackTrace();
		}
	}

	private void initMsg(int resid, String msg, int gravity, int xOffset, int yOffset) {
		try {
			hide();                                                            // 如果正在显示的话，先干掉他！
			mContext = mContext.getApplicationContext();
			// 初始化透明悬浮窗
			LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh view is inflated on every call rather than reused.
			mView = inflate.inflate(R.layout.progress_round, null);
			mTips = (TextView) mView.findViewById(R.id.tv_loadingmsg);
			if (mView != null) {
				// A positive resource id wins over msg; show(String, int) passes 0, so the text is
				// used.
				if (resid > 0) {
					mTips.setText(resid);
				} else {
					mTips.setText(msg);
				}
				LayoutParams params = new LayoutParams();
				params.height = LayoutParams.WRAP_CONTENT;
				params.width = LayoutParams.WRAP_CONTENT;
				params.flags = LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE;
				params.format = PixelFormat.TRANSLUCENT;
				params.type = LayoutParams.TYPE_TOAST;
				params.gravity = gravity;
				params.x = xOffset;
				// With CENTER gravity, y moves the box 120 pixels below the middle of the screen.
				params.y = yOffset + 120;
				mWM = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				if (mView.getParent() != null) {
					mWM.removeView(mView);
				}
				mWM.addView(mView, params);

				// For example show("...", 3000) removes the box after three seconds.
				mHandler.sendEmptyMessageDelayed(0, showLong);        // time过后，触发handler删除
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void hide() {
		try {
			// mView and mWM are cleared only after removeView succeeds; if removal throws, the
			// exception is logged and both keep their values.
			if (mView != null) {
				mWM.removeView(mView);
				mView = null;
				mWM = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(TAG, "hide() ex = " + e.getMessage());
		}
	}

	/**
	 * 取消Toast显示
	 */
	public void cancel() {
		try {
			if (mView != null) {
				// Removes the view only while it is still attached to a window.
				if (mView.getParent() != null) {
					mWM.removeView(mView);
				}
				mWM = null;
				mView = null;

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Clears the static instance so the next instance() has nothing left to cancel.
		mToastManager = null;
	}
}
