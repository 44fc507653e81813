/*
 * Home screen that shows the player header, a two-page pager of feature icons, the top news title
 * and a news logo, and sends icon taps to other activities or to async tasks. Profile values come
 * from SystemSettings preferences when the activity is created. Three AsyncTask inner classes then
 * fetch the top news, the wallet totals and the wallet detail through HttpUtils, and a fourth
 * downloads the logo image. Views are shared fields: initView binds the header and the logo view,
 * MyAdapter.instantiateItem binds each page's icons when the pager adds that page, and each task's
 * onPostExecute writes into those fields on the UI thread. The logo is looked for in the CacheUtil
 * memory cache, then in a file on the SD card, then on the network. The preference flags
 * isNewsUpdate, newsId, itemTips and isLoginUpdate carry state from one creation to the next.
 */
package com.talralia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talralia.app.asynctask.UserGameItemsTask;
import com.talralia.app.cache.CacheUtil;
import com.talralia.app.constant.HttpConstant;
import com.talralia.app.utils.BitmapUtil;
import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.SDCardFileUtils;
import com.talralia.app.utils.SystemSettings;
import com.talralia.app.utils.UpdateAPK;
import com.talralia.app.utils.Utils;
import com.talralia.app.utils.ViewUtil;
import com.talralia.app.view.PopupUserWalletItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面（首页）
 */
