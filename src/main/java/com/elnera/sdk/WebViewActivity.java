package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * A web page inside the game (ElneraSDK.openUrl); closing it tells the game webviewFinish.
 */
public class WebViewActivity extends Activity {

	static String webUrl;
	static ElneraSDKInterface _callback;

	public static void startMe(Context context, String url, ElneraSDKInterface callback) {
		webUrl = url;
		_callback = callback;
		context.startActivity(new Intent(context, WebViewActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (ElneraSDK.sStatus == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(MResource.getIdByName(this, "layout", "webview_activity"));
		((TextView) findViewById(MResource.getIdByName(this, "id", "title_model"))).setText(webUrl);
		WebView webView = (WebView) findViewById(MResource.getIdByName(this, "id", "webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(webUrl);
		findViewById(MResource.getIdByName(this, "id", "back_model")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		_callback.webviewFinish();
	}
}
