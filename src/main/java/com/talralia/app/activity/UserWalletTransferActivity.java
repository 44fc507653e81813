/*
 * Lets the user move silver, gold and star amounts between an app-side balance and a game-side
 * balance, in the direction chosen by the "transferFlag" intent extra ("1" app to game, "2" game
 * to app). onCreate reads the stored username and role id, wires the views, then starts
 * MyWalletTask, which loads both balances and stores the source side's spendable amounts in
 * topSilverTotal, topGoldTotal and topStarTotal. The input watchers, the max buttons and checkInfo
 * all read those three fields, so they stay 0 until the load finishes. Submitting posts the
 * amounts from a worker thread, and the handler shows the result on the UI thread and reloads the
 * balances.
 */
package com.talralia.app.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralia.app.R;
import com.talralia.app.entity.SubmitBean;
import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.SystemSettings;
import com.talralia.app.utils.Utils;
import com.talralia.app.utils.ViewUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后勤与车库之间的资金转账
 */
public class UserWalletTransferActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	/**
	 * The activity itself, used as the Context for preferences, toasts and HTTP calls.
	 */
	private Context context = UserWalletTransferActivity.this;
	private String username;
	private Button fransfer_title_flag,max_silver_btn,max_gold_btn,max_star_btn,submit_btn,closeWindow;
	private TextView topMoneyTips,bottomMoneyTips;
	private LinearLayout check_items_layout;
	private EditText input_silver_total,input_gold_total,input_star_total;
	private CheckBox check_items_btn;
	/**
	 * "1" sends app funds to the game side and "2" the reverse; any other value leaves the
	 * layout's labels and makes submit do nothing after validation.
	 */
	public String transferFlag;
	private String roleId,gameItems;
	/**
	 * Number of app-side items that could be moved, set by MyWalletTask; the checkbox listener
	 * refuses to check the box while it is 0.
	 */
	int appItemCount = 0;
	public TextView top_silver_total,top_gold_total,top_star_total,
	bottom_silver_total,bottom_gold_total,bottom_star_total;
	/**
	 * Spendable source-side balance for the current direction, filled by MyWalletTask and reloaded
	 * after every submit.
	 */
	public int topSilverTotal = 0;
	public int topGoldTotal = 0;
	public int topStarTotal = 0;
	private String inputSilverTotal,inputGoldTotal,inputStarTotal;
	protected SubmitBean bean;
	/**
	 * Message code for a finished submit; failures use 1, so the two codes must stay distinct in
	 * the handler's switch.
	 */
	public static final int SUBMIT_SUCCESS = 0x02;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_transfer);
		//获取登录凭证
		username = SystemSettings.getPref(context, "username", "");
		roleId  = SystemSettings.getPref(context, "user_id", "");
		transferFlag = getIntent().getExtras().get("transferFlag").toString();
		initView();
		initData();
	}
	private void initView(){
		fransfer_title_flag = (Button)findViewById(R.id.fransfer_title_flag);
		topMoneyTips = (TextView)findViewById(R.id.topMoneyTips);
		top_silver_total = (TextView)findViewById(R.id.top_silver_total);
		top_gold_total = (TextView)findViewById(R.id.top_gold_total);
		top_star_total = (TextView)findViewById(R.id.top_star_total);
		input_silver_total = (EditText)findViewById(R.id.input_silver_total);
		input_gold_total = (EditText)findViewById(R.id.input_gold_total);
		input_star_total = (EditText)findViewById(R.id.input_star_total);
		input_silver_total.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, so the toasts below may repeat as each digit is typed.
				int input_silver_total_v = Utils.getIntValue(input_silver_total.getText().toString());

				if (input_silver_total_v > 100000) {
					ViewUtil.showToast(context, "单次转移数量不能大于 100000");
				}
				// The over-balance toast is only shown for amounts under the 100000 per-transfer
				// limit; larger ones get only the limit toast above.
				if (input_silver_total_v <100000 && input_silver_total_v > topSilverTotal) {
					ViewUtil.showToast(context, "输入的转账金额超出了账户余额 ");
				}
				//计算旁边剩余的数量
				int tempV = topSilverTotal - input_silver_total_v;
				top_silver_total.setText(tempV + "");

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		input_gold_total.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int input_gold_total_v = Utils.getIntValue(input_gold_total.getText().toString());

				if (input_gold_total_v > 100000000) {
					ViewUtil.showToastForRegist(context, "金币-每次转移数量不能大于 100000000");
				}
				if (input_gold_total_v < 100000000 && input_gold_total_v > topGoldTotal) {
					ViewUtil.showToast(context, "输入的转账金额超出了账户余额 ");
				}
				//计算旁边剩余的数量
				int tempV = topGoldTotal - input_gold_total_v;
				top_gold_total.setText(tempV + "");

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		input_star_total.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int input_star_total_v = Utils.getIntValue(input_star_total.getText().toString());

				if (input_star_total_v > 5000) {
					ViewUtil.showToast(context, "单次转移数量不能大于 5000");
				}
				if (input_star_total_v < 5000 && input_star_total_v > topStarTotal) {
					ViewUtil.showToast(context, "输入的转账金额超出了账户余额 ");
				}
				//计算旁边剩余的数量
				int tempV = topStarTotal - input_star_total_v;
				top_star_total.setText(tempV + "");

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		max_silver_btn = (Button)findViewById(R.id.max_silver_btn);
		max_gold_btn = (Button)findViewById(R.id.max_gold_btn);
		max_star_btn = (Button)findViewById(R.id.max_star_btn);
		max_silver_btn.setOnClickListener(this);
		max_gold_btn.setOnClickListener(this);
		max_star_btn.setOnClickListener(this);

		check_items_layout = (LinearLayout)findViewById(R.id.check_items_layout); 
		check_items_btn = (CheckBox)findViewById(R.id.check_items_btn); 
		bottomMoneyTips = (TextView)findViewById(R.id.bottomMoneyTips);
		bottom_silver_total = (TextView)findViewById(R.id.bottom_silver_total);
		bottom_gold_total = (TextView)findViewById(R.id.bottom_gold_total);
		bottom_star_total = (TextView)findViewById(R.id.bottom_star_total);

		submit_btn = (Button)findViewById(R.id.submit_btn);
		closeWindow = (Button)findViewById(R.id.closeWindow);
		submit_btn.setOnClickListener(this);
		closeWindow.setOnClickListener(this);

		// Only direction "1" shows the item checkbox and registers its listener, so gameItems
		// changes only in that direction.
		if("1".equals(transferFlag)){
			fransfer_title_flag.setText("后勤转入车库");
			topMoneyTips.setText("后勤资金");
			check_items_layout.setVisibility(View.VISIBLE);
			check_items_btn.setOnCheckedChangeListener(this);
			submit_btn.setText("后勤转入车库");
			bottomMoneyTips.setText("车库资金");
		}else if("2".equals(transferFlag)){
			fransfer_title_flag.setText("车库转入后勤");
			topMoneyTips.setText("车库资金");
			check_items_layout.setVisibility(View.INVISIBLE);
			submit_btn.setText("车库转入后勤");
			bottomMoneyTips.setText("后勤资金");
		}

	}

	private void initData(){
		// A new task is built on each call because an AsyncTask instance can be executed only
		// once.
		MyWalletTask myWalletTask = new MyWalletTask();
		myWalletTask.execute();
	}

	public void onClick(View v) {
		if(v.getId() == R.id.closeWindow){
			finish(); 
		} else if(v.getId() == R.id.submit_btn){
			// Submitting needs a role id from preferences; an empty value or the literal text
			// "null" shows the missing-id toast instead.
			if(roleId != null && !"null".equals(roleId) && !"".equals(roleId)){
				boolean flag = checkInfo();
				if(flag){
					showProgress();
					// Clicks stay disabled until the handler receives either the success or the
					// failure message, blocking duplicate submits.
					submit_btn.setClickable(false);
					if("1".equals(transferFlag)){
						appTransferGame();
					}else if("2".equals(transferFlag)){
						gameTransferApp();
					}
				}
			}else{
				ViewUtil.showToast(context, R.string.game_user_id_null);
			}
		} else if(v.getId() == R.id.max_silver_btn){
			// Fills in the most that can be sent at once: a balance of 250000 gives "100000", 4000
			// gives "4000", and a negative balance leaves the field unchanged.
			if(topSilverTotal > 100000){
				input_silver_total.setText("100000");
			}else if(topSilverTotal >= 0 && topSilverTotal <= 100000){
				input_silver_total.setText(topSilverTotal + "");
			}
		} else if(v.getId() == R.id.max_gold_btn){
			if(topGoldTotal > 100000000){
				input_gold_total.setText("100000000");
			}else if(topGoldTotal >= 0 && topGoldTotal <= 100000000){
				input_gold_total.setText(topGoldTotal + "");
			}
		} else if(v.getId() == R.id.max_star_btn){
			if(topStarTotal > 5000){
				input_star_total.setText("5000");
			}else if(topStarTotal >= 0 && topStarTotal <= 5000){
				input_star_total.setText(topStarTotal + "");
			}
		}
	}

	/**
	 * 数据提交 android->java
	 * 后勤转入车库	
	 */
	private void appTransferGame(){
		new Thread(){
			@Override
			public void run() {
				// Sends the trimmed text that checkInfo just stored, plus gameItems, which says
				// whether the app-side items move with the funds.
				String info = toJson("inputSilverTotal", inputSilverTotal, "inputGoldTotal", inputGoldTotal,
						"inputStarTotal", inputStarTotal, "username", username, "gameItems", gameItems,
						"roleId", roleId);
				try {
					bean = HttpUtils.getSubmitBean(context, "transfer/appTransferGame", info);
					// Posted whether the server accepted or rejected the transfer; the handler
					// reads bean to tell which.
					handler.sendEmptyMessage(SUBMIT_SUCCESS);
				}
				catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a network failure, becomes message code 1 carrying
					// the generic server-error text.
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = getString(R.string.intern_serv_err);
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 车库转入后勤
	 */
	private void gameTransferApp(){
		new Thread(){
			@Override
			public void run() {
				// Same request body as the other direction but without gameItems, since items only
				// move from the app side.
				String info = toJson("inputSilverTotal", inputSilverTotal, "inputGoldTotal", inputGoldTotal,
						"inputStarTotal", inputStarTotal, "username", username,
						"roleId", roleId);
				try {
					bean = HttpUtils.getSubmitBean(context, "transfer/gameTransferApp", info);
					handler.sendEmptyMessage(SUBMIT_SUCCESS);
				}
				catch (Exception e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = getString(R.string.intern_serv_err);
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 按键值对生成请求用的 JSON 字符串
	 */
	private static String toJson(String... pairs) {
		JSONObject json = new JSONObject();
		try {
			// Reads the arguments as key, value pairs; a trailing key with no value is skipped,
			// and a null value is written as the text "null".
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				json.put(pairs[i], String.valueOf(pairs[i + 1]));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 转账之前对数据本地的一次校验
	 * @return
	 */
	private boolean checkInfo(){
		inputSilverTotal = input_silver_total.getText().toString().trim();
		inputGoldTotal = input_gold_total.getText().toString().trim();
		inputStarTotal = input_star_total.getText().toString().trim();
		boolean flag = true;
		// All three checks run even after one fails, so several toasts can appear together, and
		// the result is false if any check failed.
		if(StringUtils.isEmpty(inputSilverTotal) && StringUtils.isEmpty(inputGoldTotal) && StringUtils.isEmpty(inputStarTotal)){
			ViewUtil.showToastForLogin(context,"请输入要转入的金额数据");
			flag = false;
		}
		// Rejected only when no amount is above 0; e.g. silver "0", gold "50", star empty passes
		// this check.
		if(Utils.getIntValue(inputSilverTotal) <= 0 && Utils.getIntValue(inputGoldTotal) <= 0 && Utils.getIntValue(inputStarTotal) <= 0){
			ViewUtil.showToastForLogin(context,"请您输入大于0的金额");
			flag = false;
		}
		// Each amount is compared against its own balance, e.g. gold "50" with a gold balance of
		// 30 fails here.
		if( (Utils.getIntValue(inputSilverTotal) > topSilverTotal) || (Utils.getIntValue(inputGoldTotal) > topGoldTotal) || (Utils.getIntValue(inputStarTotal) > topStarTotal) ){
			ViewUtil.showToastForLogin(context,"您输入的金额有误");
			flag = false;
		}
		return flag;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.getId() == R.id.check_items_btn){
			// gameItems becomes "1" only while items exist and the box is checked; MyWalletTask
			// also sets it when balances load.
			if(appItemCount>0){//有可转移的物品
				if(isChecked){
					ViewUtil.showToastForRegist(context, "转移所有的物品至车库");
					gameItems="1";
				}else{
					ViewUtil.showToastForRegist(context, "放弃物品转移至车库1");
					gameItems="0";
				}
			}else{//物品为0
				if(isChecked){  
					// Unchecking here fires this listener again with isChecked false, which does
					// nothing in this branch.
					check_items_btn.setChecked(false);
					ViewUtil.showToastForRegist(context, "当前仓库没有可转移的物品.");
					gameItems="0";
				}
			}
		}
	}
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views on behalf of the
	 * submit threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUBMIT_SUCCESS:
				dismissProgress();
				submit_btn.setClickable(true);
				// A null bean means the submit returned no parsed response; an error value of 1
				// gets a longer, 3000-length toast of the server message.
				if(bean==null){
					ViewUtil.showToast(context, R.string.intern_serv_err);
				}else if(bean.getError()==1){
					ViewUtil.showToast(context, bean.getMsg(),3000);
				}else{
					ViewUtil.showToast(context, bean.getMsg());
				}
				// Clearing the inputs fires the text watchers, which redraw the remaining-balance
				// labels from the current totals.
				input_silver_total.setText("");
				input_gold_total.setText("");
				input_star_total.setText("");
				//转账后刷新数据
				initData();
				break;
			case 1:
				dismissProgress();
				submit_btn.setClickable(true);
				ViewUtil.showToast(context, String.valueOf(msg.obj));
				break;
			}
		}
	};
	private class MyWalletTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}
		@Override
		protected String doInBackground(Void... params) {

			String info = toJson("username", username,
					"roleId", roleId);
			// The result is raw text: "503", "555", an empty or null value, or a JSON object with
			// error, msg and map.
			return HttpUtils.getActionResult(context, "wallet/getWalletForTransfer", info);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgress();
			Log.i("x", "获取用户钱包明细：" + result);
			if(result!=null && !"".equals(result)){
				//对返回数据的处理
				if("503".equals(result)){
					ViewUtil.showToast(context, R.string.connect_time_out);
				}else if("555".equals(result)){
					ViewUtil.showToast(context, R.string.data_get_fail);
				}else{
					JSONObject jsonResult;
					try {
						jsonResult = new JSONObject(result);
						String errorCode = jsonResult.getString("error");
						String msgInfo = jsonResult.getString("msg");
						// Here an error value of "1" means the balances were returned; any other
						// value shows the server's msg.
						if(!("1".equals(errorCode))){
							ViewUtil.showToast(context, msgInfo);
						}else{
							JSONObject map = jsonResult.getJSONObject("map");
							if("1".equals(transferFlag)){
								fransfer_title_flag.setText("后勤转入车库");
								topMoneyTips.setText("后勤资金");
								check_items_layout.setVisibility(View.VISIBLE);
								submit_btn.setText("后勤转入车库");
								bottomMoneyTips.setText("车库资金");
								top_silver_total.setText(Utils.getIntValue(map.getString("appSilverTotal"))+"");
								top_gold_total.setText(Utils.getIntValue(map.getString("appGoldTotal"))+"");
								top_star_total.setText(Utils.getIntValue(map.getString("appStarTotal"))+"");
								// Set before the checkbox is changed below, because setChecked
								// fires onCheckedChanged, which reads appItemCount to pick its
								// branch.
								appItemCount = Utils.getIntValue(map.getString("appItemCount"));
								if(appItemCount>0){
									gameItems="1";
									check_items_btn.setChecked(true);
								}else{
									gameItems="0";
									check_items_btn.setChecked(false);
								}
								bottom_silver_total.setText(Utils.getIntValue(map.getString("gameSilverTotal"))+"");
								bottom_gold_total.setText(Utils.getIntValue(map.getString("gameGoldTotal"))+"");
								bottom_star_total.setText(Utils.getIntValue(map.getString("gameStarTotal"))+"");
								//获取可以转账的额度
								topSilverTotal = Utils.getIntValue(map.getString("appSilverTotal"));
								topGoldTotal = Utils.getIntValue(map.getString("appGoldTotal"));
								topStarTotal =  Utils.getIntValue(map.getString("appStarTotal"));
							}else if("2".equals(transferFlag)){
								top_silver_total.setText(Utils.getIntValue(map.getString("gameSilverTotal"))+"");
								top_gold_total.setText(Utils.getIntValue(map.getString("gameGoldTotal"))+"");
								top_star_total.setText(Utils.getIntValue(map.getString("gameStarTotal"))+"");
								bottom_silver_total.setText(Utils.getIntValue(map.getString("appSilverTotal"))+"");
								bottom_gold_total.setText(Utils.getIntValue(map.getString("appGoldTotal"))+"");
								bottom_star_total.setText(Utils.getIntValue(map.getString("appStarTotal"))+"");
								//获取可以转账的额度
								topSilverTotal = Utils.getIntValue(map.getString("gameSilverTotal"));
								topGoldTotal = Utils.getIntValue(map.getString("gameGoldTotal"));
								topStarTotal =  Utils.getIntValue(map.getString("gameStarTotal"));
							}
						}
					} catch (JSONException e) {
						// A malformed or incomplete response is only logged; labels and totals
						// keep whatever they held before.
						e.printStackTrace();
					}
				}
			}else{
				ViewUtil.showToast(context, R.string.server_no_response);
			}
		}
	}
}
