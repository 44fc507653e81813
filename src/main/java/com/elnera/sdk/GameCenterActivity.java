/*
 * Shows SDK web pages in one WebView inside an activity whose orientation and full-screen mode
 * follow ElneraSDK flags, with image buttons that switch pages, reload, go back, open online
 * service or return to the game. The static start methods put the caller context, page choice,
 * URL, pay fields and callback into static fields before launching, so they must run before
 * onCreate and onComplete read them. onCreate requests the page list over HTTP, and the reply
 * arrives in onComplete, which keeps the parsed URLs in needUrl and loads the page chosen by
 * firstPage. One progress dialog is shown while a page loads and dismissed when it finishes or
 * fails.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.CusProcessDialog;

import java.io.IOException;

/**
 * Hosts one WebView for the SDK's game-center pages. Which page opens first is decided by the
 * static firstPage value that the start methods set, and the page list arrives later through onComplete.
 */
public class GameCenterActivity   extends Activity implements RequestListener{

	/**
	 * Context given to the last start call; the return-to-game button casts it to Activity, and
	 * the network error toasts show on it.
	 */
	static Context mContext;
	static int firstPage;
	private WebView gameWebView;
	private ImageView goback;
	private ImageView webrefresh;
	private ImageView gamecenterback;
	private ImageView gamenews;
	private ImageView gamegift;
	private ImageView gamequestion;
	/**
	 * Set only by startPay and read only by case 4 of onComplete to build the pay URL; startMe
	 * leaves the previous values in place.
	 */
	private static String _areaId;
	private static String _payMark;
	/**
	 * Callback from the last start call: backToGame runs when the return button is pressed, and it
	 * is handed on to OnlineServiceActivity.
	 */
	static ElneraSDKInterface listener;
	
	/**
	 * Created lazily by getMainThreadHandler.
	 */
	Handler mUiThreadHandler;
	/**
	 * Loaded as the first page when firstPage is 5.
	 */
	static String playUrl;
	CusProcessDialog cusProcessDialog;
	/**
	 * onCreate sets five null slots, so a button pressed before the reply finds null and only
	 * stops loading; onComplete then replaces it with the parsed array. Slot 2 backs the gift
	 * button and slot 4 the news button.
	 */
	String needUrl[];
	int requestCode;
	/**
	 * Sent with the game mark to build the page-list request URL.
	 */
	String key ="0";
	
