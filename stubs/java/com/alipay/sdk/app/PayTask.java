/*
 * STAND-IN for Alipay's PayTask (com.alipay.sdk.app), a billing service that can't be had here.
 * It answers unpaid: no Alipay account on the device, and a pay result that is not 9000 (the
 * person left the payment). Only a test's own call (answer) may set it otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean accountExists = false;
	private static String payResult = "resultStatus={6001};memo={用户中途取消};result={}";

	/** Sets what Alipay answers from now on. Only tests call it. */
	public static void answer(boolean hasAccount, String result) {
		accountExists = hasAccount;
		payResult = result;
	}

	public PayTask(Activity activity) {
	}

	public boolean checkAccountIfExist() {
		return accountExists;
	}

	/**
	 * Answers at once and ignores orderInfo, unlike Alipay, whose pay blocks while the person
	 * pays.
	 */
	public String pay(String orderInfo) {
		return payResult;
	}
}
