/*
 * Shows a paged list of news items pulled from the server, plus a pinned top item with a logo
 * image. loadData runs each page request on a new thread, paseArrayJson turns the JSON rows into
 * News objects, and setViewResult passes them to the UI thread through the handlers hd and mhd,
 * which swap or refill the adapter and switch pull-to-load on or off. Pull-down resets to page one
 * and pull-up advances curPage, while the loading and reload flags keep one request in flight at a
 * time. The logo comes from the memory cache, then an SD card file, then the network, and the top
 * item's details come from a separate AsyncTask.
 */
package com.talralia.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralia.app.adpter.NewsListAdapter;
import com.talralia.app.cache.CacheUtil;
import com.talralia.app.constant.HttpConstant;
import com.talralia.app.entity.News;
import com.talralia.app.utils.BitmapUtil;
import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.MyJson;
import com.talralia.app.utils.SDCardFileUtils;
import com.talralia.app.utils.SystemSettings;
import com.talralia.app.utils.Utils;
import com.talralia.app.utils.ViewUtil;
import com.talralia.app.view.SildingFinishLayout;
import com.talralia.app.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻列表页
 */
public class NewsIndexActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private Context context = this;
	private XListView newsRecordLv;
	private Handler mHandler;
	/**
	 * What values for Message objects: hd handles every one of them, while mhd acts only on
	 * SET_ADAPTER.
	 */
	public static final int DATA_CHANGE = 0;
	public static final int SET_ADAPTER = 22;
	private static final int LOCK_REFRESH_VIEW = 3;
	private static final int UNLOCK = 4;
	private static final int IS_EMPTY = 11;
	private static final int LOADING_SUCCESS = 110;
	private static final int LOADING_FAIL = 120;
	private static final int LOADING_START = 100;
	private Button back_model, action_model;
	private TextView title_model, loadFail;
	/**
	 * Row count of the list last passed to setViewResult; if it is still zero after a load, the
	 * empty view is shown.
	 */
	private int currItems;
	/**
	 * Page to request next: onRefresh sets it back to 1 and onLoadMore adds one.
	 */
	public int curPage = 1;
	private NewsListAdapter newsAdapter;
	/**
	 * Backing list of the current adapter; it is replaced on SET_ADAPTER and refilled in place on
	 * DATA_CHANGE.
	 */
	private ArrayList<News> newsList;
	/**
	 * Page count as text from the last response; setViewResult parses it to decide whether more
	 * pages exist.
	 */
	private String totalPageNum;
	private LinearLayout top_news_layout;
	private TextView top_news_title;
	private ImageView top_news_img;
	private ImageView top_news;
	/**
	 * Pinned news item filled by GetTopNewsInfo; it stays null until a reply with msgCode "1"
	 * arrives, and the top_news click checks for that.
	 */
	private News news;
	private Bitmap topNewsLogoBitmap;
	private LinearLayout reloadLayout;
	/**
	 * True while a page request runs; it is read and written only while holding the activity's
	 * lock.
	 */
	private boolean loading;
	private boolean reload; // a load asked for while one ran

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.activity_news);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) this.findViewById(R.id.news_index_layout);

		// The background is decoded by BitmapUtil at window_width by window_height.
		Bitmap bmp = BitmapUtil.ReadBitmapById(this, R.drawable.news_index_bg, window_width, window_height);
		mSildingFinishLayout.setBackgroundDrawable(new BitmapDrawable(bmp));
		// Swiping the layout closes the activity.
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				NewsIndexActivity.this.finish();
			}
		});
		loadFail = (TextView) this.findViewById(R.id.loadFail);
		mHandler = new Handler();
		initView();

		// The page load, the logo lookup and the top-item request start independently and may
		// finish in any order.
		loadData();
		updateInfo();

		/**
		 * 获取置顶的新闻的信息
		 */
		getTopNewsInfo();

		newsRecordLv.setXListViewListener(this);
		newsRecordLv.setOnItemClickListener(this);
		mSildingFinishLayout.setTouchView(newsRecordLv);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return to the activity, the logo is downloaded again only when neither the memory
		// cache nor the SD card file has it; a copy found here is not put back on the view.
		topNewsLogoBitmap = (Bitmap) CacheUtil.getCacheObject("topNewsLogo");
		if (topNewsLogoBitmap == null) {
			SDCardFileUtils sdcard = new SDCardFileUtils(context);
			byte[] result = sdcard.readToSDCard("top_news_logo_img.png");
			if (result == null) {
				downloadLogo();
			}
		}

	}

	private void initView() {
		newsRecordLv = (XListView) findViewById(R.id.news_list_lv);
		title_model = (TextView) findViewById(R.id.title_model);
		title_model.setText("新闻列表");
		action_model = (Button) findViewById(R.id.action_model);
		action_model.setVisibility(View.GONE);
		back_model = (Button) findViewById(R.id.back_model);
		back_model.setOnClickListener(this);

		top_news_layout = (LinearLayout) this.findViewById(R.id.top_news_layout);
		top_news_title = (TextView) this.findViewById(R.id.top_news_title);
		top_news_img = (ImageView) this.findViewById(R.id.top_news_img);
		top_news = (ImageView) this.findViewById(R.id.top_news);
		top_news.setOnClickListener(this);
		reloadLayout = (LinearLayout) findViewById(R.id.no_fund_records);
		reloadLayout.setOnClickListener(this);
	}

	private void getTopNewsInfo() {
		new GetTopNewsInfo().execute();
	}

	private void updateInfo() {
		// A true isTopNewsUpdate flag forces a fresh download, and DownloadLogo clears the flag
		// after a successful save. Otherwise the lookup order is memory cache, then the SD card
		// file (decoded and put into the cache), then the network.
		boolean isTopNewsUpdate = SystemSettings.getPref(context, "isTopNewsUpdate", false);
		if (isTopNewsUpdate) {
			downloadLogo();
		} else {
			topNewsLogoBitmap = (Bitmap) CacheUtil.getCacheObject("topNewsLogo");
			if (topNewsLogoBitmap == null) {
				SDCardFileUtils sdcard = new SDCardFileUtils(context);
				byte[] result = sdcard.readToSDCard("top_news_logo_img.png");
				if (result == null) {
					downloadLogo();
				} else {
					Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
					CacheUtil.setCacheObject("topNewsLogo", bitmap);

					top_news_img.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			} else {
				top_news_img.setBackgroundDrawable(new BitmapDrawable(topNewsLogoBitmap));
			}
		}
	}

	private void downloadLogo() {
		new DownloadLogo().execute(HttpConstant.TOP_NEWS_LOGO_URL);
	}

	private synchronized void loadData() {
		new Thread() {
			@Override
			public synchronized void run() {
				hd.sendEmptyMessage(LOADING_START);
				// LOADING_START is sent before this check, so a deferred call still shows the
				// progress indicator and disables pull-to-load.
				// The check and the flag are set under one lock, so one load runs at a time; a load
				// asked for while one runs (a refresh, the next page) runs when that one ends.
				synchronized (NewsIndexActivity.this) {
					if (isLoading()) {
						reload = true;
						return;
					}
					loading = true;
				}
				try {
					// The request body is a JSON object with the page number as a string, e.g.
					// {"curPage":"2"} for the second page.
					String info = "{\"curPage\":\"" + curPage + "\"}";
					String result = HttpUtils.getActionResult(context, "news/queryPageList", info);
					MyJson jo = new MyJson(result);

					// totalPageNum is set before paseArrayJson runs, because setViewResult parses
					// it.
					totalPageNum = jo.getString("totalPageNum");
					JSONArray array = jo.getJSONArray("list");
					paseArrayJson(array);
				} catch (Exception e) {
					// On any failure the fail view is shown and the method returns, but the
					// finally block still stops the list spinners and releases the loading flag
					// first.
					hd.sendEmptyMessage(LOADING_FAIL);
					e.printStackTrace();
					return;
				} finally {
					refreshXlistView();
					synchronized (NewsIndexActivity.this) {
						loading = false;
						if (reload) {
							reload = false;
							loadData();
						}
					}
				}

				// Reached only after a successful parse; currItems then holds the size of the list
				// just shown.
				if (currItems == 0) {
					hd.sendEmptyMessage(IS_EMPTY);
				} else {
					hd.sendEmptyMessage(LOADING_SUCCESS);
				}
			}

		}.start();
	}

	private synchronized boolean isLoading() {
		return loading;
	}

	public synchronized void paseArrayJson(JSONArray jsonArray) {
		// Page 1 starts a new list and later pages append to a copy of it. onRefresh resets curPage
		// to 1 so the list is replaced. newsList, the adapter's list, takes the rows on the UI
		// thread (SET_ADAPTER, DATA_CHANGE), where the adapter is told.
		ArrayList<News> rows = curPage == 1 ? new ArrayList<News>() : new ArrayList<News>(newsList);
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				News news = new News();
				JSONObject json = jsonArray.getJSONObject(i);
				news.setId(json.getString("id"));
				news.setTitle(json.getString("title"));
				news.setNewsUrl(json.getString("news_url"));
				news.setContent(json.getString("content"));
				news.setNewsType(json.getString("news_type"));
				String createTime = json.getString("create_time");
				news.setReplyCount(json.getString("reply_count"));

				// The last two characters of create_time are cut, e.g. "12:30:00.0" becomes
				// "12:30:00". A null or empty value is left as is, since substring would throw on
				// it.
				if (createTime != null && !"".equals(createTime)) {
					createTime = createTime.substring(0, createTime.length() - 2);
				}

				news.setCreateTime(createTime);
				rows.add(news);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Called from finally, so rows parsed before a bad entry are still shown.
			setViewResult(rows, mhd);
		}
	}

	/**
	 * The message's list becomes newsList and a new adapter is built around it, which replaces
	 * what the list view showed.
	 */
	private Handler mhd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_ADAPTER:
				newsList = (ArrayList<News>) msg.obj;
				newsAdapter = new NewsListAdapter(context, newsList);
				newsRecordLv.setAdapter(newsAdapter);
				break;
			}
		}
	};

	/**
	 * Lists of up to 20 rows go to subHandler as SET_ADAPTER and longer ones go to hd as
	 * DATA_CHANGE. For example, 20 rows build a new adapter, while 25 rows refill the existing
	 * one.
	 */
	protected void setViewResult(List<?> list, Handler subHandler) {
		if (Utils.ishave(list)) {
			if (list.size() <= 20) {
				subHandler.obtainMessage(SET_ADAPTER, list).sendToTarget();
			} else {
				hd.obtainMessage(DATA_CHANGE, list).sendToTarget();
			}
			// Pull-to-load stays on only while pages remain. With totalPageNum "3", curPage 2
			// sends UNLOCK and curPage 3 sends LOCK_REFRESH_VIEW; a total of "1" always locks.
			if ((Integer.parseInt(totalPageNum) < 2) || (curPage >= Integer.parseInt(totalPageNum))) {
				hd.sendEmptyMessage(LOCK_REFRESH_VIEW);
			} else {
				hd.sendEmptyMessage(UNLOCK);
			}
			currItems = list.size();
		} else if (currItems == 0) {
			hd.sendEmptyMessage(IS_EMPTY);
		}
	}

	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCK_REFRESH_VIEW:
				newsRecordLv.setPullLoadEnable(false);
				break;
			case UNLOCK:
				newsRecordLv.setPullLoadEnable(true);
				break;
			case DATA_CHANGE:
				// The rows are dropped if no adapter exists yet.
				if (newsAdapter != null) {
					newsList.clear();
					newsList.addAll((List<News>) msg.obj);
					newsAdapter.notifyDataSetChanged();
				}
				break;
			// Rebuilds the adapter around the current newsList and does not read the message's
			// object.
			case SET_ADAPTER:
				newsAdapter = new NewsListAdapter(context, newsList);
				newsRecordLv.setAdapter(newsAdapter);
				break;
			// Unlike LOADING_FAIL, this makes the no-records view non-clickable, so tapping it
			// does not retry.
			case IS_EMPTY:
				newsRecordLv.setPullLoadEnable(false);
				findViewById(R.id.no_fund_records).setVisibility(View.VISIBLE);
				findViewById(R.id.no_fund_records).setClickable(false);
				loadFail.setText(R.string.no_data);
				dismissProgress();
				break;
			// Runs for every loadData call, including one that is deferred because another load is
			// running.
			case LOADING_START:
				newsRecordLv.setPullLoadEnable(false);
				reloadLayout.setVisibility(View.GONE);
				showProgress();
				break;
			case LOADING_SUCCESS:
				dismissProgress();
				findViewById(R.id.news_list_lv).setVisibility(View.VISIBLE);
				findViewById(R.id.no_fund_records).setVisibility(View.GONE);
				break;
			// The no-records view works as a retry button here, since onClick on no_fund_records
			// calls loadData.
			case LOADING_FAIL:
				dismissProgress();
				findViewById(R.id.no_fund_records).setVisibility(View.VISIBLE);
				findViewById(R.id.no_fund_records).setClickable(true);
				findViewById(R.id.news_list_lv).setVisibility(View.INVISIBLE);
				loadFail.setText(R.string.load_fail);
				break;
			}

		}
	};

	private void refreshXlistView() {
		// The 500 ms delay keeps the header and footer visible briefly before they close; the
		// timestamp is formatted in the device locale.
		hd.postDelayed(new Runnable() {
			@Override
			public void run() {
				newsRecordLv.stopLoadMore();
				newsRecordLv.stopRefresh();
				newsRecordLv.setRefreshTime("上次更新于：" + new Date().toLocaleString());
			}
		}, 500);
	}

	@Override
	public void onRefresh() {
		// The page is reset and the shown rows are cleared before loading, so paseArrayJson starts
		// a new list.
		curPage = 1;
		clear();
		loadData();
	}

	@Override
	public void onLoadMore() {
		// curPage is raised only when the delayed task runs, 1500 ms after the pull.
		hd.postDelayed(new Runnable() {
			@Override
			public void run() {
				curPage++;
				loadData();
			}
		}, 1500);
	}

	/**
	 * Empties newsList in place, so the current adapter shows no rows until the new page arrives.
	 */
	public synchronized void clear() {
		if (newsList != null) {
			newsList.clear();
		}
		if (newsAdapter != null) {
			newsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.no_fund_records:
			loadData();
			break;
		case R.id.top_news:
			// The pinned item opens only after GetTopNewsInfo has filled news with a non-empty id;
			// otherwise a toast reports the failure.
			if (news != null && news.getId() != null && !"".equals(news.getId())) {
				Intent intent = new Intent(context, NewsBodyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("news", news);
				intent.putExtras(bundle);
				((Activity) context).startActivity(intent);
				this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				ViewUtil.showToast(context, "数据获取失败");
			}
			break;
		case R.id.back_model:

			this.onBackPressed();
			break;

		}

	}

	/**
	 * Fetches the logo bytes off the UI thread. On success it shows the logo, saves it to the SD
	 * card file and to the memory cache that updateInfo and onRestart check, and clears
	 * isTopNewsUpdate. A null result changes nothing, so the flag stays set and the next
	 * updateInfo tries again.
	 */
	class DownloadLogo extends AsyncTask<String, Void, byte[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected byte[] doInBackground(String... params) {
			return HttpUtils.postGetImage(context, params[0]);
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			if (result != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
				SDCardFileUtils sdcard = new SDCardFileUtils(context);
				top_news_img.setBackgroundDrawable(new BitmapDrawable(bitmap));
				sdcard.writeToSDCard("top_news_logo_img.png", result);
				CacheUtil.setCacheObject("topNewsLogo", bitmap);
				SystemSettings.setPref(context, "isTopNewsUpdate", false);
			}
		}

	}

	/**
	 * Asks for the pinned item with a fixed username of "0". Empty, "503" and "555" replies each
	 * give a toast. A reply with msgCode "1" fills news and shows the top bar, while any other
	 * code or a JSON error leaves the top bar as it was.
	 */
	class GetTopNewsInfo extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			String info = "{\"username\":\"" + "0" + "\"}";
			return HttpUtils.getActionResult(context, "news/getTopNewsInfo", info);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			/**
			 * msgCode 1:成功
			 */
			Log.i("x", "返回信息：" + result);
			System.err.println("result==========================" + result);
			if (result == null || "".equals(result)) {
				ViewUtil.showToast(context, R.string.server_no_response);
				return;
			}
			if ("503".equals(result)) {
				ViewUtil.showToast(context, R.string.connect_time_out);
			} else if ("555".equals(result)) {
				ViewUtil.showToast(context, R.string.data_get_fail);
			} else {

				try {
					JSONObject jsonResult = new JSONObject(result);
					String msgCode = jsonResult.getString("msgCode");
					if ("1".equals(msgCode)) {
						JSONObject map = jsonResult.getJSONObject("map");

						// Reuses the existing News, so the object that onClick reads is updated.
						if (news == null) {
							news = new News();
						}
						news.setId(map.getString("id"));
						news.setTitle(map.getString("title"));
						news.setContent(map.getString("content"));
						news.setCreateId(map.getString("create_id"));
						news.setNewsType(map.getString("news_type"));
						news.setNewsUrl(map.getString("news_url"));
						news.setIamgeUrl(map.getString("image_url"));
						news.setReplyCount(map.getString("reply_count"));
						top_news_layout.setVisibility(View.VISIBLE);
						top_news_title.setText(map.getString("title"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Subtracts one so that list position 1 maps to newsList index 0, treating position 0 as a
		// row that is not a news item.
		News news = newsList.get(position - 1);
		System.err.println("position====" + position + "      bbs.getBbsType()===============" + news.getId());
		Intent intent = new Intent(context, NewsBodyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("news", news);
		intent.putExtras(bundle);
		((Activity) context).startActivity(intent);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

	}

}
