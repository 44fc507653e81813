package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * A splash screen that plays a frame animation for about 2 s and then reports animationFinish to
 * the static callback.
 */
public class LoginAnimation extends Activity {
	private ImageView ivAnimation;
	private AnimationDrawable animationDrawable;
	static Context _Context;
	public static ElneraSDKInterface _callback;
	static int ani;
	private boolean finishPosted;

	public static void startMe(Context context, int anima, ElneraSDKInterface callback) {
		_callback = callback;
		_Context = context.getApplicationContext();
		ani = anima;
		Intent intent = new Intent(context, LoginAnimation.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if(ElneraSDK.sStatus == 2){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		if(!ElneraSDK.needStatus){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(MResource.getIdByName(getApplication(), "layout", "login_ani"));
		ivAnimation = (ImageView) findViewById(MResource.getIdByName(
				getApplication(), "id", "login_animation"));
		ivAnimation.setImageResource(MResource.getIdByName(getApplication(),
				"anim", "animation_list"));

		animationDrawable = (AnimationDrawable) ivAnimation.getDrawable();
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The frame animation is restarted here rather than in onCreate, because it cannot start
		// until the window has focus. Each focus gain restarts it; the finish is posted once. A
		// screen destroyed before then (a rotation makes a new one, which posts its own) leaves it.
		if (hasFocus) {
			animationDrawable.stop();
			animationDrawable.start();
			if (finishPosted) {
				return;
			}
			finishPosted = true;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isDestroyed()) {
						return;
					}
					_callback.animationFinish();
					finish();
				}
			}, 2000);
		}
	}

}
