package com.talralia.app.constant;

/**
 * Changing APP_KEY changes the crc sent with every request.
 */
public class ConstantMg {

	/** The app's key: part of every request's crc (IAuthen). */
	public static final String APP_KEY = "talralia_app_android";
}
