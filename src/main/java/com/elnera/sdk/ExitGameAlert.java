package com.elnera.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks the player whether to leave the game, and tells the game the answer.
 */
public class ExitGameAlert {

	public static void showTheAlert(Context context, final ElneraSDKInterface listener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setCancelable(false);
		dialog.setTitle("退出游戏");
		dialog.setMessage("确定要退出游戏吗？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.exitGameFinish();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.exitGameCancel();
			}
		});
		dialog.show();
	}
}
