/*
 * Shows a draggable floating button in its own window above an Activity, and on a quick tap opens
 * a row of five menu buttons, each in its own window, that launch SDK screens. showView adds the
 * button window and installs a touch listener. The listener moves the window during a drag, snaps
 * it to the nearer side on release, and calls showViewOpen on a short tap. hideView removes the
 * five menu windows, and closeFloatWindow removes the menu and the button. All of this state is
 * static and shared, including the window manager, layout params, buttons, callback and the
 * buttonShown and menuOpen flags, and a Handler fades the idle button.
 */
package com.elnera.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.util.showImageButton;

public class FloatWindows implements ElneraSDKInterface {

	/**
	 * The floating button; the fade runnable and the alpha handler both change its background
	 * drawable.
	 */
	public static ImageButton menubtn = null;

	/**
	 * Layout of the button window; it is not cleared by closeFloatWindow, so a later showView
	 * starts from the last snapped position.
	 */
	public static WindowManager.LayoutParams param_menu = null;

	/**
	 * Default top offset in px, used for the first placement and when a button is released above
	 * the top edge.
	 */
	private static int ICON_Y = 45;

	static boolean buttonShown = false;

	/**
	 * True while the five menu windows are added; while set, releasing the button does not restart
	 * the fade.
	 */
	static boolean menuOpen;

	static DisplayMetrics metric;

	public static WindowManager mWindowManager;

	public static Handler alphaHandler;

	/**
	 * False once the button is idle; the fade runnable only dims while it is false, so a touch
	 * inside the 3 s delay prevents the dimming.
	 */
	public static boolean isMove = true;

	static int screenWidth;

	static int screenHeight;

	static float density;

	/**
	 * After a release, 0 means the button sits on the left screen edge and 1 the right, whatever
	 * its gravity; showViewOpen anchors the menu on that side.
	 */
	static int mPosition;

	static int densityDPI;

	public static ImageButton closehide;

	public static ImageButton gamenews;

	public static ImageButton gamegift;

	public static ImageButton myself;

	public static ImageButton gamequestion;

	/**
	 * Created lazily by getMainThreadHandler; unlike the other fields it belongs to an instance.
	 */
	Handler mUiThreadHandler;

	public static Context context;

	/**
	 * One params object shared by all five menu windows; its x is changed before each addView.
	 */
	public static WindowManager.LayoutParams param;

	/**
	 * Listener given to showView and passed on to every activity the menu starts.
	 */
	static ElneraSDKInterface mCallback;

	static String gameCenterUrl;

	public static Runnable rnRunnable;

