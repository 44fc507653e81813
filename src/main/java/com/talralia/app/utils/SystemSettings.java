package com.talralia.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. Some keys (user_id, userGrade, userRoleRight) are written as a String at
 * login and as an int at logout, and read both ways: each read gives the stored value in the type
 * asked for.
 */
public class SystemSettings {

	private static final String PREFS_NAME = "talralia";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getPref(Context context, String key, String defValue) {
		// Reading through getAll() avoids the ClassCastException that getString or getInt throw
		// when the key holds the other type.
		Object value = prefs(context).getAll().get(key);
		return value == null ? defValue : String.valueOf(value);
	}

	public static boolean getPref(Context context, String key, boolean defValue) {
		Object value = prefs(context).getAll().get(key);
		// Only "true" in any case reads as true. An int 1 reads false.
		return value == null ? defValue : Boolean.parseBoolean(String.valueOf(value));
	}

	public static int getPref(Context context, String key, int defValue) {
		Object value = prefs(context).getAll().get(key);
		if (value instanceof Integer) {
			return (Integer) value;
		}
		try {
			// A stored "12 " gives 12. A missing key becomes "null", fails to parse and gives
			// defValue.
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static void setPref(Context context, String key, String value) {
		// commit writes before returning, so a read right after sees the value.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void setPref(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void setPref(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}
}
