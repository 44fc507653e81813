/*
 * Shows a full-width, content-high popup below an anchor with the user name saved in preferences,
 * then fills in forum grade and post and reply counts from a background request. The popup and its
 * text views are made on the first call and reused later. The request runs on a plain thread and
 * hands its results back through a Handler, so the popup is visible before the counts arrive.
 */
package com.talralia.app.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talralia.app.activity.R;
import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.SystemSettings;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupWindowBBSInfo {
	private PopupWindow popupWindow;
	private View view;
	private String username;
	private TextView nick_name;
	private TextView bbs_grade;
	private TextView release_bbs_count;
	private TextView release_comment_count;
	/**
	 * Created with the object, so it posts to the looper of the thread that constructed it; the
	 * view updates work only if that thread is the UI thread.
	 */
	private Handler handler = new Handler();
	private String nickName;
	public void showWindow(final View parent, final Context context , Map<String , String> map) {
		// Read on every call, so a changed saved name shows the next time the popup opens.
		username = SystemSettings.getPref(context, "username", "");
		nickName = SystemSettings.getPref(context, "username", "");
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.popupwindow_bbsinfo , null);
			nick_name = (TextView)view.findViewById(R.id.nick_name);
			bbs_grade = (TextView)view.findViewById(R.id.bbs_grade);
			release_bbs_count = (TextView)view.findViewById(R.id.release_bbs_count);
			release_comment_count = (TextView)view.findViewById(R.id.release_comment_count);
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		
		nick_name.setText(username);
		
		// The request runs on its own thread, so the popup appears first and the counts fill in
		// later, through the handler of the thread that created this object (the UI thread).
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The username is quoted and escaped into a one-field JSON body.
				String info = "{\"username\":"+JSONObject.quote(username)+"}";
				String result = HttpUtils.getActionResult(context,"bbs/queryInfoMg", info);
				Log.i("x", "查询论坛记--信息管理 ："+result);
				Log.i("x", "info"+info);
				try {
					JSONObject jo = new JSONObject(result);
					String error = jo.getString("error");
					// When the code is not "1", nothing is posted and the three fields keep their
					// earlier text.
					if("1".equals(error)){
						final String grade = jo.getString("bbs_grade");
						final String bbsCount = jo.getString("bbs_release_count");
						final String commentCount = jo.getString("comment_release_count");
						// Views may only be touched on the UI thread, so the values are captured
						// as finals and posted there.
						handler.post(new Runnable() {
							@Override
							public void run() {
								bbs_grade.setText(grade);
								release_bbs_count.setText("发帖数："+bbsCount);
								release_comment_count.setText("回帖数："+commentCount);
							}
						});
					}
					
				} catch (JSONException e) {
					// A malformed reply is only printed; the popup stays open with the name alone.
					e.printStackTrace();
				}
				
			}
		}).start();
		
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());  
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		// The popup is as wide as the screen (its width is MATCH_PARENT, -1, not a size in
		// pixels), so it takes no offset.
		int xPos = 0;
		Log.i("coder", "windowManager.getDefaultDisplay().getWidth()/2:" + windowManager.getDefaultDisplay().getWidth()/2);
		Log.i("coder", "popupWindow.getWidth()/2:" + popupWindow.getWidth()/2);
		Log.i("coder", "xPos:" + xPos);
		// Shown right away with zero offsets, usually before the worker thread has finished.
		popupWindow.showAsDropDown(parent, xPos, 0);
	}
}
