/*
 * Shows the SDK's help and service pages inside a WebView. The static startMe stores the target
 * page, the launching context and the callback in static fields, then starts the activity.
 * onCreate builds the screen, wires the toolbar images and sends a GET request with this activity
 * as its listener. onComplete parses the reply into a URL array and, on status 200, picks the URL
 * to load from targetPage; other statuses stop loading and show a toast. The WebViewClient shows
 * the loading dialog when a page starts and hides it when the page finishes.
 */
package com.elnera.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.CusProcessDialog;

import java.io.IOException;
import java.util.List;

public class OnlineServiceActivity extends Activity implements RequestListener {
	/**
	 * These four URL fields are set only by onComplete on status 200, from parsed slots 0 to 3 in
	 * the order news, question, gift, service address.
	 */
	private static String gameNewsUrl;
	private static String gameQuestion;	
	private static String gameGift;
	private static String kfEmail;		//当前玩家的客服邮箱地址
	/**
	 * A value of 1 selects the question page, 2 the gift page, 3 the service address, and any
	 * other value the news page.
	 */
	private static int targetPage;
	private ImageView gamecenter;
	private ImageView gamecenterback;
	private ImageView bbs;
	private ImageView goback;
	private ImageView webrefresh;
	private ImageView online;
	private Button manualServiceBtn;
	private Button faqBtn;
	private WebView onlineServiceWebView;
	/**
	 * onCreate sets a five-slot array, onComplete replaces it with the parser's result, and
	 * onError blanks slots 0 to 3.
	 */
	private String[] needUrl;
	CusProcessDialog cusProcessDialog;
	static Context mContext;
	static ElneraSDKInterface listener;
	/**
	 * Passed with the game mark to HttpUtil.elneRa_GetViewUrl; no shown code changes it.
	 */
	String key = "0";

