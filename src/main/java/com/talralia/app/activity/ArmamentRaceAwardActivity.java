/*
 * Loads the armament race battle reports for the stored username from
 * armamentRace/armamentRaceList and lists them through ArmamentRaceAwardAdapter. Each report
 * becomes a map with username, award_date and armament_id. A timeout, a receive failure, no
 * response or a JSON error shows a toast, hides the list and shows the no_fund_records panel with
 * the load-fail text. Tapping that panel runs the task again. The close button and a completed
 * swipe both leave the screen.
 */
package com.talralia.app.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talralia.app.adpter.ArmamentRaceAwardAdapter;
import com.talralia.app.utils.BitmapUtil;
import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.SystemSettings;
import com.talralia.app.utils.ViewUtil;
import com.talralia.app.view.SildingFinishLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 军备竞赛 - 战报记录
 *
 */
public class ArmamentRaceAwardActivity extends BaseLocalActivity implements View.OnClickListener {

	private final String TAG = ArmamentRaceAwardActivity.class.getSimpleName();
	private Context context = this;
	/**
	 * Filled in initView before initData, so the task always sends the stored preference value.
	 */
	String username = "";
	private ListView armament_race_award_list ;
	private BaseAdapter adapter;
	private List<Map<String, String>> armamentRaceAwardList;
	private LinearLayout reloadLayout;
	private TextView loadFail ;
	private Button closeWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_armament_race_award_list);
		
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.armament_race_award_list_layout);
		Bitmap bmp = BitmapUtil.ReadBitmapById(this, R.drawable.param_info_bg, window_width,window_height);
		mSildingFinishLayout.setBackgroundDrawable(new BitmapDrawable(bmp));
		
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			
			@Override
			public void onSildingFinish() {
				ArmamentRaceAwardActivity.this.finish();
			}
		});
		
		mSildingFinishLayout.setTouchView(mSildingFinishLayout);
		
		initView();
	    initData();
	}

	private void initView() {
		username = SystemSettings.getPref(context, "username", "");
		armament_race_award_list = (ListView) findViewById(R.id.armament_race_award_list);
		// This panel shows both failure and no-data messages and also works as the retry button.
		reloadLayout = (LinearLayout) findViewById(R.id.no_fund_records);
		reloadLayout.setOnClickListener(this);
		
		closeWindow = (Button) findViewById(R.id.closeWindow);
		closeWindow.setOnClickListener(this);
	}

	private void initData() {
	  ArmamentRaceAwardTask armamentRaceAwardTask = new ArmamentRaceAwardTask();
	  armamentRaceAwardTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tap starts a new task, which rebuilds the list from scratch when its reply is code
		// 1.
		case R.id.no_fund_records://重新加载
			initData();
			break;
			
		case R.id.closeWindow://关闭
			onBackPressed();
			break;
		}
	}
	
	
	/**	获取-军备竞赛-战报记录 接口 */
	private class ArmamentRaceAwardTask extends AsyncTask<Void, Void, String>{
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
			return HttpUtils.getActionResult(context, "armamentRace/armamentRaceList", info);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgress();
			
			Log.i("x", "军备争夺-战报记录：" + result);
			
			if(result != null && !"".equals(result)){
				if("503".equals(result)){	// 链接超时
					ViewUtil.showToast(context, R.string.connect_time_out);
					// The list is made INVISIBLE rather than GONE, so it keeps its space in the
					// layout while the panel is shown.
					findViewById(R.id.no_fund_records).setVisibility(View.VISIBLE);
					findViewById(R.id.armament_race_award_list).setVisibility(View.INVISIBLE);
					loadFail = (TextView) findViewById(R.id.loadFail);
					loadFail.setText(R.string.load_fail);
				}else if("555".equals(result)){	// 数据接收失败
					ViewUtil.showToast(context, R.string.data_get_fail);
					findViewById(R.id.no_fund_records).setVisibility(View.VISIBLE);
					findViewById(R.id.armament_race_award_list).setVisibility(View.INVISIBLE);
					loadFail = (TextView) findViewById(R.id.loadFail);
					loadFail.setText(R.string.load_fail);
				}else{
					try {
						JSONObject jsonResult = new JSONObject(result);
						String errorCode = jsonResult.getString("error");
						String msgInfo = jsonResult.getString("msg");
						
						// Any code other than 1 only shows msg and leaves the panel and list as
						// they were before this load.
						if("1".equals(errorCode)){//有战报记录
							
							JSONArray jsonArray = jsonResult.getJSONArray("list");
							// A new list is built on each successful load, so reports from an
							// earlier load are not kept.
							armamentRaceAwardList = new ArrayList<Map<String,String>>();
							
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject arrayResult = jsonArray.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								// A row missing any of these three keys throws, and the whole list
								// is dropped for the retry panel.
								map.put("username", arrayResult.getString("username"));
								map.put("award_date", arrayResult.getString("award_date"));
								map.put("armament_id", arrayResult.getString("armament_id"));
								armamentRaceAwardList.add(map);
							}
							// The panel is hidden first and shown again only for an empty list,
							// with the no_data text instead of load_fail.
							findViewById(R.id.no_fund_records).setVisibility(View.GONE);
							armament_race_award_list.setVisibility(View.VISIBLE);
							if(armamentRaceAwardList == null || armamentRaceAwardList.size() == 0){
								findViewById(R.id.no_fund_records).setVisibility(View.VISIBLE);
								findViewById(R.id.armament_race_award_list).setVisibility(View.INVISIBLE);
								loadFail = (TextView) findViewById(R.id.loadFail);
								loadFail.setText(R.string.no_data);
							}
							
							// The adapter is set even for an empty list, replacing whatever the
							// ListView showed before.
							adapter = new ArmamentRaceAwardAdapter(context,armamentRaceAwardList);
							armament_race_award_list.setAdapter(adapter);
						}else{
							ViewUtil.showToast(context, msgInfo);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						ViewUtil.showToast(context, R.string.intern_serv_err);
						// Any JSON error, including one from a single bad row, shows the same
						// retry panel as a network failure.
						findViewById(R.id.no_fund_records).setVisibility(View.VISIBLE);
						findViewById(R.id.armament_race_award_list).setVisibility(View.INVISIBLE);
						loadFail = (TextView) findViewById(R.id.loadFail);
						loadFail.setText(R.string.load_fail);
					}
				}
			}else{
				ViewUtil.showToast(context, R.string.server_no_response);
				findViewById(R.id.no_fund_records).setVisibility(View.VISIBLE);
				findViewById(R.id.armament_race_award_list).setVisibility(View.INVISIBLE);
				loadFail = (TextView) findViewById(R.id.loadFail);
				loadFail.setText(R.string.load_fail);
			}
		}
	}
	
}
