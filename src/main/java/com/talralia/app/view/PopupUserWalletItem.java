/*
 * Shows a full-screen wallet popup below an anchor view, fills its text fields from a string map
 * the caller supplies, and turns its buttons into either a transfer screen or a background
 * request. Each request task posts the map's username as a small JSON body, shows a progress
 * dialog before the call and hides it after, then parses the reply's "list" array into maps and
 * opens a further popup with them. Replies are checked in order: null or empty, then the literal
 * "503", then an "error" field that must equal "1". The dialog field is shared by all three tasks,
 * and userMoneyRankList is replaced by both the rank task and the transfer-log task.
 */
package com.talralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talralia.app.activity.R;
import com.talralia.app.activity.UserWalletTransferActivity;
import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.ViewUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
*   
    * 类描述：用户钱包 点击弹出小弹出框
    */
public class PopupUserWalletItem implements View.OnClickListener{
	private Button appToGame;//app 转入到 游戏
	private Button gameToApp ;//游戏 转入到app
	private Button appToGameLog;///app 转入 到游戏 的日志
	private Context context;
	/**
	 * Wallet values keyed by name: initView shows them, onClick checks "roleId" in them and
	 * forwards them to the transfer screen, and each task reads "username" from them.
	 */
	private Map<String , String> map;
	private View parent;
	private PopupWindow popupWindow;  
	/**
	 * Rebuilt by paseArrayJson each time the income request succeeds, then handed to the income
	 * popup.
	 */
	private List<Map<String, String>> userFinanceList;//收益记录 列表
	/**
	 * Written by both UserMoneyRankTask and AppTransferGameLogTask, so it holds whichever list was
	 * parsed last.
	 */
	private List<Map<String, String>> userMoneyRankList;
	/**
	 * Created lazily by showProgress and set back to null by dismissProgress, so each request
	 * after a dismiss gets a new dialog.
	 */
	private CustomProgressDialog customProgressDialog;
	
	private TextView appSilverTotal;//发表妦纸币
	private TextView appGoldTotal;//发表元宝总数
	private TextView appStarTotal;////发表星数总数
	private TextView gameSilverTotal;///妦纸币总数
	private TextView gameGoldTotal;//元宝总数
	private TextView gameStarTotal;//星数总数
	
