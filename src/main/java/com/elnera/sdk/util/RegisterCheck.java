package com.elnera.sdk.util;

/**
 * The rules the login pages put to what is typed.
 */
public class RegisterCheck {

	/** 4-32 letters, digits or underscores, the first a letter or digit. */
	public static boolean isAccountNameUseful(String name) {
		return name != null && name.matches("[A-Za-z0-9][A-Za-z0-9_]{3,31}");
	}

	/** 6-32 letters, digits or underscores. */
	public static boolean isPwdUseful(String pwd) {
		return pwd != null && pwd.matches("[A-Za-z0-9_]{6,32}");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** A mainland mobile number: 11 digits starting with 13-19. */
	public static boolean isMobileNO(String phone) {
		return phone != null && phone.matches("1[3-9][0-9]{9}");
	}
}
