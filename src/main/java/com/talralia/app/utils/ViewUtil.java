package com.talralia.app.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

public class ViewUtil {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** Shows the text for about the given milliseconds: long past two seconds, short below. */
	public static void showToast(Context context, String msg, int duration) {
		// A Toast has only two lengths. 3000 gives the long one, 2000 or less the short one.
		Toast.makeText(context, msg, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/** A message about the login form, shown in the middle of the screen. */
	public static void showToastForLogin(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// CENTER with zero offsets puts the message in the middle of the screen, not at the
		// default bottom.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** A message about a form's input, shown in the middle of the screen. */
	public static void showToastForRegist(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static String vtostr(EditText editText) {
		// Trimmed, so input of only spaces reads as an empty string.
		return editText.getText().toString().trim();
	}
}
