/*
 * Shows a two-button dialog when no network is found; it takes an Activity because the dialog
 * needs its window.
 */
package com.talralia.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

public class PromptManager {

	/** Tells that there is no network and offers the network settings. */
	public static void showNoNetWork(final Activity context) {
		new AlertDialog.Builder(context).setTitle("网络连接异常").setMessage("当前没有可用的网络，请设置网络")
				.setPositiveButton("设置网络", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						// Starts the system wireless settings; the cancel button's null listener
						// just closes the dialog.
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}
}
