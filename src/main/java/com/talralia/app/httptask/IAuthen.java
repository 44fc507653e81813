/*
 * Builds the auth JSON that HttpUtils sends as the auth form field with each request, assembling
 * it by string concatenation. getAuthParams reads the stored user id, device IMEI, app version and
 * current time, then computes a checksum over them plus the request info through getCrc, and
 * writes all of it into one object. getDefaultAuthen returns a fixed object instead. The static
 * IMEI and ver fields are overwritten on every getAuthParams call.
 */
package com.talralia.app.httptask;

import android.content.Context;
import android.util.Log;

import com.talralia.app.constant.ConstantMg;
import com.talralia.app.utils.Md5Util;
import com.talralia.app.utils.SystemSettings;
import com.talralia.app.utils.Utils;

public class IAuthen {

	public static String HTTP_DOMAIN = "Final_Fire";
	private static String IMEI;
	private static String ver;
	public static String randCode;
	private final static String TAG = IAuthen.class.getSimpleName();

	/**
	 * The phone number is inserted unescaped, so it must not contain quotes or backslashes for the
	 * result to stay valid JSON.
	 */
	public static String getVerificationInfoParams(String phoneNumber) {

		StringBuilder info = new StringBuilder();
		info.append("{\"cellPhone\":\"").append(phoneNumber).append("\"}");

		return info.toString();
	}

	/**
	 * Only APP_KEY is filled in; crc, time_stamp and the device fields are literal text, not
	 * computed as in getAuthParams.
	 */
	public static String getDefaultAuthen() {
		return "{\"loginType\":\"1\",\"app_key\":\""
				+ ConstantMg.APP_KEY
				+ "\",\"imei\":\"444012\",\"os\":\"Android os\",\"os_version\":\"4.0\",\"app_version\":\"1.0.0\",\"source_id\":\"Yek_test\",\"ver\":\"0.9\",\"uid\":\"-1\",\"crc\":\"3e64055bf4056d1dc68b85dd4365d649\",\"time_stamp\":\"20131010113016\"}";
	}

	/**
	 * Hashes time_stamp, IMEI, uid, characters 9 through 19 of the uid's own MD5 text, info and
	 * APP_KEY, joined in that order with no separators. With uid -1, the fourth part is the 11
	 * characters cut from md5("-1"). Md5Util.md5 must return at least 20 characters or substring
	 * throws.
	 */
	private static String getCrc(String time_stamp, String IMEI, String uid, String info) {
		StringBuilder keys = new StringBuilder();
		keys.append(time_stamp);
		keys.append(IMEI);
		keys.append(uid);
		keys.append(Md5Util.md5(uid).substring(9, 20));
		keys.append(info);
		keys.append(ConstantMg.APP_KEY);
		return Md5Util.md5(keys.toString());
	}

	/**
	 * @return 认证参数
	 */
	public static String getAuthParams(Context cxt, String info) {
		// A missing login only logs a warning; the request still goes out with uid -1 in both the
		// crc and the uid field.
		int uid = SystemSettings.getPref(cxt, "user_id", -1);
		Log.w(TAG, "getAuthUser() userId= " + uid);
		System.err.println("IAuthen.getAuthUser() uid = " + uid);
		if (uid == -1) {
			Log.w(TAG, "getAuthUser() = 你还没有登录");
		}
		ver = Utils.getVersion(cxt, true) + "";

		IMEI = Utils.getIMEI(cxt);
		String model = "Product Model: " + android.os.Build.MODEL + "brand: " + android.os.Build.BRAND + ",SDK:" + android.os.Build.VERSION.SDK + ",release:" + android.os.Build.VERSION.RELEASE;
		String time_stamp = Utils.getTime();
		String crc = IAuthen.getCrc(time_stamp, IMEI, uid + "", info);

		StringBuilder auth = new StringBuilder();
		auth.append("{\"loginType\":\"" + 1 + "\",").append("\"app_key\":\"").append(" " + ConstantMg.APP_KEY).append("\",").append("\"imei\":\"").append(IMEI).append("\",");
		auth.append("\"os\":\"Android os\",\"os_version\":\"").append(android.os.Build.VERSION.RELEASE).append("\",");
		auth.append("\"app_version\":\"").append(ver).append("\",");
		auth.append("\"source_id\":\"Yek_test\",").append("\"ver\":\"0.9\",");
		auth.append("\"uid\":\"").append(uid).append("\",");
		auth.append("\"crc\":\"").append(crc).append("\",");
		auth.append("\"time_stamp\":\"").append(time_stamp).append("\",");
		auth.append("\"domain\":\"").append(HTTP_DOMAIN).append("\",");

		auth.append("\"deviceType\":\"" + 2 + "\"}");

		return auth.toString();
	}

}
