/*
 * Checks a server for a newer build of the host app and carries the update from prompt to
 * download. updateV shows a wait dialog and sends the package name and version. On the UI thread
 * it then either hands off to pop or calls versionReqFinish on the listener. pop asks the player;
 * on confirm it opens an already downloaded APK in the installer or calls displayAlert, which
 * shows a spinning dialog and starts a DownFileTask. A shared Timer posts a message every two
 * seconds so the static handler can write the task's byte count into the dialog's text view.
 */
package com.elnera.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.DownFileTask;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 游戏版本更新
 */
public class update {

	static CusProcessDialog updatePB;
	/**
	 * The context must be an Activity, since the cast throws otherwise and every callback runs
	 * through its runOnUiThread. updatePB is dismissed on every outcome before the listener hears
	 * anything; once an update dialog is shown, only pop's cancel button tells the listener.
	 */
	public static void updateV(final Context context,String appVersion,final ElneraSDKInterface listener) {
		final Activity ac = (Activity) context;
		updatePB = new CusProcessDialog(context,"新版本检测中...",false);
		updatePB.show();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A null or empty version falls back to the installed versionCode, so a build with
			// versionCode 12 is reported as "12".
			if(appVersion==null||"".equals(appVersion))
			{
				appVersion = ""+info.versionCode;
				
			}
			String packageName = info.packageName;
			String url = HttpUtil.elneRa_GetUpdateURL("1.0", "0", packageName,appVersion,ElneraSDK.getAdvertInfo(context),ElneraSDK.getGameId(context),ElneraSDK.getAppKey(),"0");
			HttpUtil.elneRa_DoGet(url, new RequestListener() {
				
				@Override
				public void onIOException(IOException e) {
					ac.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							updatePB.dismiss();
							ZqDebug.debug("======版本更新IOException","======版本更新IOException");
							listener.versionReqFinish();
						}
					});
					
				}

