package com.elnera.sdk.entity;

/**
 * The signed-in user of this process, as the login replies set it.
 */
public class Users {

	private static boolean loginResult = false;
	private static String login_id = "";
	private static String login_userName = "";
	private static String login_tocken = "";
	private static String phone = "";
	private static String email = "";
	private static String reg_Username = "";
	private static String reg_Password = "";
	private static String validateCode = "";

	public static boolean getLogin_Result() {
		return loginResult;
	}

	public static void setLoginResult(boolean result) {
		loginResult = result;
	}

	public static String getLogin_id() {
		return login_id;
	}

	public static void setLogin_id(String id) {
		login_id = id;
	}

	public static String getLogin_userName() {
		return login_userName;
	}

	public static void setLogin_userName(String userName) {
		login_userName = userName;
	}

	public static String getLogin_tocken() {
		return login_tocken;
	}

	public static void setLogin_tocken(String tocken) {
		login_tocken = tocken;
	}

	public static String getPhone() {
		return phone;
	}

	public static void setPhone(String p) {
		phone = p;
	}

	public static String getEmail() {
		return email;
	}

	public static void setEmail(String e) {
		email = e;
	}

	public static void setReg_Username(String userName) {
		reg_Username = userName;
	}

	public static void setReg_Password(String password) {
		reg_Password = password;
	}

	public static String getValidateCode() {
		return validateCode;
	}

	public static void setValidateCode(String code) {
		validateCode = code;
	}
}
