/*
 * Builds an unshown login dialog from a named layout, with two tab buttons that switch
 * highlighting and the account field's hint between two account types. open inflates the view,
 * wires both tabs, wraps the view in a Dialog with the named style and sets its window to a fixed
 * 650 by 550 before returning it; the caller must call show. The constructor only passes the
 * context to Dialog and open does not use it.
 */
package com.elnera.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class LoginDialog extends Dialog {
	/**
	 * Written to the window's layout params in open, so the dialog keeps this size whatever the
	 * screen size.
	 */
	private static final int HEIGHT = 550;
	private static final int WIDTH = 650;

	public LoginDialog(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	public static Dialog open(final Context context) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view =  mInflater.inflate(MResource.getIdByName(context, "layout","login_dialog_default"), null);
		final Button tmgiTab = (Button) view.findViewById(MResource.getIdByName(context, "id","tmgiTab"));
		final Button zqbTab = (Button) view.findViewById(MResource.getIdByName(context, "id","zqbTab"));
		final EditText account = (EditText) view.findViewById(MResource.getIdByName(context, "id", "account"));
		
		
		tmgiTab.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tmgiTab.setBackgroundResource(MResource.getIdByName(context,"drawable","login_dialog_tab_focus"));
				// The two listeners mirror each other: after either click the clicked tab has the
				// focus background and colour 0xFF4DD1DA, and the other has no background and
				// colour 0xFF8E8E8E.
				tmgiTab.setTextColor(0xFF4DD1DA);
				
				// setBackground needs API 16, hence the NewApi suppression on open.
				zqbTab.setBackground(null);
				zqbTab.setTextColor(0xFF8E8E8E);
				account.setHint("请输入手游互动账号");
			}
		});
		
		
		zqbTab.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				zqbTab.setBackgroundResource(MResource.getIdByName(context,"drawable","login_dialog_tab_focus"));
				zqbTab.setTextColor(0xFF4DD1DA);
				
				tmgiTab.setBackground(null);
				tmgiTab.setTextColor(0xFF8E8E8E);
				
				account.setHint("请输入星河网络通行证");
			}
		});
		
		
		Dialog loginDialog = new Dialog(context, MResource.getIdByName(context,"style","login_dialog"));
		loginDialog.setContentView(view);
		Window dialogWindow = loginDialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = WIDTH;
		p.height = HEIGHT;
		// setAttributes must be called again for the changed width and height to take effect.
		dialogWindow.setAttributes(p);
		return loginDialog;
	}
}
