/*
 * Loads one payment URL in a WebView. startMe stores the URL and the callback in static fields
 * before it launches the activity. onCreate shows a loading dialog, keeps all navigation inside
 * the WebView, loads the URL, and hides the dialog each time a page finishes. The back image just
 * closes the screen.
 */
package com.elnera.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.util.CusProcessDialog;

public class PayActivity extends Activity {
	private static String payUrl;
	private WebView payWV;
	private ImageView pay_back;
	CusProcessDialog cusProcessDialog;
	public static ElneraSDKInterface _callback;
	
	/**
	 * Handles only message 1: if the WebView has not reached 100 progress, it hides the dialog and
	 * shows a timeout toast. The vertical margin of 0.5 places the toast halfway down the screen.
	 */
	Handler mHandler = new Handler() {		
		public void handleMessage(Message msg) {
			ZqDebug.debug("handleMessage", msg.what+"");
			 switch(msg.what)
			 {
				 // 判断支付页面是否加载超时
			 		case 1:
			 			// 页面还没加载完成，提示网络超时
			 			if(payWV != null && payWV.getProgress()<100){
			 				ZqDebug.debug("timeout", "timeout");
			 				cusProcessDialog.dismiss();
							Toast toast = Toast.makeText(PayActivity.this, "网络超时", Toast.LENGTH_SHORT);
							toast.setMargin(0, 0.5f);
							toast.show();
			 			}
			 			break;

				 default:
					 break;
			 }
		}
	};
	
	/**
	 * The URL and callback are passed through static fields, so the last call decides what the
	 * next onCreate loads.
	 */
	public static void startMe(Context context,String url,ElneraSDKInterface listener){
		payUrl=url;
		_callback =  listener;
		Intent intent = new Intent(context, PayActivity.class);
		context.startActivity(intent);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(ElneraSDK.sStatus == 1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}else if(ElneraSDK.sStatus == 2){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		
		setContentView(MResource.getIdByName(getApplication(), "layout", "pay_activity"));
		
		cusProcessDialog = new CusProcessDialog(this, "加载中...", true);
		
		payWV = (WebView)findViewById(MResource.getIdByName(getApplication(),"id","payWV"));
		
		WebSettings webSetting = payWV.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setUseWideViewPort(true);  
		webSetting.setLoadWithOverviewMode(true);  
		webSetting.setSupportZoom(true);

		// The dialog is shown before the first load and stays up until onPageFinished hides it.
		cusProcessDialog.show();
		
		payWV.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			// Hides the dialog on every finished page without checking whether it is showing.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				PayActivity.this. runOnUiThread(new Runnable() {
	        		public void run() {
						cusProcessDialog.dismiss();
	        		}
	        	});
			};
		});

		payWV.loadUrl(payUrl);	// 加载mobile端支付页面
		pay_back=(ImageView)findViewById(MResource.getIdByName(getApplication(), "id", "pay_back"));
		pay_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PayActivity.this.finish();
			}
		});
	}
	
	
	/**
	 * Leaves the keys to the default Activity handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