	/**
	 * The activity gets no intent extras, so every value it needs is stored in a static field
	 * before startActivity is called.
	 */
	public static void startMe(Context context,String url,int show,ElneraSDKInterface sdkInterface) {
		mContext=context;
		firstPage=show;
		listener=sdkInterface;
		playUrl=url;
		Intent intent = new Intent(context, GameCenterActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * The fields are always overwritten, but the activity starts only when both pay values are
	 * non-null; otherwise a long toast says recharge is not available here and nothing opens.
	 */
	public static void startPay(Context context,String url,int show,String area_Id,String pay_Mark,ElneraSDKInterface sdkInterface) {
		mContext=context;
		firstPage=show;
		playUrl=url;
		_areaId=area_Id;
		_payMark=pay_Mark;
		listener=sdkInterface;
		ZqDebug.debug("======playUrl", playUrl);
		if(_payMark!=null && _areaId!=null){
			Intent intent = new Intent(context, GameCenterActivity.class);
			context.startActivity(intent);
		}else {
			Toast.makeText(context, "该游戏目前不支持游戏中心充值，请在游戏内进行充值操作。", Toast.LENGTH_LONG) .show();
		}
		
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 1 locks portrait and 2 locks landscape, both still following the sensor for upside-down
		// turns; any other value leaves the default orientation.
		if (ElneraSDK.sStatus == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		else if(ElneraSDK.sStatus == 2){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		// When needStatus is false the status bar is hidden.
		if(!ElneraSDK.needStatus){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The layout and view ids are found by name at runtime through MResource, so these names
		// must match the resources packaged with the app.
		setContentView(MResource.getIdByName(getApplication(), "layout","gamecenter_activity"));
		needUrl=new String[5];
		
		// One dialog is shared by every button and by the WebViewClient callbacks below.
		cusProcessDialog = new CusProcessDialog(this, "加载中...", true);
		
		gamecenterback=(ImageView) findViewById(MResource.getIdByName(this, "id", "gamecenterback"));
		gamenews=(ImageView) findViewById(MResource.getIdByName(this, "id", "gamecenter"));
		gamegift=(ImageView) findViewById(MResource.getIdByName(this, "id", "bbs"));
		goback=(ImageView) findViewById(MResource.getIdByName(this, "id", "goback"));
		webrefresh=(ImageView) findViewById(MResource.getIdByName(this, "id", "webrefresh"));
		gamequestion=(ImageView) findViewById(MResource.getIdByName(this, "id", "online"));
		gameWebView = (WebView) findViewById(MResource.getIdByName(this, "id","gamewebview"));
		gamequestion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (cusProcessDialog != null || cusProcessDialog.isShowing())  
						        cusProcessDialog.dismiss(); 
							// Opens the online service screen with mode 1 and the same callback,
							// then closes this one.
							OnlineServiceActivity.startMe(GameCenterActivity.this,1,listener);
							finish();
						}
					});
			}
		});
		webrefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cusProcessDialog != null || cusProcessDialog.isShowing())  
			        cusProcessDialog.dismiss(); 
				// Showing before reload covers the gap until onPageStarted shows it again and
				// onPageFinished dismisses it.
				cusProcessDialog.show();
				gameWebView.reload();
			}
		});
		goback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cusProcessDialog != null || cusProcessDialog.isShowing())  
			        cusProcessDialog.dismiss(); 
				// Without back history the press does nothing.
				if (gameWebView.canGoBack()) {
					gameWebView.goBack();
				}
			}
		});
		gamegift.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (cusProcessDialog != null || cusProcessDialog.isShowing())  
						        cusProcessDialog.dismiss(); 
							cusProcessDialog.show();
							if (needUrl[2]!=null) {
								gameWebView.loadUrl(needUrl[2]);
							} else {
								gameWebView.stopLoading();
							}
						}
					});
			}
		});
		gamenews.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (cusProcessDialog != null || cusProcessDialog.isShowing())  
						        cusProcessDialog.dismiss(); 
							cusProcessDialog.show();
							if (needUrl[4]!=null) {
								gameWebView.loadUrl(needUrl[4]);
							} else {
								gameWebView.stopLoading();
							}
						}
					});
				
			}
		});
		
		gamecenterback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (cusProcessDialog != null || cusProcessDialog.isShowing())  
						        cusProcessDialog.dismiss(); 
							// The start method must have been given an Activity context, because
							// this cast runs on every press.
							Activity ac = (Activity) GameCenterActivity.mContext;
	    					ZqDebug.debug("======game", ac+"");
	    					listener.backToGame();
	    					// When this screen was opened from OnlineServiceActivity, that screen
	    					// is closed too, so the user lands back in the game.
	    					if (ac instanceof OnlineServiceActivity) {
	        					ac.finish();
	    					}
							finish();
						}
					});
				
			}
		});
		WebSettings webSetting = gameWebView.getSettings();
		// JavaScript is on for the pages; a wide viewport with overview mode fits each page to the
		// screen width.
		webSetting.setJavaScriptEnabled(true);
	    webSetting.setUseWideViewPort(true);  
	    webSetting.setLoadWithOverviewMode(true);  
	    webSetting.setSupportZoom(true);
	
		gameWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
    			 runOnUiThread(new Runnable() {
    				
    				@Override
    				public void run() {
    					if (cusProcessDialog != null || cusProcessDialog.isShowing())  
    				        cusProcessDialog.dismiss(); 
    				}
    			});
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// show can throw if the window is no longer usable; the failure is printed
						// and the load goes on.
						try {
							cusProcessDialog.show();
						} catch (Exception e) {
							System.out.println("cusProcessDialog启动，失败！");
						}
					}
				});
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cusProcessDialog != null && cusProcessDialog.isShowing()) {
							cusProcessDialog.dismiss();
						}
					}
				});
			}
		});
		
		// Downloads are passed to whatever app handles ACTION_VIEW for the URL; when none does,
		// nothing opens. No file is saved here.
		gameWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					System.out.println("no app views the download: " + url);
				}
			}
		});
		
		// This activity is the RequestListener, so the reply reaches onComplete, onIOException or
		// onError. Each of them posts its UI work through runOnUiThread, which runs at once on the
		// UI thread and queues it from any other thread.
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetViewUrl(ElneraSDK.iGameMark,key),this);
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Math.random()*8999 lies in [0, 8999), the int cast gives 0 to 8998, and adding 1000 gives a
	 * number from 1000 to 9998.
	 */
	public static  int getRandomNum(){
  	   int randomNum = (int)(Math.random()*8999)+1000;
  	   return randomNum;
     }
	
	@Override
	public synchronized Handler getMainThreadHandler() {   
		if (mUiThreadHandler == null) {   
			mUiThreadHandler = new Handler(Looper.getMainLooper());   
		} 
		return mUiThreadHandler;   
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}
	
	@Override
	public void onComplete(final int networkStatus, final String response) {
		// needUrl is replaced before the status is checked, so a non-200 reply also overwrites it
		// with whatever the parser returns.
		needUrl=HttpUtil.elneRa_AnalyticalViewUrl(response);
		ZqDebug.debug("onComplete_ft",
				firstPage + "");
		ZqDebug.debug("onComplete_networkStatus", networkStatus + "");

		// Only 200 loads a page. 403 and every other status stop loading and show the error
		// message that HttpUtil takes from the response.
		if (networkStatus == 200) {
			
			// firstPage picks the first page. Values 1–3 open needUrl[1..3], 4 opens the pay URL, 5 opens
			// the URL given to the start method, 6 opens needUrl[0], and anything else opens
			// needUrl[4].
			switch (firstPage) {
			case 1:
				runOnUiThread(new Runnable() {
					public void run() {
						ZqDebug.debug("======needUrl[1]",needUrl[1]);
						if (needUrl[1]==null) {
							gameWebView.stopLoading();
						}else {
							gameWebView.loadUrl(needUrl[1]);
						}
					}
				});
				break;
			case 2:
				runOnUiThread(new Runnable() {
					public void run() {
						ZqDebug.debug("======needUrl[2]",needUrl[2]);
						if (needUrl[2]==null) {
							gameWebView.stopLoading();
						}else {
							gameWebView.loadUrl(needUrl[2]);
						}
						
					}
				});
				break;
			case 3:
				runOnUiThread(new Runnable() {
					public void run() {
						ZqDebug.debug("======needUrl[3]",needUrl[3]);
						if (needUrl[3]==null) {
							gameWebView.stopLoading();
						}else {
							gameWebView.loadUrl(needUrl[3]);
						}
					}
				});
				break;
				
			case 4:
				runOnUiThread(new Runnable() {
					public void run() {
						// The pay URL is built from the logged-in user name, the area id and pay
						// mark from startPay, and the login dialog's third-party type.
						gameWebView.loadUrl(HttpUtil.getPayUrl(GameCenterActivity.this,Users.getLogin_userName(),_areaId,_payMark,LoginDialogDefault.thirdType));
					}
				});
				break;
			case 5:
				runOnUiThread(new Runnable() {
					public void run() {
						gameWebView.loadUrl(playUrl);
					}
				});
				break;
			case 6:
				runOnUiThread(new Runnable() {
					public void run() {
						gameWebView.loadUrl(needUrl[0]);
					}
				});
				break;
			default:
				runOnUiThread(new Runnable() {
					public void run() {
						ZqDebug.debug("======needUrl[4]",needUrl[4]);
						if (needUrl[4]==null) {
							gameWebView.stopLoading();
						}else {
							gameWebView.loadUrl(needUrl[4]);
						}
					}
				});
				break;
			}
		} else if (networkStatus == 403) {
			runOnUiThread(new Runnable() {
				public void run() {
					gameWebView.stopLoading();
					Toast.makeText(GameCenterActivity.this,
							HttpUtil.getHttpErrorMsg(response),
							Toast.LENGTH_LONG).show();

				}
			});

		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					gameWebView.stopLoading();
					Toast.makeText(GameCenterActivity.this,
							HttpUtil.getHttpErrorMsg(response),
							Toast.LENGTH_LONG).show();

				}
			});

		}

	}

	@Override
	public void onIOException(IOException e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The toast uses the static caller context, not this activity.
				Toast.makeText(mContext,"网络异常，请重试",
						Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	public void onError(final ZQException e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Logs the exception, then shows the same retry toast as onIOException.
				ZqDebug.debug("======onError",String.valueOf(e));
				Toast.makeText(mContext,"网络异常，请重试",
						Toast.LENGTH_LONG).show();
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		try {
			// The dialog is dismissed before the activity goes away; any failure is printed and
			// super.onDestroy still runs.
			if (cusProcessDialog != null && cusProcessDialog.isShowing()) {
				cusProcessDialog.dismiss();
			}
		} catch (Exception e) {
			System.out.println("myDialog取消，失败！");
		}
		super.onDestroy();
	}
  
}
