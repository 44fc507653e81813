/*
 * Runs a prize-wheel screen that allows a limited number of spins per user. On start it fetches
 * each grade's silver, gold and experience reward from the server, fills six reward rows, caches
 * the values in per-grade maps, and sets the spin button from the user's spin count. A button
 * press asks the server for this spin's grade and stores it in place. A worker thread then hands
 * place to the wheel and reports the spin to the server. On success the main-thread handler waits,
 * polls the wheel on another thread until it stops, shows the grade icon and highlight, and then
 * pops up the cached reward for place.
 */
package com.talralia.app.activity;

import android.content.Context;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralia.app.utils.BitmapUtil;
import com.talralia.app.utils.DensityUtil;
import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.SystemSettings;
import com.talralia.app.utils.ViewUtil;
import com.talralia.app.view.Circleview;
import com.talralia.app.view.PopupUserLottery;
import com.talralia.app.view.SildingFinishLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后勤保障-抽奖
 */
public class AppLotteryActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = AppLotteryActivity.class.getSimpleName();
	private Context context = this;
	private Button back_model;
	private Button action_model;
	private TextView title_model;
	private LinearLayout submit_btn;
	private FrameLayout layout;
	private Circleview lotteryWheel;
	private ImageView hightTips;
	/**
	 * submit_text is the spin button's label; submit_money shows the per-spin cost once the user
	 * has spun at least once.
	 */
	private TextView submit_text ,submit_money ;

	/**
	 * One highlight per grade: unChecked hides all six before a spin, and checked shows only the
	 * one that matches place.
	 */
	private Button first_prize, second_prize, thred_prize, forth_prize,
			fivth_prize, sixth_prize;

	/**
	 * Read once from preferences, with "" as the default, and put into the body of every server
	 * request.
	 */
	private String username;
	/**
	 * Grade of the current spin, set from the awardGrade reply. execute, checked, loadGradeIcon
	 * and getUserAward all read it, so it must be assigned before proxyLottery runs; it is 0
	 * before any spin.
	 */
	int place;
	/**
	 * The spin button that was clicked, kept only as the anchor view passed to PopupUserLottery.
	 */
	private View view;
	/**
	 * Loop condition of the wait thread started by the handler. proxyLottery sets it to true
	 * before each spin, and the wait thread clears it once the wheel reports it has stopped.
	 */
	private boolean rotateFlag = true;
	
	/**
	 * Per-grade reward cache keyed by silver_coin, gold_coin and experience. setUserAward fills it
	 * while parsing, and getUserAward hands it to the popup.
	 */
	private Map<String, Integer> userGetAward_1 = new HashMap<String, Integer>();   //用户一等奖励
	private Map<String, Integer> userGetAward_2 = new HashMap<String, Integer>();   //用户二等奖励
	private Map<String, Integer> userGetAward_3 = new HashMap<String, Integer>();   //用户三等奖励
	private Map<String, Integer> userGetAward_4 = new HashMap<String, Integer>();   //用户四等奖励
	private Map<String, Integer> userGetAward_5 = new HashMap<String, Integer>();   //用户五等奖励
	private Map<String, Integer> userGetAward_6 = new HashMap<String, Integer>();   //用户六等奖励

	/**
	 * Compared with the server's userAwardCount using >=, so a count of 5 or more shows the
	 * used-up label and disables the button.
	 */
	public static final int LOTTERY_COUNT = 5;    //可以抽取五次

	/**
	 * Three value labels per grade row; parserAwardItem either writes a positive amount into each
	 * or hides it.
	 */
	TextView first_prize_silver, first_prize_gold, first_prize_exp,
			second_prize_silver, second_prize_gold, second_prize_exp,
			thred_prize_silver, thred_prize_gold, thred_prize_exp,
			forth_prize_silver, forth_prize_gold, forth_prize_exp,
			fivth_prize_silver, fivth_prize_gold, fivth_prize_exp,
			sixth_prize_silver, sixth_prize_gold, sixth_prize_exp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * 去掉Activity上面的标题栏
		 */

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must come after requestWindowFeature, because Android rejects window features requested
		// once content has been set.
		setContentView(R.layout.activity_lottery);
		username = SystemSettings.getPref(context, "username", "");
		
		/******************设置侧滑返回效果 begin******************/
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.logistical_layout);
		// The background is decoded at the size held in window_width and window_height and set on
		// the swipe layout.
		Bitmap bmp = BitmapUtil.ReadBitmapById(this,R.drawable.vehicle_bg,window_width,window_height);
		mSildingFinishLayout.setBackgroundDrawable(new BitmapDrawable(bmp));
        // A completed swipe finishes the activity, the same way the back button does.
        mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				AppLotteryActivity.this.finish(); 
			}
        });
        mSildingFinishLayout.setTouchView(mSildingFinishLayout);
        /******************设置侧滑返回效果 end********************/
		
		initView();
		// Must follow initView, because the task's callbacks touch submit_btn and the reward
		// labels that initView looks up.
		initData();

	}

	private void initView() {
		title_model = (TextView) findViewById(R.id.title_model);
		title_model.setText("后勤保障");
		action_model = (Button) findViewById(R.id.action_model);
		action_model.setVisibility(View.GONE);
		back_model = (Button) findViewById(R.id.back_model);
		back_model.setOnClickListener(this);
		layout = (FrameLayout) findViewById(R.id.Lottery);
		hightTips = (ImageView) findViewById(R.id.hightTips);
		int screnWidth = AppLotteryActivity.this.getWindowManager()
				.getDefaultDisplay().getWidth();
		// The wheel is sized from the screen width in pixels and added with a fixed height of
		// 300dp, which dip2px converts to pixels.
		lotteryWheel = new Circleview(this, screnWidth);
		layout.addView(lotteryWheel, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 300.0F)));

		first_prize_silver = (TextView) findViewById(R.id.first_prize_silver);
		first_prize_gold = (TextView) findViewById(R.id.first_prize_gold);
		first_prize_exp = (TextView) findViewById(R.id.first_prize_exp);
		second_prize_silver = (TextView) findViewById(R.id.second_prize_silver);
		second_prize_gold = (TextView) findViewById(R.id.second_prize_gold);
		second_prize_exp = (TextView) findViewById(R.id.second_prize_exp);
		thred_prize_silver = (TextView) findViewById(R.id.thred_prize_silver);
		thred_prize_gold = (TextView) findViewById(R.id.thred_prize_gold);
		thred_prize_exp = (TextView) findViewById(R.id.thred_prize_exp);
		forth_prize_silver = (TextView) findViewById(R.id.forth_prize_silver);
		forth_prize_gold = (TextView) findViewById(R.id.forth_prize_gold);
		forth_prize_exp = (TextView) findViewById(R.id.forth_prize_exp);
		fivth_prize_silver = (TextView) findViewById(R.id.fivth_prize_silver);
		fivth_prize_gold = (TextView) findViewById(R.id.fivth_prize_gold);
		fivth_prize_exp = (TextView) findViewById(R.id.fivth_prize_exp);
		sixth_prize_silver = (TextView) findViewById(R.id.sixth_prize_silver);
		sixth_prize_gold = (TextView) findViewById(R.id.sixth_prize_gold);
		sixth_prize_exp = (TextView) findViewById(R.id.sixth_prize_exp);

		first_prize = (Button) findViewById(R.id.first_prize);
		second_prize = (Button) findViewById(R.id.second_prize);
		thred_prize = (Button) findViewById(R.id.thred_prize);
		forth_prize = (Button) findViewById(R.id.forth_prize);
		fivth_prize = (Button) findViewById(R.id.fivth_prize);
		sixth_prize = (Button) findViewById(R.id.sixth_prize);

		submit_btn = (LinearLayout) findViewById(R.id.submit_btn);
		submit_text = (TextView) findViewById(R.id.submit_text);
		submit_money = (TextView) findViewById(R.id.submit_money);
		// Only the spin button and the back button route to onClick.
		submit_btn.setOnClickListener(this);

	}

	private void initData() {
		/***************获取各等级的抽奖奖励 begin*******************/
		MyAwardItemTask awardItemTask = new MyAwardItemTask();
		// Runs the request off the main thread; its onPostExecute updates the views on the main
		// thread.
		awardItemTask.execute();
		/***************获取各等级的抽奖奖励 end*********************/
	}
	
	/*******获取本次抽奖的奖励等级 begin*********/
	private void updateAwardGrade(){
		// A second press cannot start another task while one is running, because onPreExecute
		// disables the button as soon as execute is called.
		UpdateAwardGradeTask awardGradeTask = new UpdateAwardGradeTask();
		awardGradeTask.execute();
	}
	/*******获取本次抽奖的奖励等级 end***********/
	
	public  void  proxyLottery(){
		// Resets state for a new spin: re-arms the wait loop, hides every grade highlight and the
		// grade icon, then starts execute, which reads place.
		rotateFlag = true;
		unChecked();
	    hightTips.setVisibility(View.GONE);
	    execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			// Stored before the request so the popup shown later can be anchored to this button.
			view = v;
			updateAwardGrade();
			break;
		case R.id.back_model:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Created as a field on the main thread, so the no-argument Handler binds to the main looper
	 * and everything below runs on the UI thread. A what of 0 means the server accepted the spin;
	 * a what of 1 carries the failure text in obj.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Polling starts 3100 ms after acceptance and the popup follows a further 2000 ms
				// after the wheel stops, so the reward appears at least 5100 ms after the success
				// message.
				AppLotteryActivity.this.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 在子线程中等待转盘停止, 界面操作交给主线程
						new Thread() {
							public void run() {
								// Busy-polls the wheel's stop flag with no pause between checks
								// until the wheel reports that it has stopped.
								while (rotateFlag) {
									if (lotteryWheel.getStopRoter()) {
										// Clearing the flag lets the loop exit after this pass, so
										// the two UI posts below run only once per spin.
										rotateFlag = false;
										handler.post(new Runnable() {
											@Override
											public void run() {
												// Runs on the UI thread through handler.post, since
												// views cannot be touched from this worker thread.
												submit_money.setVisibility(View.VISIBLE);  //显示抽奖的花费
												submit_text.setText(R.string.lottery_again);   //显示“再来一次”
												hightTips.setVisibility(View.VISIBLE);
												// The icon comes from place through loadGradeIcon,
												// so an unknown grade shows the grade-1 icon.
												hightTips
														.setBackgroundDrawable(getResources().getDrawable(
																loadGradeIcon(String.valueOf(place))));
												checked();
											}
										});
										// The two-second pause keeps the grade icon and highlight
										// on screen before the reward popup covers them.
										try {
											Thread.sleep(2000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										handler.post(new Runnable() {
											@Override
											public void run() {
												// 弹出奖励后才能再次抽奖
												submit_btn.setClickable(true);
												submit_btn.setEnabled(true);
												// The popup is skipped if the activity is finishing,
												// since a window needs a live activity to attach to.
												if (!isFinishing()) {
													// getUserAward returns null when place is outside
													// 1–6.
													new PopupUserLottery(context,getUserAward(place),view)
															.showWindow();
												}
											}
										});
									}
								}
							};
						}.start();
					}
				}, 3100);

			} else if (msg.what == 1) {   //抽奖被拒绝
				// Re-enables the button so the user can retry after a rejected spin or an
				// unreadable reply.
				ViewUtil.showToast(context, (String) msg.obj);
				submit_btn.setClickable(true);
				submit_btn.setEnabled(true);
			}
		}

	};

	/**
	 * 解析各等级的银币、金币和经验
	 */
	public void parserAwardItem(JSONArray array) throws JSONException {
		// Each element describes one grade. Example:
		// {"award_grade":2,"silver_coin":100,"gold_coin":0,"experience":5} caches 100/0/5 for
		// grade 2, shows 100 and 5, and hides the gold label.
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			// getInt throws JSONException when a key is missing or not numeric, which ends the
			// whole loop; the caller catches it.
			int silver_coin = json.getInt("silver_coin");
			int gold_coin = json.getInt("gold_coin");
			int experience = json.getInt("experience");
			// Grades outside 1–6 match no branch and are skipped; a repeated grade overwrites the
			// cached values and label text.
			if (1 == json.getInt("award_grade")) {
				// The values are cached before any label is hidden, so zero amounts are stored as
				// well.
				setUserAward(1,silver_coin,gold_coin,experience);
				// 一等奖励
				if (silver_coin > 0) {
					first_prize_silver.setText(silver_coin + "");
				} else {
					// Labels are only ever hidden here, never shown again, so a later positive
					// value for the same label sets its text without making it visible.
					first_prize_silver.setVisibility(View.GONE);
				}
				if (gold_coin > 0) {
					first_prize_gold.setText(gold_coin + "");
				} else {
					first_prize_gold.setVisibility(View.GONE);
				}
				if (experience > 0) {
					first_prize_exp.setText(experience + "");
				} else {
					first_prize_exp.setVisibility(View.GONE);
				}
			} else if (2 == json.getInt("award_grade")) {
				setUserAward(2,silver_coin,gold_coin,experience);
				if (silver_coin > 0) {
					second_prize_silver.setText(silver_coin + "");
				} else {
					second_prize_silver.setVisibility(View.GONE);
				}
				if (gold_coin > 0) {
					second_prize_gold.setText(gold_coin + "");
				} else {
					second_prize_gold.setVisibility(View.GONE);
				}
				if (experience > 0) {
					second_prize_exp.setText(experience + "");
				} else {
					second_prize_exp.setVisibility(View.GONE);
				}
			} else if (3 == json.getInt("award_grade")) {
				setUserAward(3,silver_coin,gold_coin,experience);
				if (silver_coin > 0) {
					thred_prize_silver.setText(silver_coin + "");
				} else {
					thred_prize_silver.setVisibility(View.GONE);
				}
				if (gold_coin > 0) {
					thred_prize_gold.setText(gold_coin + "");
				} else {
					thred_prize_gold.setVisibility(View.GONE);
				}
				if (experience > 0) {
					thred_prize_exp.setText(experience + "");
				} else {
					thred_prize_exp.setVisibility(View.GONE);
				}
			} else if (4 == json.getInt("award_grade")) {
				setUserAward(4,silver_coin,gold_coin,experience);
				if (silver_coin > 0) {
					forth_prize_silver.setText(silver_coin + "");
				} else {
					forth_prize_silver.setVisibility(View.GONE);
				}
				if (gold_coin > 0) {
					forth_prize_gold.setText(gold_coin + "");
				} else {
					forth_prize_gold.setVisibility(View.GONE);
				}
				if (experience > 0) {
					forth_prize_exp.setText(experience + "");
				} else {
					forth_prize_exp.setVisibility(View.GONE);
				}
			} else if (5 == json.getInt("award_grade")) {
				setUserAward(5,silver_coin,gold_coin,experience);
				if (silver_coin > 0) {
					fivth_prize_silver.setText(silver_coin + "");
				} else {
					fivth_prize_silver.setVisibility(View.GONE);
				}
				if (gold_coin > 0) {
					fivth_prize_gold.setText(gold_coin + "");
				} else {
					fivth_prize_gold.setVisibility(View.GONE);
				}
				if (experience > 0) {
					fivth_prize_exp.setText(experience + "");
				} else {
					fivth_prize_exp.setVisibility(View.GONE);
				}
			} else if (6 == json.getInt("award_grade")) {
				setUserAward(6,silver_coin,gold_coin,experience);
				if (silver_coin > 0) {
					sixth_prize_silver.setText(silver_coin + "");
				} else {
					sixth_prize_silver.setVisibility(View.GONE);
				}
				if (gold_coin > 0) {
					sixth_prize_gold.setText(gold_coin + "");
				} else {
					sixth_prize_gold.setVisibility(View.GONE);
				}
				if (experience > 0) {
					sixth_prize_exp.setText(experience + "");
				} else {
					sixth_prize_exp.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Runs on a new thread. It gives the wheel its stop place and clears the wheel's stop flag
	 * before sending the request, then reports the outcome to the handler.
	 */
	public void execute() {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				Log.e("当前的位置", String.valueOf(place));
				lotteryWheel.setStopPlace(place);
				lotteryWheel.setStopRoter(false);

				// Example: username "u1" and place 3 give {"username":"u1","awardGrade":"3"}, with
				// the grade sent as a string.
				String info = "{\"username\":\"" + username + "\",\"awardGrade\":\""+place+"\"}";
				// The request runs on this worker thread. A reply that is not a JSON object, such
				// as "503", ends up in the catch below.
				String result = HttpUtils.getActionResult(
						context, "lottery/userAward", info);
				try {
					JSONObject jsonResult = new JSONObject(result);
					String errorCode = jsonResult.getString("error");
					String msgInfo = jsonResult.getString("msg");
					// Throughout this class, an error value of "1" means success.
					if (!"1".equals(errorCode)) {
						msg.what = 1;
						msg.obj = msgInfo;
						handler.sendMessage(msg);
					} else if ("1".equals(errorCode)) {
						msg.what = 0;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 1;
					// A malformed reply is treated like a rejection, and the internal-server-error
					// text is shown.
					msg.obj = getString(R.string.intern_serv_err);
					handler.sendMessage(msg);
				}

			};
		}.start();

	}

	/**
	 * Builds a fresh grade-to-drawable map on each call. A grade string with no entry falls back
	 * to lottery_1; for example, place 0 gives "0", which is absent, so lottery_1 is returned.
	 */
	public static int loadGradeIcon(String userGrade) {
		Map<String, Integer> userGradeIcon = new HashMap<String, Integer>();
		userGradeIcon.put("1", R.drawable.lottery_1);
		userGradeIcon.put("2", R.drawable.lottery_2);
		userGradeIcon.put("3", R.drawable.lottery_3);
		userGradeIcon.put("4", R.drawable.lottery_4);
		userGradeIcon.put("5", R.drawable.lottery_5);
		userGradeIcon.put("6", R.drawable.lottery_6);
		return userGradeIcon.get(userGrade) == null ? userGradeIcon.get("1")
				: userGradeIcon.get(userGrade);
	}
	private void checked() {
		// A place of 0 is treated as grade 1, which matches the icon fallback in loadGradeIcon. At
		// most one highlight becomes visible, because unChecked runs before each spin.
		if (place ==0 || 1 == place) {
			first_prize.setVisibility(View.VISIBLE);
		} else if (2 == place) {
			second_prize.setVisibility(View.VISIBLE);
		} else if (3 == place) {
			thred_prize.setVisibility(View.VISIBLE);
		} else if (4 == place) {
			forth_prize.setVisibility(View.VISIBLE);
		} else if (5 == place) {
			fivth_prize.setVisibility(View.VISIBLE);
		} else if (6 == place) {
			sixth_prize.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置用户在当前一等或二等或三等或四等或五等或六等的奖励
	 * @param index
	 * @param silver_coin
	 * @param gold_coin
	 * @param experience
	 */
	private  void setUserAward(int index ,int silver_coin,int gold_coin ,int experience){
		// An index outside 1–6 stores nothing, and a repeated index overwrites that grade's three
		// values.
		if(1 == index){
			userGetAward_1.put("silver_coin", silver_coin);
			userGetAward_1.put("gold_coin", gold_coin);
			userGetAward_1.put("experience", experience);
		}else if (2 == index) {
			userGetAward_2.put("silver_coin", silver_coin);
			userGetAward_2.put("gold_coin", gold_coin);
			userGetAward_2.put("experience", experience);
		}else if(3 == index){
			userGetAward_3.put("silver_coin", silver_coin);
			userGetAward_3.put("gold_coin", gold_coin);
			userGetAward_3.put("experience", experience);
		}else if(4 == index){
			userGetAward_4.put("silver_coin", silver_coin);
			userGetAward_4.put("gold_coin", gold_coin);
			userGetAward_4.put("experience", experience);
		}else if(5 == index){
			userGetAward_5.put("silver_coin", silver_coin);
			userGetAward_5.put("gold_coin", gold_coin);
			userGetAward_5.put("experience", experience);
		}else if (6 == index) {
			userGetAward_6.put("silver_coin", silver_coin);
			userGetAward_6.put("gold_coin", gold_coin);
			userGetAward_6.put("experience", experience);
		}
			
	}
	
	/**
	 * 获取一等或二等或三等或四等或五等或六等的奖励
	 * @param index
	 * @return
	 */
	private Map<String,Integer> getUserAward(int index){
		// Returns the live map, not a copy, and returns null for any index outside 1–6, such as 0
		// before a grade has been received.
		return 1 == index?userGetAward_1:
			2 == index?userGetAward_2:
				3 == index? userGetAward_3:
					4 == index?userGetAward_4:
						5==index?userGetAward_5:
							6 == index?userGetAward_6:null;
	}
	

	/**
	 * Called from proxyLottery before each spin so that only the new grade's highlight is shown
	 * afterwards.
	 */
	private void unChecked() {
		first_prize.setVisibility(View.GONE);
		second_prize.setVisibility(View.GONE);
		thred_prize.setVisibility(View.GONE);
		forth_prize.setVisibility(View.GONE);
		fivth_prize.setVisibility(View.GONE);
		sixth_prize.setVisibility(View.GONE);
	}
	
	/******************************************************
	 * 获取每一等级的银币、金币和经验
	 *         begin 
	 *******************************************************/
	class MyAwardItemTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// The button stays disabled and a progress indicator shows until the reward table
			// arrives.
			submit_btn.setClickable(false);
			submit_btn.setEnabled(false);
			showProgress();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The request body contains only the username.
			String info = "{\"username\":\""+ username+ "\"}";
			return HttpUtils.getActionResult(context, "lottery/getAwardItem", info);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgress();
			Log.i("x", "抽奖等级明细："+result);
			// HttpUtils replies with plain strings instead of JSON in some cases: null or "" means
			// no response, "503" a timeout, and "555" a data failure. Each of these re-enables the
			// button.
			if (null != result && !"".equals(result)) {
				if ("503".equals(result)) {
					ViewUtil.showToast(context,
							R.string.connect_time_out);
					submit_btn.setClickable(true);
					submit_btn.setEnabled(true);
					return;
				}
				if ("555".equals(result)) {
					ViewUtil.showToast(context, R.string.data_get_fail);
					submit_btn.setClickable(true);
					submit_btn.setEnabled(true);
					return;
				}
				// A JSONException here is only logged, so the button disabled in onPreExecute
				// stays disabled.
				try {
					JSONObject jsonResult = new JSONObject(result);
					String errorCode = jsonResult.getString("error");
					String msg = jsonResult.getString("msg");
					if (!"1".equals(errorCode)) {
						submit_btn.setClickable(true);
						submit_btn.setEnabled(true);
						ViewUtil.showToast(context,
								msg);
					}else{
						
						// The count is read before the list is parsed, so a missing userAwardCount
						// skips the reward rows entirely.
						int userAwardCount = jsonResult.getInt("userAwardCount");
						parserAwardItem(jsonResult.getJSONArray("list"));
						// Example: a count of 5 shows the used-up label. A count of 2 with
						// lotterySpend 10 shows "again" and "x 10". A count of 0 keeps the
						// layout's default label and enables the button.
						if(userAwardCount >= LOTTERY_COUNT){   //抽奖次数已经用完
							submit_text.setText(R.string.lottery_use_up);
							submit_money.setVisibility(View.GONE);
							submit_btn.setClickable(false);
							submit_btn.setEnabled(false);
						}else{
							if(userAwardCount >= 1){   //已经抽过一次奖或者多次
								submit_text.setText(R.string.lottery_again);
								submit_money.setVisibility(View.VISIBLE);
								submit_money.setText("x "+jsonResult.getInt("lotterySpend"));
							}
							submit_btn.setClickable(true);
							submit_btn.setEnabled(true);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				ViewUtil.showToast(context, R.string.server_no_response);
				submit_btn.setClickable(true);
				submit_btn.setEnabled(true);
			}

		};
	}
	/******************************************************
	 * 获取每一等级的银币、金币和经验
	 *         end 
	 *******************************************************/
	
	
	/******************************************************
	 * 获取本次抽奖的奖励等级
	 *         begin 
	 *******************************************************/
	class UpdateAwardGradeTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// No progress indicator is shown here; the button stays disabled until the handler
			// shows the spin's outcome or a failure message re-enables it.
			submit_btn.setClickable(false);
			submit_btn.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String info = "{\"username\":\""+ username+ "\"}";
			return HttpUtils.getActionResult(context, "lottery/getAwardGrade", info);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("x", "获取奖励等级 ："+result);
			if (null != result && !"".equals(result)) {
				if ("503".equals(result)) {
					ViewUtil.showToast(context,
							R.string.connect_time_out);
					submit_btn.setClickable(true);
					submit_btn.setEnabled(true);
					return;
				}
				if ("555".equals(result)) {
					ViewUtil.showToast(context, R.string.data_get_fail);
					submit_btn.setClickable(true);
					submit_btn.setEnabled(true);
					return;
				}
				try {
					JSONObject jsonResult = new JSONObject(result);
					String errorCode = jsonResult.getString("error");
					String msg = jsonResult.getString("msg");
					// A server rejection re-enables the button and shows the server's own message.
					if (!"1".equals(errorCode)) {
						submit_btn.setClickable(true);
						submit_btn.setEnabled(true);
						ViewUtil.showToast(context,msg);
					}else{
						int userAwardCount = jsonResult.getInt("userAwardCount");
						//用户抽奖次数已经用完
						if(userAwardCount >= LOTTERY_COUNT){   
							submit_text.setText(R.string.lottery_use_up);
							submit_money.setVisibility(View.GONE);
							submit_btn.setClickable(false);
							submit_btn.setEnabled(false);
						}else{
							// place must be set before proxyLottery, because execute's thread
							// reads it. If awardGrade is missing, getInt throws, place keeps its
							// old value and the button stays disabled.
							place = jsonResult.getInt("awardGrade");
							proxyLottery();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				ViewUtil.showToast(context, R.string.server_no_response);
				submit_btn.setClickable(true);
				submit_btn.setEnabled(true);
			}

		};
	}
	/******************************************************
	 * 获取本次抽奖的奖励等级
	 *         end 
	 *******************************************************/
}