	/**
	 * The values go into static fields before startActivity so that onCreate can read them, so a
	 * later call overwrites them for every instance.
	 */
	public static void startMe(Context context, int page,ElneraSDKInterface callBack){
		targetPage = page;
		mContext = context;
		listener=callBack;
		Intent intent = new Intent(context, OnlineServiceActivity.class);
		context.startActivity(intent);
	}


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A status of 1 locks the screen to sensor portrait and 2 to sensor landscape; any other
		// value keeps the declared orientation.
		if(ElneraSDK.sStatus == 1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}else if(ElneraSDK.sStatus == 2){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		if(!ElneraSDK.needStatus){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  // 设置全屏
		}
		
		// The layout and view ids are resolved by name at run time through MResource; the view ids
		// are looked up with mContext, the launching context.
		setContentView(MResource.getIdByName(getApplication(), "layout", "onlineservice_activity"));

		cusProcessDialog = new CusProcessDialog(this, "加载中...", true);
		
		gamecenterback = (ImageView)findViewById(MResource.getIdByName(mContext, "id", "gamecenterback"));
		gamecenter = (ImageView)findViewById(MResource.getIdByName(mContext, "id", "gamecenter"));
		bbs = (ImageView)findViewById(MResource.getIdByName(mContext, "id", "bbs"));
		goback = (ImageView)findViewById(MResource.getIdByName(mContext, "id", "goback"));		
		webrefresh = (ImageView)findViewById(MResource.getIdByName(mContext, "id", "webrefresh"));
		online=(ImageView)findViewById(MResource.getIdByName(mContext, "id", "online"));
		onlineServiceWebView = (WebView)findViewById(MResource.getIdByName(mContext, "id", "onlineservicewebview"));
		needUrl = new String[5];
		
		if(cusProcessDialog != null || cusProcessDialog.isShowing()){
			cusProcessDialog.dismiss();
		}
		onlineServiceWebView.loadUrl(needUrl[1]);
		
		// The online and webrefresh images both reload the current page.
		online.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(cusProcessDialog != null || cusProcessDialog.isShowing()){
					cusProcessDialog.dismiss();
				}
				onlineServiceWebView.reload();
			}

		});
		
		webrefresh.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(cusProcessDialog != null || cusProcessDialog.isShowing()){
					cusProcessDialog.dismiss();
				}
				onlineServiceWebView.reload();
			}

		});
		
		// Steps back only when the WebView has history, otherwise the tap does nothing.
		goback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(cusProcessDialog != null || cusProcessDialog.isShowing()){
					cusProcessDialog.dismiss();
				}
				if(onlineServiceWebView.canGoBack()){
					onlineServiceWebView.goBack();
				}
			}

		});
		
		// bbs opens GameCenterActivity on page 2 and gamecenter opens it on page 0, each passing
		// the same callback, then this screen finishes.
		bbs.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				OnlineServiceActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if(cusProcessDialog != null || cusProcessDialog.isShowing()){
							cusProcessDialog.dismiss();
						}
						GameCenterActivity.startMe(OnlineServiceActivity.this,null,2, listener);
						OnlineServiceActivity.this.finish();
					}
				});
			}

		});

		gamecenter.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				OnlineServiceActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if(cusProcessDialog != null || cusProcessDialog.isShowing()){
							cusProcessDialog.dismiss();
						}
						GameCenterActivity.startMe(OnlineServiceActivity.this,null,0, listener);
						OnlineServiceActivity.this.finish();
					}
				});
			}

		});
		
		// Returns to the game through listener.backToGame, also finishes the launching activity
		// when it is a GameCenterActivity, then finishes this one; the cast requires mContext to
		// be an Activity.
		gamecenterback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				OnlineServiceActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if(cusProcessDialog != null || cusProcessDialog.isShowing()){
							cusProcessDialog.dismiss();
						}
					}
				});
				Activity ac =  (Activity)mContext;
				listener.backToGame();
				if(ac instanceof GameCenterActivity){
					((Activity) mContext).finish();
				}
				OnlineServiceActivity.this.finish();
			}
		});
		
		//获取玩家的GameMark
		String game = ElneraSDK.iGameMark;
		WebSettings webSetting = onlineServiceWebView.getSettings();  // 支持javascript 
		webSetting.setJavaScriptEnabled(true);  
		webSetting.setUseWideViewPort(true);  
		webSetting.setLoadWithOverviewMode(true);  
		webSetting.setSupportZoom(true);
		
		// Loading the URL here and returning true keeps every link inside this WebView instead of
		// handing it to another app.
		onlineServiceWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}


			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}



			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Any exception from show() is caught and printed, so a failed dialog does not
				// stop the page load.
				OnlineServiceActivity.this.runOnUiThread(new Runnable() {
					public void run() {				
						try{
							cusProcessDialog.show();
						}catch(Exception e){
							System.out.println("cusProcessDialog启动，失败！");
						}
					}
				});
				super.onPageStarted(view, url, favicon);
			}




			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				OnlineServiceActivity.this. runOnUiThread(new Runnable() {
	        		public void run() {
						// Checks isShowing first, so a page that finishes with no dialog open
						// skips the dismiss.
						if(cusProcessDialog != null && cusProcessDialog.isShowing()){
							cusProcessDialog.dismiss();
						}
	        		}
	        	});
			}

		});
		
		
		//调用http方法，传入参数，实现网络加载。
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetViewUrl(game,key),this);
	}

	/**
	 * Created on first use on the main looper; synchronized so that threads calling at the same
	 * time share one handler.
	 */
	Handler mUiThreadHandler;
	@Override
	public synchronized Handler getMainThreadHandler() {
		if (mUiThreadHandler == null) {
			mUiThreadHandler = new Handler(Looper.getMainLooper());
		}
		return mUiThreadHandler;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Math.random gives [0,1); times 8999 and truncated gives 0 to 8998, plus 1000 gives 1000 to
	 * 9998. For example, 0.5 becomes 4499.5, then 4499, then 5499.
	 */
	public static int getRandomNum() {
		int randomNum = 0;
		Double tempdou = Math.random();
		tempdou = tempdou * 8999;
		randomNum = tempdou.intValue()+1000;
		return randomNum;
	}
	
	/**
	 * The reply is parsed before the status is checked, so needUrl is replaced even when the
	 * request failed. Loads run through runOnUiThread because the WebView is used from the UI
	 * thread.
	 */
	@Override
	public void onComplete(int networkStatus, final String response) {
		//将response数据解析成数组，保存到needUrl中。
		needUrl = HttpUtil.elneRa_AnalyticalViewUrl(response);
		if(networkStatus==200){
			gameNewsUrl = needUrl[0];
			gameQuestion = needUrl[1];
			gameGift = needUrl[2];
			kfEmail=needUrl[3];
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
		if(targetPage==1){
			onlineServiceWebView.loadUrl(gameQuestion);
		}else if(targetPage==2){
			onlineServiceWebView.loadUrl(gameGift);
		}else if(targetPage==3){
			//客服邮箱由服务端返回，有则有值，否则为null 
			ZqDebug.debug("======kfmail", needUrl[3]);
			onlineServiceWebView.loadUrl(kfEmail);
		}else{
			onlineServiceWebView.loadUrl(gameNewsUrl);
		}
				}
			});
		}else if(networkStatus==403){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onlineServiceWebView.stopLoading();
					Toast.makeText(OnlineServiceActivity.this,HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
				}
			});
		}else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onlineServiceWebView.stopLoading();
					Toast.makeText(OnlineServiceActivity.this,HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
				}
			});
		}
	}



	@Override
	public void onIOException(IOException e) {

	}

	@Override
	public void onError(ZQException e) {
		// Clears slots 0 to 3 and shows a generic network toast through mContext; the WebView is
		// left as it is.
		needUrl[0]="";
		needUrl[1]="";
		needUrl[2]="";
		needUrl[3]="";
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, "网络异常，请重试", Toast.LENGTH_LONG).show();
			}
		});
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

	}
	
	@Override
	protected void onDestroy() {
		// The dismiss is wrapped in a try so that a failure is only printed and super.onDestroy
		// still runs.
		try{
			cusProcessDialog.dismiss();
		}catch(Exception e){
			System.out.println("myDialog取消，失败！");
		}
		super.onDestroy();
	}

	/**
	 * Returns true when at least one activity on the device resolves the given intent.
	 */
	public static boolean isEmailServiceAvailable(Context context, Intent intent) {  
	    PackageManager packageManager = context.getPackageManager();  
	    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);  
	    return list.size() > 0;  
	}
}