	private TextView appAssetRank;//APP内资产排名
	private TextView appIncomeGold;//APP日收益元宝
	private TextView appIncomeExp;//APP日收益经验
	private TextView appItemCount;//APP道具数量
	private TextView vipGrade;//VIP等级
	private TextView transferCount;//APP转入游戏 次数
	private Button appFinanceList;
	private Button appMoneyRank;
	/**
	 * Only stores references; nothing is inflated until showWindow is called.
	 */
	public PopupUserWalletItem(Context context , Map<String , String> map,View parent){
		this.context = context;
		this.map = map;
		this.parent = parent;
	}
	
	
	public void showWindow() {
		// The popup and its views are built on the first call and reused, so initView runs once
		// and later calls show the texts set then, even if the map has changed since.
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popupwindow_user_money , null);
			initView(view);
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		
		// Focusable plus outside-touchable with a background drawable lets a touch outside the
		// popup or the back key dismiss it; without a background many Android versions ignore
		// those dismissals.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());  
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		// The popup is as wide as the screen (its width is MATCH_PARENT, -1, not a size in
		// pixels), so it takes no offset.
		int xPos = 0;
		// These logs are the only use of windowManager here.
		Log.i("coder", "windowManager.getDefaultDisplay().getWidth()/2:" + windowManager.getDefaultDisplay().getWidth()/2);
		Log.i("coder", "popupWindow.getWidth()/2:" + popupWindow.getWidth()/2);
		Log.i("coder", "xPos:" + xPos);
		// Anchors the popup directly below parent with both offsets zero.
		popupWindow.showAsDropDown(parent, xPos, 0);
	}
	
	private void initView(View view){
		appSilverTotal = (TextView)view.findViewById(R.id.appSilverTotal);
		appGoldTotal = (TextView)view.findViewById(R.id.appGoldTotal);
		appStarTotal = (TextView)view.findViewById(R.id.appStarTotal);
		
		gameSilverTotal=(TextView)view.findViewById(R.id.gameSilverTotal);
		gameGoldTotal =(TextView)view.findViewById(R.id.gameGoldTotal);
		gameStarTotal=(TextView)view.findViewById(R.id.gameStarTotal);
		
		appAssetRank = (TextView)view.findViewById(R.id.appAssetRank);
		appIncomeGold = (TextView)view.findViewById(R.id.appIncomeGold);
		appIncomeExp = (TextView)view.findViewById(R.id.appIncomeExp);
		appItemCount = (TextView)view.findViewById(R.id.appItemCount);
		vipGrade = (TextView)view.findViewById(R.id.vipGrade);
		transferCount = (TextView)view.findViewById(R.id.transferCount);
		// Keys missing from the map give null, which a TextView shows as empty text.
		appSilverTotal.setText(map.get("appSilverTotal"));
		appGoldTotal.setText(map.get("appGoldTotal"));
		appStarTotal.setText(map.get("appStarTotal"));
		
		gameSilverTotal.setText(map.get("gameSilverTotal"));
		gameGoldTotal.setText(map.get("gameGoldTotal"));
		gameStarTotal.setText(map.get("gameStarTotal"));
		
		appAssetRank.setText(map.get("appAssetRank"));
		appIncomeGold.setText(map.get("appIncomeGold"));
		appIncomeExp.setText(map.get("appIncomeExp"));
		appItemCount.setText(map.get("appItemCount"));
		// String concatenation turns a missing "vipGrade" into "Vip null".
		vipGrade.setText("Vip "+map.get("vipGrade"));
		// Shown as valid count over total count; for example "2" and "5" give "2/5".
		transferCount.setText(map.get("validToGameCount")+"/"+map.get("appToGameCount"));
		
		//收益记录
		appFinanceList = (Button)view.findViewById(R.id.appFinanceList);
		// This object is the one listener for all five buttons; onClick tells them apart by view
		// id.
		appFinanceList.setOnClickListener(this);
		//APP内资产排行
		appMoneyRank = (Button)view.findViewById(R.id.appMoneyRank);
		appMoneyRank.setOnClickListener(this);
		
		//APP转入到游戏
		appToGame = (Button)view.findViewById(R.id.appToGame);
		appToGame.setOnClickListener(this);
		//APP转账日志
		appToGameLog = (Button)view.findViewById(R.id.appToGameLog);
		appToGameLog.setOnClickListener(this);
		//游戏转入APP
		gameToApp = (Button)view.findViewById(R.id.gameToApp);
		gameToApp.setOnClickListener(this);
	}
	 /**
     * 点击各控件触发的事件
     */
	@Override
	public void onClick(View v) {
		
		// Each click creates a new task, because an AsyncTask instance may be executed only once.
		if (v.getId()==R.id.appFinanceList) {
			//收益记录
			UserIncomeListTask userIncomeListTask = new UserIncomeListTask();
			userIncomeListTask.execute();
		}else if(v.getId()==R.id.appMoneyRank){
			//APP内资产排行
			UserMoneyRankTask userMoneyRankTask = new UserMoneyRankTask();
			userMoneyRankTask.execute();
		}else if(v.getId()==R.id.appToGame) {
			// A transfer is opened only when roleId is non-null, is not the text "null" and is not
			// empty; any other value gets a toast instead.
			if(map.get("roleId")!=null&&!"null".equals(map.get("roleId"))&&!"".equals(map.get("roleId"))){
				//装入  app转入游戏
				Intent intent  = new Intent(context, UserWalletTransferActivity.class);
				// transferFlag "1" marks app-to-game; the game-to-app branch sends "2" to the same
				// activity.
				intent.putExtra("transferFlag", "1");
				// The cast succeeds only when the caller's map is a Serializable type such as
				// HashMap; any other type throws ClassCastException here.
				intent.putExtra("map", (Serializable)map);
				context.startActivity(intent);
			}else{
				ViewUtil.showToast(context, R.string.game_user_id_null);
			}
		}else if(v.getId()==R.id.gameToApp) {
			if(map.get("roleId")!=null&&!"null".equals(map.get("roleId"))&&!"".equals(map.get("roleId"))){
				//装入  游戏app转入
				Intent intent  = new Intent(context, UserWalletTransferActivity.class);
				intent.putExtra("transferFlag", "2");
				intent.putExtra("map", (Serializable)map);
				context.startActivity(intent);
			}else{
				ViewUtil.showToast(context, R.string.game_user_id_null);
			}
		}
		else if(v.getId()==R.id.appToGameLog) {
			AppTransferGameLogTask appTransferGameLogTask =new AppTransferGameLogTask();
			appTransferGameLogTask.execute();
		}
	}
	
	/**
	 * 解析用户收益记录
	 * @param list
	 * @throws JSONException
	 */
	public void paseArrayJson(JSONArray list)throws JSONException{
		// A new list on every call, so earlier records are replaced rather than added to.
		userFinanceList = new ArrayList<Map<String , String>>();
		/**
		 *  总妦纸币 ：totalMoney
		 *  收益:incomeMoney   经验：incomeExperience 
		 *  时间戳：dateTime
		 */
		for (int i = 0; i < list.length(); i++) {
			// getJSONObject and getString throw JSONException on a missing element or key, ending
			// the parse with only the rows read so far in the field.
			JSONObject jo = list.getJSONObject(i);
			// This local map hides the field of the same name inside the loop.
			Map<String , String> map = new HashMap<String , String>();
			map.put("totalMoney", jo.getString("totalMoney"));
			map.put("incomeMoney", jo.getString("incomeMoney"));
			map.put("incomeExperience", jo.getString("incomeExperience"));
			map.put("dateTime", jo.getString("dateTime"));
			userFinanceList.add(map);
		}
	}
	
	/**
	 * 显示提示框，为空时先创建
	 */
	public void showProgress(Context context){
		// The context argument is used only when a dialog is created; while one exists it is shown
		// again as it is.
		if (customProgressDialog == null) {
			customProgressDialog = CustomProgressDialog.createDialog(context);
			customProgressDialog.setMessage("正在加载中...");
		}
		customProgressDialog.show();
	}
	
	/**
	 * 隐藏提示框
	 */
	public void dismissProgress(){
		if (null != customProgressDialog) {
			customProgressDialog.dismiss();
			// Clearing the field makes the next showProgress build a new dialog.
			customProgressDialog = null;
		}
	}
	
	/**
	 * APP转入游戏日志
	 */
	class AppTransferGameLogTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread, so the dialog is up before the request starts.
			showProgress(context);
		}

		@Override
		protected String doInBackground(Void... params) {
			// JSONObject.quote adds the surrounding quotes and escapes special characters, so a
			// username such as a"b becomes "a\"b" inside the body.
			String info = "{\"username\":"+JSONObject.quote(map.get("username"))+"}";
			// Runs on a worker thread; its return value is handed to onPostExecute on the UI
			// thread.
			return HttpUtils.getActionResult(context,"transfer/appTransferGameLog", info);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed first so the dialog goes away on every outcome, including parse failures.
			dismissProgress(); // 隐藏提示框
			Log.i("x", "获取资产明细 ："+result);
			if(result!=null&&!"".equals(result)){//服务器正常响应
				// The literal text "503" from the request is shown as a connection timeout.
				if ("503".equals(result)) {
					ViewUtil.showToast(context, R.string.connect_time_out);
				}else{
					try {
						JSONObject jo = new JSONObject(result);
						String errorCode = jo.getString("error");
						// Only "1" counts as success; any other code shows the generic data
						// failure toast.
						if("1".equals(errorCode)){
							JSONArray list = jo.getJSONArray("list");
							userMoneyRankList = new ArrayList<Map<String, String>>();
							for (int i = 0; i < list.length(); i++) {
								JSONObject arrayResult = list.getJSONObject(i);
								Map<String , String> map = new HashMap<String , String>();
								map.put("id", arrayResult.getString("id"));
								map.put("username", arrayResult.getString("username"));
								map.put("gold", arrayResult.getString("gold"));
								map.put("silver", arrayResult.getString("silver"));
								// The JSON key "start" is stored under "exp" in the row map.
								map.put("exp", arrayResult.getString("start"));
								map.put("is_exist_items", arrayResult.getString("is_exist_items"));
								map.put("counts", arrayResult.getString("counts"));
								map.put("status", arrayResult.getString("status"));
								map.put("remark", arrayResult.getString("remark"));
								map.put("create_time", arrayResult.getString("create_time"));
								userMoneyRankList.add(map);
							}
							
							// The parsed rows go to a new popup anchored to the same parent view.
							PopupAppTransferGameLog  appTransferGameLog = new PopupAppTransferGameLog(context, userMoneyRankList,parent);
							appTransferGameLog.showWindow();
						}else{
							ViewUtil.showToast(context, R.string.data_get_fail);
						}
					} catch (JSONException e) {
						// A malformed reply only prints the trace: no toast and no popup follow.
						e.printStackTrace();
					}
				}
			}else{
				ViewUtil.showToast(context, R.string.server_no_response);
			}
		}
	}
	
	/**
	 * 用户的收益记录
	 */
	class UserIncomeListTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(context);
		}

		@Override
		protected String doInBackground(Void... params) {
			String info = "{\"username\":"+JSONObject.quote(map.get("username"))+"}";
			// Same request shape as the other tasks, sent to the income list action.
			return HttpUtils.getActionResult(context,"wallet/userIncomeList", info);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgress(); // 隐藏提示框
			Log.i("x", "获取资产明细 ："+result);
			if(result!=null&&!"".equals(result)){//服务器正常响应
				if ("503".equals(result)) {
					ViewUtil.showToast(context, R.string.connect_time_out);
				}else{
					try {
						JSONObject jo = new JSONObject(result);
						String errorCode = jo.getString("error");
						if("1".equals(errorCode)){
							JSONArray list = jo.getJSONArray("list");
							// Fills userFinanceList, which the next line passes on; a
							// JSONException here skips the popup.
							paseArrayJson(list);
							PopupUserIncomeList popupUserIncomeList = new PopupUserIncomeList(context, userFinanceList,parent);
							popupUserIncomeList.showWindow();
						}else{
							ViewUtil.showToast(context, R.string.data_get_fail);
						}
					} catch (JSONException e) {
						
						
						// A parse failure leaves the user with no message, only the printed trace.
						e.printStackTrace();
					}
				}
			}else{
				ViewUtil.showToast(context, R.string.server_no_response);
			}
		}
	}
	
	
	/**
	 * 用户的 APP内资产排行
	 */
	class UserMoneyRankTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(context);
		}

		@Override
		protected String doInBackground(Void... params) {
			String info = "{\"username\":"+JSONObject.quote(map.get("username"))+"}";
			// Same username body, sent to the money rank action.
			return HttpUtils.getActionResult(context,"wallet/userMoneyRank", info);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgress(); // 隐藏提示框
			Log.i("x", "获取资产明细 ："+result);
			if(result!=null&&!"".equals(result)){//服务器正常响应
				if ("503".equals(result)) {
					ViewUtil.showToast(context, R.string.connect_time_out);
				}else{
					try {
						JSONObject jo = new JSONObject(result);
						String errorCode = jo.getString("error");
						if("1".equals(errorCode)){
							JSONArray list = jo.getJSONArray("list");
							// The reply must also carry a "myRank" object; without it
							// getJSONObject throws and no popup is shown.
							JSONObject myRank =jo.getJSONObject("myRank");
							userMoneyRankList = new ArrayList<Map<String, String>>();
							for (int i = 0; i < list.length(); i++) {
								JSONObject arrayResult = list.getJSONObject(i);
								Map<String , String > map = new HashMap<String , String>();
								map.put("username", arrayResult.getString("username"));
								map.put("totalMoney", arrayResult.getString("totalMoney"));
								map.put("rankNumber", arrayResult.getString("rankNumber"));
								userMoneyRankList.add(map);
							}
							
							// The current user's own rank goes to the popup separately from the
							// ranked list.
							PopupUserMoneyRank userMoneyRank = new PopupUserMoneyRank(context, userMoneyRankList, myRank, parent);
							userMoneyRank.showWindow();
						}else{
							ViewUtil.showToast(context, R.string.data_get_fail);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else{
				ViewUtil.showToast(context, R.string.server_no_response);
			}
		}
	}
}
