package com.talralia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.talralia.app.activity.R;

/** A modal loading dialog: a spinner and a message. */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before setMessage, whose findViewById looks in it.
		dialog.setContentView(R.layout.progress_round);
		// Back and outside touches don't close it; the caller must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	public CustomProgressDialog setMessage(String msg) {
		((TextView) findViewById(R.id.tv_loadingmsg)).setText(msg);
		return this;
	}
}