				@Override
				public void onError(ZQException e) {
					e.printStackTrace();
					ac.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							updatePB.dismiss();
							ZqDebug.debug("======版本更新onError","======版本更新onError");
							listener.versionReqFinish();
						}
					});
				}

				@Override
				public void onComplete(int status, final String response) {
					ZqDebug.debug("==版本能更新网络回传",response);
					// Any status other than 200 is handled like a failure: the dialog closes and
					// the listener is told to go on.
					if(status==200)
					{
						ac.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updatePB.dismiss();
								Map<String,String> updateMap = HttpUtil.elneRa_AnalyticalUpdateVersionData(response,context);
								// A null result from the parser means there is no usable update
								// data, so the game goes on as if it were current.
								if(updateMap==null)
								{
									listener.versionReqFinish();
								}
								else
								{
									String downUrl = updateMap.get("downUrl").toString();
									String Updatestatus =  updateMap.get("status").toString();
									msg =  updateMap.get("msg").toString();
									String Updatesize =  updateMap.get("size").toString();
									
									// Status "2" is the forced case, and pop adds no cancel button
									// for it; "1" is optional; any other value means no update.
									if(Updatestatus.equals("2"))
									{
										// The literal text "null" is checked along with null and
										// empty, so a missing server message is replaced by a
										// default that gives the size in megabytes and advises
										// wifi.
										if(("null".equals(msg) || msg == null || "".equals(msg) ))
										{
											msg ="游戏版本过低，请下载新版本，大小" + Updatesize + "M，建议在wifi环境中下载";
										}
										pop(context,Updatestatus, downUrl, updateMap.get("version").toString(), msg,listener);
									}
									else if(Updatestatus.equals("1"))
									{
										if(("null".equals(msg) || msg == null || "".equals(msg) )){
											msg ="游戏有新版本，请下载新版本，大小" + Updatesize + "M，建议在wifi环境中下载";
										}
										pop(context,Updatestatus, downUrl, updateMap.get("version").toString(), msg,listener);
									}
									else
									{
										//不需要更新
										listener.versionReqFinish();
									}
								}
							}
						});
					}
					else
					{
						ac.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updatePB.dismiss();
								ZqDebug.debug("==版本最新的网络回传","======");
								listener.versionReqFinish();
							}
						});
					}
					
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			updatePB.dismiss();
			ZqDebug.debug("======版本更新catchException ","======版本更新catch Exception");
			listener.versionReqFinish();
		}
	}

	@SuppressLint("ShowToast")
	static void pop(final Context context,String status, final String url, final String ver,
			String msg,final ElneraSDKInterface listener) {
		android.app.AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setCancelable(false);
		dialog.setTitle("版本更新");
		dialog.setMessage(msg);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			
				
				// For ".../game.v2.apk" with version "105", urlFileName is "game.v2.apk", the
				// first dot is at index 4, and the name becomes "game105.apk".
				String urlFileName = url.substring(url.lastIndexOf('/') + 1);
			    // An address whose last part has no dot gives its whole last part as the name.
			    int dot = urlFileName.indexOf(".");
			    final String filename = (dot < 0 ? urlFileName : urlFileName.substring(0, dot))
			            + ver + ".apk";
			    ZqDebug.debug("==文件名称",filename);
			    final File rltFile = new File(DownFileTask.getPath(context) + filename);  
			    
			    // A file with that name in the download folder is taken as a finished earlier
			    // download and goes straight to the installer through a view intent with the APK
			    // MIME type.
			    if (rltFile.exists()) { 
			     //Toast.makeText 下面的方法主要是用来提示玩家，显示效果与alert对话框差不多 
			     Toast.makeText(context, "已经检测到上次下载的更新内容", 10000).show(); 
			     String myFileName = DownFileTask.getPath(context) + filename;   
			     String fileType = "application/vnd.android.package-archive";   
			     Uri uri = Uri.fromFile(new File(myFileName));   
			     Intent intent = new Intent(Intent.ACTION_VIEW);   
			     intent.setDataAndType(uri, fileType); 
			     context.startActivity(intent);  

			    
			    
			    } else {   
			        //显示下载进度对话框并开始下载
			    	Toast.makeText(context, "已经开始下载，完成后我们会通知您", 10000).show();
			    	 displayAlert(context, filename, url);
			    }
			    
			}
		});
		// Only the optional status gets a cancel button; the builder is not cancelable, so for
		// status "2" confirm is the only choice.
		if(status.equals("1"))
		{
			dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(context, "取消",5000).show();
					listener.versionReqFinish();
				}
			});
		}
		dialog.create();
		dialog.show();
	}

	
	

	/**
	 * One Timer serves the whole process; each download schedules a new task on it, and task holds
	 * the latest one.
	 */
	private static Timer timer = new Timer();
	private static TimerTask task;

	/**
	 * The no-argument constructor ties messages to the looper of the thread that first loads this
	 * class; the timer thread only posts what=1.
	 */
	static Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int curSize = DownFileTask.curSize;
				String speed = "";
				String speedstr = "";
				// From one mebibyte up the count shows in M, from 1024 up in K, both to two
				// decimals: 1572864 gives "1.50M", 2048 gives "2.00K". Below 1024 speed stays
				// empty, so only "/" and the total show.
				if (curSize / (1024 * 1024) > 0) {
					float s = (float) curSize / (float) (1024 * 1024);
					DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0   
						speedstr = df.format(s);
					speed = speedstr + "M";
					
				} else if ((curSize / 1024) > 0) {
					float s = (float) curSize / (float) 1024;
					DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0   
						speedstr = df.format(s);
					speed = speedstr + "K";
					
				}
				myTextView.setText(speed + "/"+ DownFileTask.strFileSize);
				break;

			default:
				break;
			}
		}

	};

	static TextView myTextView;
	static ImageView myImageView;
	/**
	 * Holds the update message between the server reply and pop.
	 */
	static String msg;

	
	private static void listenProgressChange() {
	   task = new TimerTask() {
	    @Override
	    public void run() {
	     Message message = new Message();
	     message.what = 1;
	     handler.sendMessage(message);
	    }
	   };
	   // The first tick comes after two seconds, then one every two seconds until the task is
	   // cancelled.
	   timer.schedule(task, 2000, 2000);
	}


	
	
	
	/**
	 * The layout, style and the img and loading_text ids are looked up by name, so the host app
	 * must ship them.
	 */
	private static void displayAlert(Context context,String fileName,String url) {
		
		 LayoutInflater inflater = LayoutInflater.from(context);
		 View view = inflater.inflate(MResource.getIdByName(context, "layout", "loading_process_dialog_anim"), null);
		 Dialog dia = new Dialog(context,MResource.getIdByName(context, "style", "edit_AlertDialog_style"));
		 dia.setCanceledOnTouchOutside(false);
		 dia.setContentView(view); 
		 dia.setCancelable(false);
		 
		 myImageView = (ImageView)view.findViewById(MResource.getIdByName(context, "id", "img"));
		 myTextView = (TextView)view.findViewById(MResource.getIdByName(context, "id", "loading_text"));
		 
		 // A full turn about the image centre every 900 ms, repeated forever at a steady speed,
		 // serves as the spinner.
		 Animation hyperspaceJumpAnimation = new RotateAnimation(0, +360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		 hyperspaceJumpAnimation.setRepeatCount(Animation.INFINITE);
		 hyperspaceJumpAnimation.setDuration(900);
		 hyperspaceJumpAnimation.setInterpolator(new LinearInterpolator());
		 myImageView.startAnimation(hyperspaceJumpAnimation);
		 
		 /** 显示对话框 */ 
		 dia.show();
		 
		 
		 // Polling starts only after myTextView is set, because the handler writes into it on
		 // every tick.
		 listenProgressChange();
		 // The download dismisses the dialog when it ends: the progress is no longer read.
		 final TimerTask progress = task;
		 // The task is copied to a local so that a later download, which replaces the static task,
		 // cannot make this dialog cancel the wrong one.
		 dia.setOnDismissListener(new DialogInterface.OnDismissListener() {
			 @Override
			 public void onDismiss(DialogInterface dialog) {
				 progress.cancel();
			 }
		 });
		 
		 DownFileTask downFile = new DownFileTask(context,fileName,dia);
		 downFile.execute(url); 	
	}
}