	/**
	 * The context must be an Activity, because it is cast to read display metrics. Each call
	 * replaces the callback, position, fade runnable and handler, then sends message 0 so the
	 * button fades 3 s later. Only a call made while no button is shown builds the window.
	 */
	@SuppressLint("NewApi")
	public static void showView(final Context context, int position,ElneraSDKInterface listener) {
		mCallback = listener;
		mPosition = position;
		rnRunnable = new Runnable() {

			@Override
			public void run() {
				if (!isMove) {
					Drawable image = menubtn.getBackground();
					int iAlpha = 80;
					// mutate() keeps the alpha change on this button's drawable instead of a state
					// it may share with other drawables.
					image.mutate().setAlpha(iAlpha);
					menubtn.setBackgroundDrawable(image);

				}
			}
		};
		alphaHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Message 1 is sent on touch down and move: it restores full opacity and cancels a
				// pending fade. Any other message marks the button idle and schedules the fade to
				// alpha 80 after 3000 ms.
				if (msg.what == 1) {
					ZqDebug.debug("alpha", "1");
					isMove = true;
					Drawable image = menubtn.getBackground();
					int iAlpha = 255;
					image.mutate().setAlpha(iAlpha);
					menubtn.setBackgroundDrawable(image);
					alphaHandler.removeCallbacks(rnRunnable);
				} else {
					ZqDebug.debug("alpha", "0");
					isMove = false;
					alphaHandler.postDelayed(rnRunnable, 3000);
				}
				return false;
			}
		});

		alphaHandler.sendEmptyMessage(0);

		// buttonShown guards against adding the button window twice; a later call while it is shown
		// only replaces the callback, position and alpha handler.
		if (!buttonShown) {
			metric = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);

			showImageButton menuBtn = new showImageButton();
			densityDPI = metric.densityDpi;
			density = metric.density;
			screenMonitor(context);
			ZqDebug.debug("======Init_screenWidth", "" + screenWidth);
			ZqDebug.debug("======Init_screenHeight", "" + screenHeight);
			ZqDebug.debug("======Init_densityDPI", "" + densityDPI);
			ZqDebug.debug("======Init_density", "" + density);
			ZqDebug.debug("======ZqgameSDK.sStatus", "" + ElneraSDK.sStatus);

			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			// The defaults apply only to the first placement; afterwards the previous param_menu
			// supplies x and y.
			int startY = ICON_Y;
			int startX = 0;

			if (param_menu != null) {
				startY = param_menu.y;
				startX = param_menu.x;
			}

			param_menu = new WindowManager.LayoutParams();
			param_menu.format = PixelFormat.RGBA_8888;
			// Not focusable, so key input stays with the game window under the button.
			param_menu.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			param_menu.flags = param_menu.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			param_menu.flags = param_menu.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			param_menu.alpha = 1.0f;
			param_menu.x = startX;
			param_menu.y = startY;
			menubtn = new ImageButton(context);
			if (mPosition == 0) {
				menuBtn.showButton(context, menubtn, "fwbtn.png");
				param_menu.gravity = Gravity.LEFT | Gravity.TOP;
			} else if (mPosition == 1) {
				menuBtn.showButton(context, menubtn, "fwbtn.png");
				param_menu.gravity = Gravity.RIGHT | Gravity.TOP;
			}
			// 72 dp in px; for example a density of 2.0 gives a 144 px square.
			param_menu.width = (int) (72 * density);
			param_menu.height = (int) (72 * density);
			buttonShown = true;
			menuOpen = false;
			// buttonShown must be set before touches can arrive, because closeFloatWindow uses it to
			// decide whether the button window still needs removing.
			mWindowManager.addView(menubtn, param_menu);

			menubtn.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					int menuBtnWidth = menubtn.getWidth();
					int menuBtnHeigh = menubtn.getHeight();

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						alphaHandler.sendEmptyMessage(1);
						ZqDebug.debug("Down", event.getDownTime() + "");
						ZqDebug.debug("======Down_mPosition", mPosition + "");
						break;

					case MotionEvent.ACTION_MOVE:
						alphaHandler.sendEmptyMessage(1);
						ZqDebug.debug("Move", event.getRawX() + "");
						// With LEFT|TOP, x counts from the left edge, so the button is centred
						// under the finger: rawX 300 with width 144 gives x = 228. Near the left
						// edge it is held at 0.
						if (param_menu.gravity == (Gravity.LEFT | Gravity.TOP)) {
							if (event.getRawX() < (menuBtnWidth / 2)) {
								param_menu.x = 0;
							} else {
								param_menu.x = (int) event.getRawX() - (menuBtnWidth / 2);
							}
						} else {
							if (event.getRawX() < (menuBtnWidth / 2)) {
								param_menu.x = screenWidth;
							} else {
								param_menu.x = screenWidth - ((int) event.getRawX() + (menuBtnWidth / 2));
							}
						}

						ZqDebug.debug("Move param_menu.x", param_menu.x + "");
						// y follows the finger unclamped; it is limited only on release.
						param_menu.y = (int) event.getRawY() - (menuBtnHeigh / 2);

						mWindowManager.updateViewLayout(menubtn, param_menu);
						break;

					case MotionEvent.ACTION_UP:
						// Press duration from the down time to the up time; together with the 200
						// ms test below it separates a tap from a drag.
						Long dTime = event.getDownTime();
						Long eTime = event.getEventTime();
						Long resultTime = eTime - dTime;
						ZqDebug.debug("Up_eTime", "" + eTime);
						ZqDebug.debug("Up_dTime", "" + dTime);
						ZqDebug.debug("Up_resultTime", "" + resultTime);
						ZqDebug.debug("Up_resultTime", "" + resultTime);
						ZqDebug.debug("======param_menu.x1111", param_menu.x + "");
						ZqDebug.debug("======param_menu.y1111", param_menu.y + "");
						// Snap in gravity-relative coordinates: below half the width goes to 0,
						// otherwise to the far side; for width 1080, x 600 becomes 1080 - 144 =
						// 936.
						param_menu.x = param_menu.x < (screenWidth >> 1) ? 0 : screenWidth - menuBtnWidth;
						if (param_menu.y < 0) {
							param_menu.y = ICON_Y;
						} else if (param_menu.y > (screenHeight - menuBtnHeigh)) {
							ZqDebug.debug("======screenHeight", screenHeight + "");
							param_menu.y = screenHeight - menuBtnHeigh;
						}

						ZqDebug.debug("======param_menu.x2222", param_menu.x + "");
						ZqDebug.debug("======param_menu.y2222", param_menu.y + "");

						// Maps gravity and snapped x to a screen side: x 0 with LEFT, or the far
						// side with RIGHT, is the left edge (0); the other two cases are the right
						// edge (1).
						if (param_menu.x == 0 && param_menu.gravity == (Gravity.LEFT | Gravity.TOP)) {
							mPosition = 0;
						} else if (param_menu.x == screenWidth - menuBtnWidth
								&& param_menu.gravity == (Gravity.RIGHT | Gravity.TOP)) {
							mPosition = 0;
						} else if (param_menu.x == screenWidth - menuBtnWidth
								&& param_menu.gravity == (Gravity.LEFT | Gravity.TOP)) {
							mPosition = 1;
						} else if (param_menu.x == 0 && param_menu.gravity == (Gravity.RIGHT | Gravity.TOP)) {
							mPosition = 1;
						}

						ZqDebug.debug("======screenHeight", "" + screenHeight);
						ZqDebug.debug("======menuBtnHeigh", "" + menuBtnHeigh);
						mWindowManager.updateViewLayout(menubtn, param_menu);

						// isFastDoubleClick is only reached for presses under 200 ms, so drags
						// never update the last click time.
						if (resultTime < 200 && !MyUtils.isFastDoubleClick()) {
							ZqDebug.debug("======mPosition",""+ mPosition);
							showViewOpen(context, mPosition, param_menu.y);
							menuOpen = true;
						}
						// After a drag, or a tap the throttle rejected, the fade timer restarts;
						// an open menu keeps the button opaque until hideView.
						if (!menuOpen) {
							alphaHandler.sendEmptyMessage(0);
						}

						break;

					}
					// The event is not consumed, so the ImageButton's own touch handling still
					// runs.
					return false;
				}
			});
		}
	}

	/**
	 * Divides by a fixed 1.5, not the device density; 144 becomes 96, which sets the spacing
	 * between menu windows.
	 */
	public static int px2dip(int pxValue) {
		final float scale = 1.5f;
		return (int) (pxValue / scale);
	}

	/**
	 * Each call creates five new buttons and overwrites the static fields, so hideView can only
	 * remove the set made by the latest call.
	 */
	public static void showViewOpen(Context context, int mPosition, int mYvalve) {
		ZqDebug.debug("YYYYYYY", mYvalve + "");
		closehide = new ImageButton(context);
		showImageButton rightHide = new showImageButton();
		rightHide.showButton(context, closehide, "menu_open.png");

		gamenews = new ImageButton(context);
		showImageButton gameCenter = new showImageButton();
		gameCenter.showButton(context, gamenews, "gamenews.png");

		gamegift = new ImageButton(context);
		showImageButton bBs = new showImageButton();
		bBs.showButton(context, gamegift, "gamegift.png");

		myself = new ImageButton(context);
		showImageButton mySelf = new showImageButton();
		mySelf.showButton(context, myself, "myself.png");

		gamequestion = new ImageButton(context);
		showImageButton onLine = new showImageButton();
		onLine.showButton(context, gamequestion, "gamequestion.png");

		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		param = new WindowManager.LayoutParams();
		param.format = PixelFormat.RGBA_8888;
		param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		param.flags = param.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		param.flags = param.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		param.alpha = 1.0f;
		param.x = 0;
		param.y = mYvalve;
		param.width = (int) (72 * density);
		param.height = (int) (72 * density);
		// Case 1 anchors the row to the right edge, so the offsets grow leftwards; the default
		// anchors it to the left. At density 2.0 the offsets are 0, 96, 192, 288 and 384 px.
		switch (mPosition) {
		case 1:
			param.gravity = Gravity.RIGHT | Gravity.TOP;

			mWindowManager.addView(closehide, param);
			closehide.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					hideView();
				}
			});

			param.x = px2dip(param.width);
			mWindowManager.addView(gamenews, param);
			gamenews.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					hideView();
					ZqDebug.debug("======gamecenter", "======");
					// The news and gift buttons open the same activity, with argument 0 for news
					// and 2 for gift.
					GameCenterActivity.startMe(context, null, 0, mCallback);
				}
			});

			param.x = px2dip(param.width * 2);
			mWindowManager.addView(gamegift, param);

			gamegift.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideView();
					ZqDebug.debug("======gift", "======");
					GameCenterActivity.startMe(context, null, 2, mCallback);
				}
			});

			param.x = px2dip(param.width * 3);
			mWindowManager.addView(myself, param);
			myself.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideView();
					ZqDebug.debug("======myself", "======");
					// The personal page needs a non-empty login token; without one, a toast asks
					// the user to log in and retry.
					if (Users.getLogin_tocken() == null || "".equals(Users.getLogin_tocken())) {
						Toast.makeText(context, "请登录后重试", Toast.LENGTH_LONG).show();
					} else {
						// A null thirdType or the "001" value opens the page; any other value gets
						// a toast saying third-party login does not support this feature yet.
						if (LoginDialogDefault.thirdType == null || LoginDialogDefault.thirdType == "001") {
							PersonalActivity.startMe(context, mCallback);
						} else {
							Toast.makeText(context, "对不起，第三方登录暂不支持此功能!", Toast.LENGTH_LONG).show();
						}
					}
				}
			});

			param.x = px2dip(param.width * 4);
			mWindowManager.addView(gamequestion, param);

			gamequestion.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideView();
					ZqDebug.debug("======help", "======");
					OnlineServiceActivity.startMe(context, 1, mCallback);

				}
			});
			break;

		// Mirrors case 1 with LEFT|TOP gravity; the listeners do the same things.
		default:
			param.gravity = Gravity.LEFT | Gravity.TOP;

			mWindowManager.addView(closehide, param);
			closehide.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideView();
				}
			});

			param.x = px2dip(param.width);
			mWindowManager.addView(gamenews, param);
			gamenews.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideView();
					ZqDebug.debug("======gamecenter", "======");
					GameCenterActivity.startMe(context, null, 0, mCallback);
				}
			});

			param.x = px2dip(param.width * 2);
			mWindowManager.addView(gamegift, param);

			gamegift.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideView();
					GameCenterActivity.startMe(context, null, 2, mCallback);
					ZqDebug.debug("======gift", "======");
				}
			});

			param.x = px2dip(param.width * 3);
			mWindowManager.addView(myself, param);

			myself.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideView();
					ZqDebug.debug("======myself", "======");
					if (Users.getLogin_tocken() == null || "".equals(Users.getLogin_tocken())) {
						Toast.makeText(context, "请登录后重试", Toast.LENGTH_LONG).show();
					} else {
						if (LoginDialogDefault.thirdType == null || LoginDialogDefault.thirdType == "001") {
							PersonalActivity.startMe(context, mCallback);
						} else {
							Toast.makeText(context, "对不起，第三方登录暂不支持此功能!", Toast.LENGTH_LONG).show();
						}
					}

				}
			});

			param.x = px2dip(param.width * 4);
			mWindowManager.addView(gamequestion, param);
			gamequestion.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideView();
					ZqDebug.debug("======help", "======");
					OnlineServiceActivity.startMe(context, 1, mCallback);

				}
			});
			break;
		}

	}

	@Override
	public void loginFinish(Boolean result, String passId, String name, String token) {

	}

	/**
	 * Throttled: within 800 ms of the last accepted tap it does nothing and the menu stays open.
	 * Otherwise it removes the five windows, clears menuOpen and restarts the fade timer.
	 */
	public static void hideView() {
		if (!MyUtils.isFastDoubleClick()) {
			mWindowManager.removeView(gamequestion);
			mWindowManager.removeView(myself);
			mWindowManager.removeView(gamegift);
			mWindowManager.removeView(gamenews);
			mWindowManager.removeView(closehide);
			menuOpen = false;
			alphaHandler.sendEmptyMessage(0);

		}

	}

	@Override
	public void animationFinish() {

	}

	@Override
	public void payFinish() {

	}

	@Override
	public void webviewFinish() {

	}

	@Override
	public void loginOutFinish() {

	}

	@Override
	public void exitGameFinish() {

	}

	@Override
	public void exitGameCancel() {

	}

	@Override
	public void versionReqFinish() {

	}

	/**
	 * The menu is closed first so its windows do not outlive the button; the button window is
	 * removed only when buttonShown says it was added.
	 */
	public static void closeFloatWindow() {
		if (menuOpen) {
			// The game's close is no click: the guard against double clicks must not keep the menu.
			MyUtils.lastClickTime = 0;
			hideView();
		}
		if (buttonShown) {
			mWindowManager.removeView(menubtn);
			buttonShown = false;
		}
	}

	@Override
	public void backToGame() {

	}

	public static class MyUtils {

		// 两次点击间隔不能少于800ms

		private static long lastClickTime = 0;

		/**
		 * Returns true without updating the stored time when less than 800 ms have passed;
		 * otherwise it stores the current time. For example, accepted at 1000, a call at 1500
		 * returns true and one at 1900 returns false and stores 1900. A zero or negative gap
		 * counts as not fast.
		 */
		public static boolean isFastDoubleClick() {
			long time = System.currentTimeMillis();
			long timeD = time - lastClickTime;

			if (0 < timeD && timeD < 800) {

				return true;
			}
			lastClickTime = time;
			return false;
		}
	}

	/**
	 * metric must already be filled. Both branches copy the same values, and an orientation that
	 * is neither landscape nor portrait keeps the previous size.
	 */
	public static void screenMonitor(Context context) {

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ZqDebug.debug("======orientation", "now the screen orient is landscape");
			screenWidth = metric.widthPixels;
			screenHeight = metric.heightPixels;

		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			ZqDebug.debug("======orientation", "now the screen orient is portrait");
			screenWidth = metric.widthPixels;
			screenHeight = metric.heightPixels;

		}
	}

	/**
	 * synchronized so concurrent first calls create a single handler bound to the main looper.
	 */
	public synchronized Handler getMainThreadHandler() {
		if (mUiThreadHandler == null) {
			mUiThreadHandler = new Handler(Looper.getMainLooper());
		}
		return mUiThreadHandler;
	}

}
