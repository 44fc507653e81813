/*
 * Shows the current armament race for the user stored under the "username" preference and lets
 * that user send more mercenaries. On create, HireAmountTask posts the username to
 * armamentRace/userHireAmount and, depending on the reply's error code, fills the prize, funds,
 * experience, mercenary, competitiveness and price fields, stores the race id and winner, and may
 * start a once-a-second countdown through the handler. The two price rows start UserHireTask with
 * a count of 1 or 10, and its reply refreshes the same fields. Tapping the item name opens the
 * item task only after a race id has been stored.
 */
package com.talralia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralia.app.asynctask.ArmamentAwardItemTask;
import com.talralia.app.utils.BitmapUtil;
import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.SystemSettings;
import com.talralia.app.utils.ViewUtil;
import com.talralia.app.view.SildingFinishLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 军备竞赛
 *
 */
public class ArmamentRaceActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = ArmamentRaceActivity.class.getSimpleName();
	private Context context = this;
	private TextView armamentItems,contender,armamentSilver,armamentExp,myMercenaries,endTime,competitiveness,onceMoney,tenMoney;//道具名称,经费,佣兵数量,获胜者,
	private Button back_model, action_model ;//左右按钮
	private TextView title_model ;//标题
	private LinearLayout onceMoneyLayout,tenMoneyLayout;
	private List<Map<String, String>> armamentRaceAwardList;
	/**
	 * Set only from a HireAmountTask reply with code 200 or 1, so the item click sees null until
	 * that reply arrives.
	 */
	private String armamentId;//军备竞赛最近的id
	private String awardUsername;//军备竞赛最有一期中奖人
	View parent;
	String username;
	/**倒计时*/  
    private long differentTime, days,hours,minutes,seconds;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_arms_race);
		
		username = SystemSettings.getPref(context, "username", "");
		
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.arms_race_layout);
		Bitmap bmp = BitmapUtil.ReadBitmapById(this, R.drawable.vehicle_bg, window_width,window_height);
		mSildingFinishLayout.setBackgroundDrawable(new BitmapDrawable(bmp));
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				ArmamentRaceActivity.this.finish();
			}
		});

		mSildingFinishLayout.setTouchView(mSildingFinishLayout);
		
		// initView runs first because HireAmountTask's onPostExecute writes into the views it
		// looks up.
		initView();
	    initData();
	}

	private void initView() {
		title_model = (TextView) findViewById(R.id.title_model);
		title_model.setText("军备争夺");
		
		action_model = (Button) findViewById(R.id.action_model);
		action_model.setOnClickListener(this);
		action_model.setText("战报");
		
		back_model = (Button) findViewById(R.id.back_model);
		back_model.setOnClickListener(this);
		
		
        contender = (TextView) findViewById(R.id.contender);//前一期获胜者
        armamentItems = (TextView) findViewById(R.id.armamentItems);//道具名称
        armamentItems.setOnClickListener(this);
        armamentSilver = (TextView) findViewById(R.id.armamentSilver);//经费
        armamentExp = (TextView) findViewById(R.id.armamentExp);//经历值
        myMercenaries = (TextView) findViewById(R.id.myMercenaries);//佣兵数量
        endTime = (TextView) findViewById(R.id.endTime);//结束时间
        competitiveness = (TextView) findViewById(R.id.competitiveness);//当前竞争力
        onceMoney = (TextView) findViewById(R.id.onceMoney);//增派一次佣兵对应的金额
        tenMoney = (TextView) findViewById(R.id.tenMoney);//增派十次佣兵对应的金额
        onceMoneyLayout = (LinearLayout) findViewById(R.id.onceMoneyLayout);
        onceMoneyLayout.setOnClickListener(this);
        tenMoneyLayout = (LinearLayout) findViewById(R.id.tenMoneyLayout);
        tenMoneyLayout.setOnClickListener(this);
	}

	private void initData() {
	  HireAmountTask hireAmountTask = new HireAmountTask();
	  hireAmountTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_model:
			onBackPressed();
			break;
		case R.id.action_model://战报
			Intent intent = new Intent(context,ArmamentRaceAwardActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		case R.id.armamentItems://道具信息
			parent = v;
			// Until a HireAmountTask reply has stored an id, the tap only shows a toast and no
			// task starts.
			if(armamentId != null && !"".equals(armamentId)){
				// Here the tapped view is passed, while the call after the code 200 reply passes
				// the root view.
				ArmamentAwardItemTask task = new ArmamentAwardItemTask(context,v,username, armamentId,awardUsername);
				task.execute();
			}else{
				ViewUtil.showToast(context, "当天的军备争夺生成有误,请与管理员联系,谢谢!") ;
			}
			break;
		case R.id.onceMoneyLayout://增派一次佣兵
			UserHireTask onceUserHireTask = new UserHireTask();
			// The count becomes params[0] in doInBackground and is sent as totalNum.
			onceUserHireTask.execute(1);
			break;
		case R.id.tenMoneyLayout://增派十次佣兵
			UserHireTask tenUserHireTask = new UserHireTask();
			tenUserHireTask.execute(10);
			break;
		}
	}
	
	
	/**	获取-雇佣金额 接口 */
	private class HireAmountTask extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected String doInBackground(Void... params) {
			//拼接字符串
			String info = "{\"username\":\""+username+"\"}";
			//获取网络操作结果
			return HttpUtils.getActionResult(context, "armamentRace/userHireAmount", info);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgress();
			
			Log.i("x", "获取-雇佣金额显示：" + result);
			
			// A null or empty body means no server response, while the bodies "503" and "555" are
			// matched whole before any JSON parsing.
			if(result != null && !"".equals(result)){
				if("503".equals(result)){	// 链接超时
					ViewUtil.showToast(context, R.string.connect_time_out);
				}else if("555".equals(result)){	// 数据接收失败
					ViewUtil.showToast(context, R.string.data_get_fail);
				}else{
					try {
						JSONObject jsonResult = new JSONObject(result);
						// getString throws when "error" or "msg" is absent, and the whole reply is
						// then dropped into the catch, which shows the server error.
						String errorCode = jsonResult.getString("error");
						String msgInfo = jsonResult.getString("msg");
						
						// Code 200 fills the prize fields and shows the winner in contender, but
						// leaves the mercenary, competitiveness and price fields as they are and
						// starts no countdown.
						if("200".equals(errorCode)){
							armamentItems.setText(jsonResult.getString("armamentItems"));
							armamentSilver.setText(jsonResult.getString("armamentSilver"));
							armamentExp.setText(jsonResult.getString("armamentExp"));
							armamentId = jsonResult.getString("armamentId");
							awardUsername = jsonResult.getString("username");
							contender.setText(awardUsername);
							
							ArmamentAwardItemTask task = new ArmamentAwardItemTask(context,title_model.getRootView(),username, armamentId,awardUsername);
							task.execute();
							
						}else if("201".equals(errorCode)){
							ViewUtil.showToast(context, msgInfo);
						}else if("1".equals(errorCode)){
							// Code 1 fills the full panel, and its local nowTime and endTime
							// strings hide the endTime TextView field inside this block.
							armamentItems.setText(jsonResult.getString("armamentItems"));
							armamentSilver.setText(jsonResult.getString("armamentSilver"));
							armamentExp.setText(jsonResult.getString("armamentExp"));
							myMercenaries.setText(jsonResult.getString("myMercenaries"));
							armamentId = jsonResult.getString("armamentId");
							String nowTime = jsonResult.getString("nowTime");//当前时间
							String endTime = jsonResult.getString("endTime");//结束时间
							competitiveness.setText(jsonResult.getString("competitiveness"));//当前竞争力
							onceMoney.setText(jsonResult.getString("onceAmount"));//增派一次佣
							tenMoney.setText(jsonResult.getString("tenAmount"));//增派十次佣
							// getTime sets differentTime and shows the first remaining-time text,
							// then the first tick is posted one second later.
							getTime(nowTime,endTime);
							Message msg = handler.obtainMessage(1);
							handler.sendMessageDelayed(msg, 1000); // send message
						}else{
							ViewUtil.showToast(context, msgInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ViewUtil.showToast(context, R.string.intern_serv_err);
					}
				}
			}else{
				ViewUtil.showToast(context, R.string.server_no_response);
			}
		}
	}
	
	/**
	 * The handler is created during construction on the main thread and runs the countdown there,
	 * one message per second.
	 */
	final Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case 1:  
                // Each tick subtracts a fixed 1000 ms rather than reading the clock, so the text
                // counts down from the server's nowTime.
                differentTime = differentTime - 1000;  
                getShowTime();
                // The chain of messages stops once the difference reaches zero or below, and the
                // end-time text is then hidden.
                if(differentTime>0){  
                    Message message = handler.obtainMessage(1);  
                    handler.sendMessageDelayed(message, 1000);// send message  
                }else{
                	endTime.setVisibility(View.GONE);
                }
                break;  
            }  
  
            super.handleMessage(msg);  
        }  
  
    };

    
	/**	增派佣兵 接口 */
	private class UserHireTask extends AsyncTask<Integer, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress("增派-提交中...");
		}

		@Override
		protected String doInBackground(Integer... params) {
			//拼接字符串
			String info = "{\"username\":\""+username+"\",\"totalNum\":\""+params[0]+"\"}";
			//获取网络操作结果
			return HttpUtils.getActionResult(context, "armamentRace/userHire", info);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgress();
			
			Log.i("x", "增派雇佣军操作：" + result);
			
			if(result != null && !"".equals(result)){
				if("503".equals(result)){	// 链接超时
					ViewUtil.showToast(context, R.string.connect_time_out);
				}else if("555".equals(result)){	// 数据接收失败
					ViewUtil.showToast(context, R.string.data_get_fail);
				}else{
					try {
						JSONObject jsonResult = new JSONObject(result);
						String errorCode = jsonResult.getString("error");
						String msgInfo = jsonResult.getString("msg");
						// Only code 1 refreshes the four fields, and every code shows msg as a
						// toast.
						if("1".equals(errorCode)){
							myMercenaries.setText(jsonResult.getString("myMercenaries"));
							competitiveness.setText(jsonResult.getString("competitiveness"));
							onceMoney.setText(jsonResult.getString("onceAmount"));
							tenMoney.setText(jsonResult.getString("tenAmount"));
							
							ViewUtil.showToast(context, msgInfo);
						}else{
							ViewUtil.showToast(context,msgInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ViewUtil.showToast(context, R.string.intern_serv_err);
					}
				}
			}else{
				ViewUtil.showToast(context, R.string.server_no_response);
			}
		}
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开界面后停止倒计时
        handler.removeMessages(1);
    }

    /**  
     * 读取两个时间的时间差  
     */  
    private void getTime(String nowTime,String endTime){  
        // Both strings must match this pattern; if a parse throws, the catch leaves differentTime
        // unchanged and the end-time text unset.
        SimpleDateFormat   df   =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        Date endDateTime = null;  
        Date nowDateTime = null;  
        try {  
            endDateTime = df.parse(endTime);  
            nowDateTime = df.parse(nowTime);  
            differentTime = endDateTime.getTime()-nowDateTime.getTime();  
            calculateTime();
            // The String parameter is reused for the formatted text, so this.endTime is needed to
            // reach the TextView.
            endTime = showDateTime();  
            this.endTime.setText(endTime);
            System.out.println("现在时间："+"diff "   +   differentTime);  
            System.out.println(+days+"天"+hours+"小时"+minutes+"分"+seconds+"秒");  
        } catch (Exception e) {  
            e.printStackTrace();  
            System.err.println(e.getMessage());  
        }  
  
    }  
    /**  
     * 计算两个时间的差值  
     */ 
    private void calculateTime(){  
        // The milliseconds are split into whole units. For 90061000 ms, days = 1 leaves 3661000,
        // hours = 1 leaves 61000, minutes = 1 leaves 1000, and seconds = 1.
        days = differentTime / (1000 * 60 * 60 * 24);  
        hours = (differentTime - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);  
        minutes = (differentTime - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))  
                / (1000 * 60);  
        seconds = (differentTime - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes  
                * (1000 * 60))  
                / 1000;  
    }  
    private void getShowTime(){  
        calculateTime();  
        endTime.setText(showDateTime());
    }  
    /**
     * Units that are zero or negative are skipped, so 3600000 ms shows as "1小时" and a difference
     * of zero or less appends nothing.
     */
    private String showDateTime(){  
        StringBuilder showDateTime = new StringBuilder();  
        if (days > 0) {  
            showDateTime.append(days+"天");  
        }  
        if (hours > 0) {  
            showDateTime.append(hours+"小时");  
        }  
        if (minutes > 0) {  
            showDateTime.append(minutes+"分");  
        }  
        if (seconds > 0) {  
            showDateTime.append(seconds+"秒");  
        }  
        return showDateTime.toString();  
    }  
    
}
