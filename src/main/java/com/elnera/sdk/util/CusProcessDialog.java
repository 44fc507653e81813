package com.elnera.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message, shown while a request runs.
 */
public class CusProcessDialog extends ProgressDialog {

	public CusProcessDialog(Context context, String message, boolean cancelable) {
		super(context);
		setMessage(message);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
	}
}