public class IndexActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	
	private final String TAG=IndexActivity.class.getSimpleName();
	private ViewPager viewPager;
	private View indexView1;
	private View indexView2;
	/**
	 * Icons on the two pages are bound in MyAdapter.instantiateItem once their page is added.
	 * head_img and setting are bound in initView. Each one gets this activity as its click
	 * listener.
	 */
	private ImageView head_img, newsView, noticeView, bbsView, friends, game_info, fast_pay, store_management, act_troops,
		scout_team, logistical, arms_race, procurement, setting;
	/**
	 * top_news_title stays null until page 0 is instantiated. GetTopNewsInfo writes the shortened
	 * title into it. silver_coin, gold_coin and experience are later overwritten by GetAppWallet.
	 */
	private TextView nickname, grade, silver_coin, gold_coin, experience, top_news_title;
	private ImageView money_data;
	
	/** 上下文对象 */
	private Context context = this;
	/**
	 * Bitmap taken from the memory cache under the key "newsLogo". Null means it was not found
	 * there, and the SD card or the network is tried next.
	 */
	private Bitmap newsLogoBitmap;
	/** 新闻 */
	private final String NEWS_FLAG = "2";
	/**
	 * Bound first inside indexView1 in initView, so updateInfo can draw on it before the pager has
	 * attached the page. It is bound again when page 0 is instantiated.
	 */
	private ImageView newsImageView;
	/** 布局 */
	private RelativeLayout index_layout;
	/** 是否需要检查更新 */
	private boolean isUpdate = false;
	/** 提示的标记 */
	private boolean isItemTips = false;
	/** 图片 */
	private ImageView itemTips;
	/** 图片 */
	private ImageView item2Tips;
	/** 点击的视图 */
	private View view;
	/** 当前的时间 */
	private long currTime;
	
	/**
	 * Holds the two page layouts in pager order: index 0 is indexView1 and index 1 is indexView2.
	 * MyAdapter indexes into it by page position.
	 */
	private List<View> views ;
	private String userGrade;
	/**
	 * Kept as the raw preference strings and shown as text without parsing.
	 */
	private String userSilverCoin;
	private String userGoldCoin;
	private String userExperience;
	/** 角色 */
	private String roleId;
	/** 用户昵称 */
	private String userRoleName;
	/** 用户名 */
	private String username;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		
		/** 首页背景 */
		Bitmap bmp = BitmapUtil.ReadBitmapById(this, R.drawable.index_bg, window_width, window_height);
		index_layout = (RelativeLayout) findViewById(R.id.index_layout);
		// The background is decoded from a drawable resource at the window size and set on the
		// root layout, not on the pager pages.
		index_layout.setBackgroundDrawable(new BitmapDrawable(bmp));
		
		/** 玩家信息从SharedPreferences中获取 */
		username = SystemSettings.getPref(context, "username", "");
		roleId = SystemSettings.getPref(context, "user_id", "");
		userRoleName = SystemSettings.getPref(context, "userNickname", "");
		userGrade = SystemSettings.getPref(context, "userGrade", "");
		
		// The flag is cleared in preferences before checkVersion runs, so the version check
		// happens once each time isLoginUpdate is set true.
		isUpdate = SystemSettings.getPref(context, "isLoginUpdate", false);
		// Read once per creation. onPageScrolled writes true to the preference but not to this
		// field, so onPageSelected only hides the tips on a later creation.
		isItemTips = SystemSettings.getPref(context, "itemTips", false);
		if (isUpdate) {
			isUpdate = false;
			SystemSettings.setPref(context, "isLoginUpdate", false);

			UpdateAPK updateAPK = new UpdateAPK(context);
			updateAPK.checkVersion();
		}
		
		initView();
		// Order matters here. initView creates the views list, the two page layouts that
		// initData adds to the pager, and newsImageView, which updateInfo and the logo download
		// draw onto.
		initData();
		updateInfo();
		// The title request runs in the background. Its result is written to top_news_title, which
		// the pager binds when it instantiates page 0.
		getTopNewsInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Starts a wallet refresh as the screen is left. Its onPostExecute updates the coin and
		// experience labels whenever the request finishes.
		getAppWallet();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		getAppWallet();
		// Refetching the title on return can set isNewsUpdate when the news id has changed.
		getTopNewsInfo();
		newsLogoBitmap = (Bitmap) CacheUtil.getCacheObject("newsLogo");
		// Unlike updateInfo, this path ignores isNewsUpdate and does not decode or draw a logo
		// file found on the card. It only downloads when both the memory cache and the file are
		// missing.
		if (newsLogoBitmap == null) {
			SDCardFileUtils sd = new SDCardFileUtils(context);
			byte[] result = sd.readToSDCard("news_logo_img.png");
			if (result == null) {
				downloadLogo(NEWS_FLAG);
			}
		}
	}

	/**
	 * Finds the logo in this order. If isNewsUpdate is set, it downloads at once and skips every
	 * cache. Otherwise it tries the memory cache, then the SD card file (decoded and put into the
	 * memory cache), then the network. Example: a first launch has nothing stored and downloads;
	 * reopening in the same process uses the memory cache; after the process restarts, the file on
	 * the card is used.
	 */
	private void updateInfo() {
		if (SystemSettings.getPref(context, "isNewsUpdate", false)) {
			downloadLogo(NEWS_FLAG);
		} else {
			newsLogoBitmap = (Bitmap) CacheUtil.getCacheObject("newsLogo");
			if (newsLogoBitmap == null) {
				SDCardFileUtils sd = new SDCardFileUtils(context);
				byte[] result = sd.readToSDCard("news_logo_img.png");
				if (result == null) {
					downloadLogo(NEWS_FLAG);
				} else {
					Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
					// Filling the memory cache here means the next lookup in this process skips
					// the card read and the decode.
					CacheUtil.setCacheObject("newsLogo", bitmap);
					newsImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			} else {
				newsImageView.setBackgroundDrawable(new BitmapDrawable(newsLogoBitmap));
			}
		}
	}

	public void initView() {
		LayoutInflater mLi = LayoutInflater.from(context);
		// Both pages are inflated with no parent, so they stay detached until the pager's adapter
		// adds them.
		indexView1 = mLi.inflate(R.layout.item_index, null);
		// Looked up on the inflated page itself rather than the activity, because the page is not
		// yet part of the activity's view tree.
		newsImageView = (ImageView) indexView1.findViewById(R.id.news_img);
		indexView2 = mLi.inflate(R.layout.item_index02, null);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		head_img = (ImageView) findViewById(R.id.head_img);
		head_img.setOnClickListener(this);
		nickname = (TextView) findViewById(R.id.nickname);
		userGrade = SystemSettings.getPref(context, "userGrade", "");
		userSilverCoin = SystemSettings.getPref(context, "userSilverCoin", "");
		userGoldCoin = SystemSettings.getPref(context, "userGoldCoin", "");
		userExperience = SystemSettings.getPref(context, "userExperience", "");
		// Falls back to the login name when the role name is null, empty or only whitespace.
		if (userRoleName != null && !"".equals(userRoleName.trim())) {
			nickname.setText(userRoleName);
		} else {
			nickname.setText(username);
		}
		grade = (TextView) findViewById(R.id.grade);
		// Utils.loadUserGradeIcon turns the grade string into the drawable resource id of the icon
		// shown left of the grade text.
		Drawable drawable = getResources().getDrawable(Utils.loadUserGradeIcon(userGrade));

		/** 这一步必须要做,否则不会显示 */
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		grade.setCompoundDrawables(drawable, null, null, null);

		silver_coin = (TextView) findViewById(R.id.silver_coin);
		silver_coin.setText(userSilverCoin);
		gold_coin = (TextView) findViewById(R.id.gold_coin);
		gold_coin.setText(userGoldCoin);
		experience = (TextView) findViewById(R.id.experience);
		experience.setText(userExperience);
		money_data = (ImageView) findViewById(R.id.money_data);
		money_data.setOnClickListener(this);
		setting = (ImageView) findViewById(R.id.setting);
		setting.setOnClickListener(this);
		
		// Created empty here. initData must run afterwards to add the two pages before the adapter
		// is set.
		views=new ArrayList<View>();
	}
	
	private void getTopNewsInfo()
	{
		GetTopNewsInfo topNewsAsycTask=new GetTopNewsInfo();
		topNewsAsycTask.execute();
	}
	private void getAppWallet() {
		GetAppWallet appWallet = new GetAppWallet();
		appWallet.execute();
	}
	
	/**
	 * Each call starts a new download task from HttpConstant.NEWS_LOGO_URL.
	 */
	private void downloadLogo(String flag) {
		DownloadNoticeLogo downloadTask = new DownloadNoticeLogo();
		downloadTask.execute(HttpConstant.NEWS_LOGO_URL);
	}
	
	public void initData() {
		// Pages are added before setAdapter so that getCount already returns 2 when the pager
		// first asks.
		views.add(indexView1);
		views.add(indexView2);
		viewPager.setOnPageChangeListener(this);
		MyAdapter myAdapter = new MyAdapter();
		viewPager.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
	}

	public void onPageScrollStateChanged(int arg0) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the index of the page being scrolled. Index 1 means the second page has been
		// reached, and that is recorded so the tips can be hidden from the next creation on.
		if (!isItemTips && position == 1) {
			// While the field is false, this write repeats on every scroll callback at position 1.
			SystemSettings.setPref(context, "itemTips", true);
		}
	}

	/**
	 * Only the tip of the selected page is replaced with the hidden_tips drawable. The other page
	 * keeps its tip until it is selected.
	 */
	public void onPageSelected(int position) {
		if (isItemTips) {
			if (position == 0) {
				itemTips.setBackgroundResource(R.drawable.hidden_tips);
			}
			if (position == 1) {
				item2Tips.setBackgroundResource(R.drawable.hidden_tips);
			}
		}
	}

	/**
	 * Chooses the action by view id. Some ids open activities, some show a toast and two start
	 * tasks. The transition override after the chain runs on every click, including clicks that
	 * only show a toast.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.news) {
			Intent intent = new Intent(context, NewsIndexActivity.class);
			startActivity(intent);
		} else if (view.getId() == R.id.notice) {
			startActivity(new Intent(context, NoticeActivity.class));
		} else if (view.getId() == R.id.bbs) {
			startActivity(new Intent(context, BbsIndexActivity.class));
		} else if (view.getId() == R.id.friends) {
			startActivity(new Intent(context, GameInfoActivity.class));
		} else if (view.getId() == R.id.game_info) {
			ViewUtil.showToast(context, "排行榜功能-正在开发中...");
		} else if (view.getId() == R.id.fast_pay) {
			startActivity(new Intent(context, PayActivity.class));
		} else if (view.getId() == R.id.store_management) {
			// The tapped view goes to UserGameItemsTask along with the login name.
			UserGameItemsTask userGamesItemTask = new UserGameItemsTask(context, view, username);
			userGamesItemTask.execute();
		} else if (view.getId() == R.id.act_troops) {
			ViewUtil.showToast(context, "行动部队-正在开发中...");
		} else if (view.getId() == R.id.scout_team) {
			ViewUtil.showToast(context, "搜索小组-正在开发中...");
		} else if (view.getId() == R.id.logistical) {
			startActivity(new Intent(context, AppLotteryActivity.class));
		} else if (view.getId() == R.id.arms_race) {
			startActivity(new Intent(context, ArmamentRaceActivity.class));
		} else if (view.getId() == R.id.procurement) {
			ViewUtil.showToast(context, "后勤采购-正在开发中...");
		} else if (view.getId() == R.id.setting) {
			startActivity(new Intent(context, SettingActivity.class));
		} else if (view.getId() == R.id.money_data) {
			// Kept in a field because the popup that needs it as an anchor is only built in
			// UserWalletTask.onPostExecute, after this method has returned.
			this.view = view;
			getUserWalletTask();
		}
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}
	
	private void getUserWalletTask() {
		UserWalletTask userWalletTask = new UserWalletTask();
		userWalletTask.execute();
	}

	/**
	 * Shows a progress indicator, posts username and roleId to wallet/getWallet, and on success
	 * opens PopupUserWalletItem with the detailed totals, anchored on the tapped view.
	 */
	class UserWalletTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// The request body is JSON text built by concatenation, with the keys username and
			// roleId.
			String info = "{\"username\":\"" + username + "\",\"roleId\":\"" + roleId + "\"}";
			return HttpUtils.getActionResult(context, "wallet/getWallet", info);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before the result is checked, so every outcome, errors included, removes
			// the indicator.
			dismissProgress();
			Log.i("x", "获取资产明细 ：" + result);

			// HttpUtils results are handled in this order: null or empty means no response,
			// "503" means a timeout, "555" means a data failure, and anything else is parsed as
			// JSON. The same order is used in all three tasks.
			if (result != null && !"".equals(result)) {
				/* 超时的提示 */
				if ("503".equals(result)) {
					ViewUtil.showToast(context, R.string.connect_time_out);
				} else if ("555".equals(result)) {
					ViewUtil.showToast(context, R.string.data_get_fail);
				} else {
					try {
						JSONObject jsonResult = new JSONObject(result);
						String errorCode = jsonResult.getString("error");
						String msg = jsonResult.getString("msg");

						// Success is the string "1" under the error key. Any other value shows msg
						// as a toast. A missing key throws JSONException, which is only printed,
						// so neither a popup nor a toast appears.
						if ("1".equals(errorCode)) {
							JSONObject jsonMap = jsonResult.getJSONObject("map");
							/** 本地银币 */
							int appSilverTotal = Utils.getIntValue(jsonMap.getString("appSilverTotal"));
							/** 本地金币 */
							int appGoldTotal = Utils.getIntValue(jsonMap.getString("appGoldTotal"));
							/** 本地星级 */
							int appStarTotal = Utils.getIntValue(jsonMap.getString("appStarTotal"));
							/** 关联游戏银币 */
							int gameSilverTotal = Utils.getIntValue(jsonMap.getString("gameSilverTotal"));
							/** 关联游戏金币 */
							int gameGoldTotal = Utils.getIntValue(jsonMap.getString("gameGoldTotal"));
							/** 关联游戏星级 */
							int gameStarTotal = Utils.getIntValue(jsonMap.getString("gameStarTotal"));
							/** 资产折算排名 */
							int assetRank = Utils.getIntValue(jsonMap.getString("appAssetRank"));
							/** 关联游戏总获得金币 */
							int appIncomeGold = Utils.getIntValue(jsonMap.getString("appIncomeGold"));
							/** 关联游戏总获得经验 */
							int appIncomeExp = Utils.getIntValue(jsonMap.getString("appIncomeExp"));
							/** 本地道具数目 */
							int appItemCount = Utils.getIntValue(jsonMap.getString("appItemCount"));
							/** 本地vip等级 */
							int vipGrade = Utils.getIntValue(jsonMap.getString("vipGrade"));
							/** 首充累计金币数 */
							int appToGameCount = Utils.getIntValue(jsonMap.getString("appToGameCount"));
							/** 首充剩余金币 */
							int validToGameCount = Utils.getIntValue(jsonMap.getString("validToGameCount"));
		
							// Every total passes through Utils.getIntValue and back into a string,
							// so the popup receives all values as strings. The user's identity is
							// added with the thirteen totals.
							Map<String, String> map = new HashMap<String, String>();
							map.put("appSilverTotal", appSilverTotal + "");
							map.put("appGoldTotal", appGoldTotal + "");
							map.put("appStarTotal", appStarTotal + "");
							map.put("gameSilverTotal", gameSilverTotal + "");
							map.put("gameGoldTotal", gameGoldTotal + "");
							map.put("gameStarTotal", gameStarTotal + "");
							map.put("appAssetRank", assetRank + "");
							map.put("appIncomeGold", appIncomeGold + "");
							map.put("appIncomeExp", appIncomeExp + "");
							map.put("appItemCount", appItemCount + "");
							map.put("vipGrade", vipGrade + "");
							map.put("appToGameCount", appToGameCount + "");
							map.put("validToGameCount", validToGameCount + "");
							
							map.put("username", username);
							map.put("roleId", roleId);
		
							PopupUserWalletItem popupUserMoneyItem = new PopupUserWalletItem(context, map, view);
							popupUserMoneyItem.showWindow();
						} else {
							ViewUtil.showToast(context, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				ViewUtil.showToast(context, R.string.server_no_response);
			}
		}
	}

	/**
	 * Fetches the top news item. Unlike the wallet tasks, success here is the integer msgCode
	 * equal to 1. On success the title is shortened to fit the screen, and a change of news id is
	 * recorded in preferences.
	 */
	class GetTopNewsInfo extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String info = "{\"username\":\"" + username + "\"}";
			return HttpUtils.getActionResult(context, "news/getTopNewsInfo", info);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("x", "返回信息：" + result);
			System.err.println("result==========================" + result);
			
			if (result != null && !"".equals(result)) {
				/* 超时的提示 */
				if ("503".equals(result)) {
					ViewUtil.showToast(context, R.string.connect_time_out);
				} else if ("555".equals(result)) {
					ViewUtil.showToast(context, R.string.data_get_fail);
				} else {
					// Both values stay null if parsing throws, so the title block after the catch
					// is skipped.
					String tempTitle=null;
					String tempnewsId=null;
					try {
						JSONObject jsonResult = new JSONObject(result);
						int msgCode = jsonResult.getInt("msgCode");
						String msg = jsonResult.getString("msg");

						if (1 == msgCode) {
							JSONObject map = jsonResult.getJSONObject("map");
							tempTitle = map.getString("title");
							tempnewsId = map.getString("id");
						} else {
							ViewUtil.showToast(context, msg);
							// Returning here skips the title update and the news id comparison.
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (tempTitle != null && !"".equals(tempTitle)) {
						/* 根据屏幕宽度截取标题长度 */
						if (window_width == 480) {
							// At a width of 480, a title longer than 15 characters is cut to its
							// first 15 characters plus "...". For example, an 18-character title
							// shows 15 characters and then "...".
							if (tempTitle != null && !"".equals(tempTitle) && tempTitle.length() > 15) {
								top_news_title.setText(tempTitle.substring(0, 15) + "...");
							} else {
								top_news_title.setText(tempTitle);
							}
						} else if (window_width == 720) {
							// At 720, and at any other width, the limit is 20 characters.
							if (tempTitle != null && !"".equals(tempTitle) && tempTitle.length() > 20) {
								top_news_title.setText(tempTitle.substring(0, 20) + "...");
							} else {
								top_news_title.setText(tempTitle);
							}
						} else {
							if (tempTitle != null && !"".equals(tempTitle) && tempTitle.length() > 20) {
								top_news_title.setText(tempTitle.substring(0, 20) + "...");
							} else {
								top_news_title.setText(tempTitle);
							}
						}

						// With no stored id, the empty default differs from any non-empty id, so
						// the first successful fetch counts as new news.
						String oldId = SystemSettings.getPref(context, "newsId", "");
						
						if (!oldId.equals(tempnewsId)) {
							SystemSettings.setPref(context, "newsId", tempnewsId);
							// isNewsUpdate makes the next updateInfo download the logo even when a
							// copy is cached. It is cleared only after a download returns data.
							SystemSettings.setPref(context, "isNewsUpdate", true);
							SystemSettings.setPref(context, "isTopNewsUpdate", true);
						}
					}
				}
			} else {
				ViewUtil.showToast(context, R.string.server_no_response);
			}
		}
	}

	/**
	 * Downloads the logo bytes. When bytes arrive, it draws them, stores them on the SD card and
	 * in the memory cache, and clears isNewsUpdate. When the download returns null, nothing
	 * changes and the flag stays set, so a later updateInfo tries again.
	 */
	class DownloadNoticeLogo extends AsyncTask<String, Void, byte[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected byte[] doInBackground(String... params) {
			return HttpUtils.postGetImage(context,params[0]);
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			if (result != null) {
				// BitmapFactory.decodeByteArray returns null when the bytes are not an image it
				// can decode.
				Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
				SDCardFileUtils sdcard = new SDCardFileUtils(context);
				newsImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				// The raw downloaded bytes are written, not a re-encoded bitmap, under the same
				// file name that updateInfo and onRestart read.
				sdcard.writeToSDCard("news_logo_img.png", result);
				CacheUtil.setCacheObject("newsLogo", bitmap);
				
				SystemSettings.setPref(context, "isNewsUpdate", false);
			}
		}
	}

	/**
	 * A lighter request with only username, sent to wallet/appWallet. It copies three totals into
	 * the header labels.
	 */
	class GetAppWallet extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String info = "{\"username\":\"" + username + "\"}";
			return HttpUtils.getActionResult(context, "wallet/appWallet", info);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("x", "获取资产明细 ：" + result);

			if (result != null && !"".equals(result)) {
				/* 超时的提示 */
				if ("503".equals(result)) {
					ViewUtil.showToast(context, R.string.connect_time_out);
				} else if ("555".equals(result)) {
					ViewUtil.showToast(context, R.string.data_get_fail);
				} else {
					try {
						JSONObject jsonResult = new JSONObject(result);
						String errorCode = jsonResult.getString("error");
						String msg = jsonResult.getString("msg");
						
						// Same success rule as UserWalletTask: the string "1" under error.
						if ("1".equals(errorCode)) {
							JSONObject map = jsonResult.getJSONObject("map");
							// getString throws when a key is missing. Labels already set before
							// the throw keep their new text.
							silver_coin.setText(map.getString("appSilverTotal"));
							gold_coin.setText(map.getString("appGoldTotal"));
							// The experience label shows appStarTotal from the response.
							experience.setText(map.getString("appStarTotal"));
						} else {
							ViewUtil.showToast(context, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				ViewUtil.showToast(context, R.string.server_no_response);
			}
		}
	}
	
	public class MyAdapter extends PagerAdapter {

		public int getCount() {
			// Returns 0 while the list is null, so the pager shows no pages rather than failing.
			return views != null ? views.size() : 0;
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its view, which instantiateItem returns.
			return arg0 == arg1;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		/**
		 * Only position 0 and position 1 bind child views. These lookups go through the activity's
		 * findViewById, so they find views only after the page has been added to the pager just
		 * above. top_news_title, itemTips and item2Tips stay null until their page
		 * is instantiated.
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			if (position == 0) {
				top_news_title=(TextView)findViewById(R.id.top_news_title);
				newsImageView = (ImageView) findViewById(R.id.news_img);
				newsView = (ImageView) findViewById(R.id.news);
				noticeView = (ImageView) findViewById(R.id.notice);
				bbsView = (ImageView) findViewById(R.id.bbs);
				friends = (ImageView) findViewById(R.id.friends);
				game_info = (ImageView) findViewById(R.id.game_info);
				
				itemTips = (ImageView) findViewById(R.id.item_tips);
				
				newsView.setOnClickListener(IndexActivity.this);
				noticeView.setOnClickListener(IndexActivity.this);
				bbsView.setOnClickListener(IndexActivity.this);
				friends.setOnClickListener(IndexActivity.this);
				game_info.setOnClickListener(IndexActivity.this);
			} else if (position == 1) {
				fast_pay = (ImageView) findViewById(R.id.fast_pay);
				store_management = (ImageView) findViewById(R.id.store_management);
				act_troops = (ImageView) findViewById(R.id.act_troops);
				scout_team = (ImageView) findViewById(R.id.scout_team);
				logistical = (ImageView) findViewById(R.id.logistical);
				arms_race = (ImageView) findViewById(R.id.arms_race);
				procurement = (ImageView) findViewById(R.id.procurement);
				item2Tips = (ImageView) findViewById(R.id.item2_tips);
				fast_pay.setOnClickListener(IndexActivity.this);
				store_management.setOnClickListener(IndexActivity.this);
				act_troops.setOnClickListener(IndexActivity.this);
				scout_team.setOnClickListener(IndexActivity.this);
				logistical.setOnClickListener(IndexActivity.this);
				arms_race.setOnClickListener(IndexActivity.this);
				procurement.setOnClickListener(IndexActivity.this);
			}

			// Returning the view itself as the key matches the identity check in isViewFromObject.
			return views.get(position);
		}
	}

	/**
	 * Back must be pressed twice within 2000 ms to go to the home screen. Example: a press at
	 * 10000 ms shows the toast and stores currTime = 10000. A press at 11500 ms is 1500 ms later,
	 * under the limit, so the home intent starts. A press at 12500 ms instead would show the toast
	 * again and reset currTime. Because currTime starts at 0, the first press always shows the
	 * toast.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - currTime < 2000) {
				// 返回桌面
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
				return super.onKeyDown(keyCode, event);
			} else {
				ViewUtil.showToast(this, "再按一次将返回桌面");
				currTime = System.currentTimeMillis();
				// Returning false on the first press keeps the default back handling from running.
				return false;
			}
		}

		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
