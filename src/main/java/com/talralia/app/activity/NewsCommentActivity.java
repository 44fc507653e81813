/*
 * Shows the paged comment list for the News passed in the intent extra "news" and lets the user
 * post a new comment. Pages load through QueryNewsCommentRecord, which posts to
 * "comment/queryPageList", appends results to newsCommentList and rebuilds the adapter. Posting
 * checks the text in checkInfo, sends it to "comment/insert" on a plain thread and reports through
 * the hd handler. curPage, totalPageNum and newsCommentList are shared by the loader, onRefresh
 * and onLoadMore. submitTime blocks a second post while one is in flight or for a minute after a
 * success.
 */
package com.talralia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talralia.app.R;
import com.talralia.app.adpter.NewsCommentListAdapter;
import com.talralia.app.entity.Comment;
import com.talralia.app.entity.News;
import com.talralia.app.entity.SubmitBean;
import com.talralia.app.utils.BitmapUtil;
import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.SystemSettings;
import com.talralia.app.utils.Utils;
import com.talralia.app.utils.ViewUtil;
import com.talralia.app.view.EmotionView;
import com.talralia.app.view.EmotionView.MyListener;
import com.talralia.app.view.SildingFinishLayout;
import com.talralia.app.view.SildingFinishLayout.OnSildingFinishListener;
import com.talralia.app.view.XListView;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentActivity extends BaseActivity implements
		OnClickListener, XListView.IXListViewListener, OnFocusChangeListener,
		OnCheckedChangeListener, OnItemClickListener {
	private XListView newsCommentLv;
	private TextView title_model; // 自定义标题栏中标题文本框
	private Button back_model; // 自定义标题栏中返回按钮
	private Button action_model; // 自定义标题栏中分享按钮
	private Context context = this;
	/**
	 * One-based page number sent with every query; onRefresh resets it to 1 and onLoadMore raises
	 * it only while it is below totalPageNum.
	 */
	public int curPage = 1; // 当前页码
	/**
	 * Kept as the raw string from the response and parsed with Utils.getNumInt each time it is
	 * compared with curPage.
	 */
	private String totalPageNum; // 总页数
	private News news;
	private Button news_reply_img_layout;
	private RelativeLayout news_reply_edit_layout;
	private Button create_comment_btn;
	private Button news_reply_post;
	private EditText newsReplyContent_tv;
	private CheckBox faceImage;
	private CheckBox cameraImage;
	private CheckBox photoImage;
	private EditText subject_tv; // 主题
	/**
	 * Shared with the adapter, so it must only be changed on the main thread; doInBackground posts
	 * its additions there rather than adding directly.
	 */
	private ArrayList<Comment> newsCommentList; // 新闻评论集合
	private NewsCommentListAdapter newsCommentAdapter; // 新闻评论列表适配器

	private EmotionView mEmotionView;
	private RelativeLayout emotion_layout;
	private SildingFinishLayout mSildingFinishLayout;

	// 新闻标题拟存显示在评论头上
	private TextView comment_news_title;

	private String subject = "";
	// 发表评论相关变量
	private String newsReplyContent = "";
	private String username;

	// 发表评论的返回结果
	protected SubmitBean bean;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it from the loader thread
	 * touch views and the list safely on that thread.
	 */
	private Handler handler;
	// 60秒内容一次发表评论
	private long submitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_news_comment);

		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.news_comment_layout);
		// The background is read at the window size held in window_width and window_height, not at
		// the drawable's full size.
		Bitmap bmp = BitmapUtil.ReadBitmapById(this, R.drawable.news_index_bg,
				window_width, window_height);
		mSildingFinishLayout.setBackgroundDrawable(new BitmapDrawable(bmp));
		mSildingFinishLayout
				.setOnSildingFinishListener(new OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						NewsCommentActivity.this.finish();
					}
				});
		// username and news must be set before initView and initData, since initView shows the
		// news title and the query and post both read news.getId().
		username = SystemSettings.getPref(context, "username", "");
		news = (News) getIntent().getSerializableExtra("news");
		handler = new Handler();
		initView();
		initData();

		// 设置监听器
		newsCommentLv.setXListViewListener(this);
		// 新闻列表条目的单击监听
		newsCommentLv.setOnItemClickListener(this);

		// 设置滑动返回的可滑动区域
		mSildingFinishLayout.setTouchView(newsCommentLv, news_reply_edit_layout,
				create_comment_btn, news_reply_img_layout);

	}

	private void initView() {
		newsCommentLv = (XListView) findViewById(R.id.newsComment_record_lv);
		// 初始化自定义标题
		title_model = (TextView) this.findViewById(R.id.title_model);
		title_model.setText("评论");
		action_model = (Button) this.findViewById(R.id.action_model);
		action_model.setText("分享");
		action_model.setVisibility(View.GONE);
		action_model.setOnClickListener(this);
		back_model = (Button) this.findViewById(R.id.back_model);
		back_model.setOnClickListener(this);

		subject_tv = (EditText) findViewById(R.id.subject);
		subject_tv.setVisibility(View.GONE);

		// 类似一个button，点击进而把编辑栏现实出来
		news_reply_img_layout = (Button) findViewById(R.id.news_reply_img_layout);
		news_reply_img_layout.setOnClickListener(this);
		news_reply_edit_layout = (RelativeLayout) findViewById(R.id.news_reply_edit_layout);
		news_reply_edit_layout.setOnClickListener(this);
		create_comment_btn = (Button) findViewById(R.id.news_collect_btn);
		create_comment_btn.setText("原文");
		create_comment_btn.setOnClickListener(this);
		news_reply_post = (Button) findViewById(R.id.news_reply_post);
		news_reply_post.setOnClickListener(this);
		newsReplyContent_tv = ((EditText) findViewById(R.id.news_reply_edittext));
		newsReplyContent_tv.setOnFocusChangeListener(this);
		newsReplyContent_tv.setOnClickListener(this);
		faceImage = (CheckBox) findViewById(R.id.face_image);
		faceImage.setOnCheckedChangeListener(this);

		cameraImage = (CheckBox) findViewById(R.id.camera_image);
		cameraImage.setVisibility(View.GONE);

		photoImage = (CheckBox) findViewById(R.id.photo_image);
		photoImage.setVisibility(View.GONE);

		emotion_layout = (RelativeLayout) findViewById(R.id.emotion_layout);
		mEmotionView = (EmotionView) findViewById(R.id.emotion_view);
		// The clicked index looks up an emotion key string, and that key looks up a drawable id;
		// the key text is appended with an ImageSpan over its full length, so the field's text
		// holds the key while the image is shown.
		mEmotionView.setListener(new MyListener() {

			@Override
			public void onClick(int value) {
				String drawableSrc = EmotionView.emotionsKeySrc.get(value);
				int drawableSrcInt = EmotionView.emotionsKeyString.get(drawableSrc);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						drawableSrcInt);
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				SpannableString spannableString = new SpannableString(
						drawableSrc);
				spannableString.setSpan(imageSpan, 0, drawableSrc.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				newsReplyContent_tv.append(spannableString);
			}
		});

		// 列表顶部标题
		comment_news_title = (TextView) findViewById(R.id.comment_news_title);
		if (news != null) {
			comment_news_title.setText(news.getTitle());
		}

		// Created here, before initData starts the first query, so the loader's posted addAll
		// always has a list to fill.
		newsCommentList = new ArrayList<Comment>();
	}

	@Override
	public void onClick(View view) {
		// Fetched up front because the reply-bar case needs it to bring up the keyboard.
		InputMethodManager m = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (view.getId()) {

		// 后退。
		case R.id.back_model:
			onBackPressed();
			break;
		case R.id.action_model:
			// 分享
			Toast.makeText(context, "分享", Toast.LENGTH_LONG).show();
			break;
		// 发帖中编辑内容
		case R.id.news_reply_edittext:
			newsReplyContent_tv.requestFocus();
			newsReplyContent_tv.requestFocusFromTouch();

			// Tapping the text field hides the emoji panel and unchecks the face box, which
			// returns input to the keyboard.
			emotion_layout.setVisibility(View.GONE);
			faceImage.setChecked(false);
			break;
		// 发表评论
		case R.id.news_reply_post:
			if (checkInfo()) {
				// Zero means no post is throttled; a nonzero value blocks posting until a
				// failure resets it, or the success handler 60000 ms later.
				if (submitTime == 0) {
					// The button stays disabled until hd handles the result, so a second tap
					// cannot start a second request.
					news_reply_post.setEnabled(false);
					submitTime = System.currentTimeMillis();
					submit();
				} else {
					// 控制发表评论的时间间隔
					ViewUtil.showToast(this, "您的评论成功,请您一分钟之后再发布评论.");
				}
			}
			break;
		case R.id.news_reply_img_layout:
			newsReplyContent_tv.requestFocus();
			newsReplyContent_tv.requestFocusFromTouch();
			// Expands the reply bar: the collapsed buttons are hidden, the edit layout is shown,
			// and the keyboard is toggled on.
			create_comment_btn.setVisibility(View.GONE);
			news_reply_img_layout.setVisibility(View.GONE);
			news_reply_edit_layout.setVisibility(View.VISIBLE);
			m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			break;
		case R.id.news_collect_btn:
			// 打开新闻正文
			Intent intent = new Intent(context, NewsBodyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("news", news);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		default:
			break;
		}

	}

	/**
	 * 发表评论
	 */
	private void submit() {
		new Thread() {
			public void run() {
				// The body is built by hand; content and username are escaped by JSONObject.quote,
				// while the news id is placed inside quotes as is.
				String info = "{\"content\":" + JSONObject.quote(newsReplyContent)
						+ ",\"username\":" + JSONObject.quote(username)
						+ ",\"bbsNewsId\":\"" + news.getId()
						+ "\",\"type\":\"1\"}";

				try {
					bean = HttpUtils.getSubmitBean(context,
							"comment/insert", info);
					// Success and failure send the same message; hd tells them apart by bean,
					// which the catch block sets to null.
					hd.sendEmptyMessage(SUBMIT_BBS_SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					bean = null;
					hd.sendEmptyMessage(SUBMIT_BBS_SUCCESS);
				}
			};
		}.start();

	}

	/**
	 * Returns false only for empty text and shows a toast. Newlines are always replaced with the
	 * marker, so "a\nb" is sent as "a【换行】b".
	 */
	private boolean checkInfo() {
		boolean flag = true;
		newsReplyContent = ViewUtil.vtostr(newsReplyContent_tv);
		if (StringUtils.isEmpty(newsReplyContent)) {
			Toast.makeText(NewsCommentActivity.this, "评论内容不能为空",
					Toast.LENGTH_SHORT).show();
			flag = false;
		}
		if ((newsReplyContent.indexOf("\n")) >= 0) {
			newsReplyContent = newsReplyContent.replaceAll("\n", "【换行】");
		}
		return flag;
	}

	@Override
	public void onCheckedChanged(CompoundButton checkButton, boolean isChecked) {
		switch (checkButton.getId()) {
		case R.id.face_image:
			// Checking the face box swaps the keyboard for the emoji panel. Unchecking hides only
			// mEmotionView and gives focus and the keyboard back to the text field.
			if (isChecked) {
				// 隐藏软键盘
				InputMethodManager m = (InputMethodManager) faceImage
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(
						faceImage.getWindowToken(),
						0);
				// 显示表情
				mEmotionView.setVisibility(View.VISIBLE);
				emotion_layout.setVisibility(View.VISIBLE);

			} else {
				// 显示软键盘
				mEmotionView.setVisibility(View.GONE);
				newsReplyContent_tv.requestFocus();
				newsReplyContent_tv.requestFocusFromTouch();
				InputMethodManager m = (InputMethodManager) checkButton
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
			break;
		}

	}


	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		InputMethodManager m = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (view.getId()) {
		case R.id.news_reply_edittext:
			faceImage.setChecked(false);
			if (hasFocus) {
				mEmotionView.setVisibility(View.GONE);
			} else {
				m.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping a comment row hides the keyboard and collapses the reply bar back to its two
		// buttons.
		InputMethodManager m = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(view.getWindowToken(), 0);

		// 自动隐藏、显示按钮
		create_comment_btn.setVisibility(View.VISIBLE);
		news_reply_img_layout.setVisibility(View.VISIBLE);
		news_reply_edit_layout.setVisibility(View.GONE);
	}

	private void initData() {
		QueryNewsCommentRecord queryTask = new QueryNewsCommentRecord();
		queryTask.execute();
	}

	/**
	 * Loads page curPage for the current news. Parsed rows are handed to the main thread, and
	 * onPostExecute then shows either the list or the empty view.
	 */
	class QueryNewsCommentRecord extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected String doInBackground(String... params) {

			// The query sends the page number and news id as quoted strings, with type "1" as in
			// the post body.
			String info = "{\"curPage\":\"" 
					+ curPage + "\"," + "\"bbsNewsId\":\"" + news.getId()
					+ "\",\"type\":\"1\"}";
			String result = HttpUtils.getActionResult(context,
					"comment/queryPageList", info);
			Log.i("x", "查询论坛记录返回结果：" + result);
			Log.i("x", "info" + info);
			try {
				JSONObject jsonResult = new JSONObject(result);
				totalPageNum = jsonResult.getString("totalPageNum");
				JSONArray array = jsonResult.getJSONArray("list");
				final ArrayList<Comment> temp = new ArrayList<Comment>();
				for (int i = 0; i < array.length(); i++) {
					Comment bbsComment = new Comment();
					JSONObject json = array.getJSONObject(i);

					bbsComment.setId(json.getString("id"));
					bbsComment.setCommentContent(json.getString("content"));
					bbsComment.setCommentFavour(json.getString("favour_num"));
					bbsComment.setCommentTread(json.getString("tread_num"));
					bbsComment.setCommentGrade(json.getString("bbs_grade"));
					bbsComment.setCommentHeadImage(json.getString("username"));
					bbsComment.setNickname(json.getString("userRoleName"));
					bbsComment.setUsername(json.getString("username"));
					bbsComment.setBbsNewsId(json.getString("bbs_news_id"));
					String createTime = json.getString("create_time");
					// The last two characters are cut from a non-empty create_time; a 21-character
					// value keeps its first 19.
					if (createTime != null && !"".equals(createTime)) {
						createTime = createTime.substring(0,
								createTime.length() - 2);
					}
					bbsComment.setCommentTime(createTime);
					bbsComment.setFloorNum(json.getString("floor_num"));
					temp.add(bbsComment);
				}

				String error;
				if (jsonResult.isNull("error")) {
					error = "";
				} else {
					error = jsonResult.getString("error");
				}
				System.out.println("error ==" + error);
				// With fewer than three rows, or with none, the whole sliding layout becomes the
				// swipe-to-close area instead of the views set in onCreate.
				if (temp.size() > 0) {

					if (temp.size() < 3) {
						mSildingFinishLayout
								.setTouchView(mSildingFinishLayout);
					}
					// Posted at the front of the main queue before doInBackground returns, so the
					// rows are in the list by the time onPostExecute checks it.
					handler.postAtFrontOfQueue(new Runnable() {
						@Override
						public void run() {
							newsCommentList.addAll(temp);
							if (newsCommentAdapter != null) {
								newsCommentAdapter
										.notifyDataSetChanged();
							}
						}
					});
				} else {
					mSildingFinishLayout.setTouchView(mSildingFinishLayout);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgress();

			// Decides between the list and the empty view from the whole accumulated list, not
			// just the page just loaded.
			if (Utils.ishave(newsCommentList)) {
				findViewById(R.id.newsComment_record_lv).setVisibility(
						View.VISIBLE);
				findViewById(R.id.no_fund_records).setVisibility(View.GONE);

				int tPageNum = Utils.getNumInt(totalPageNum);
				// 最后一页，设置不能加载更多
				if (curPage < tPageNum) {
					newsCommentLv.setPullLoadEnable(true);
				} else {
					newsCommentLv.setPullLoadEnable(false);
				}
				// A new adapter is built and set on every load, over the whole list gathered so
				// far.
				newsCommentAdapter = new NewsCommentListAdapter(context,
						newsCommentList);
				newsCommentLv.setAdapter(newsCommentAdapter);
			} else {
				findViewById(R.id.no_fund_records).setVisibility(
						View.VISIBLE);
				findViewById(R.id.newsComment_record_lv).setVisibility(
						View.INVISIBLE);
			}
		}

	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the current local time.
	 */
	private void onLoad() {
		newsCommentLv.stopRefresh();
		newsCommentLv.stopLoadMore();
		newsCommentLv.setRefreshTime("最近更新于：" + new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		// After a one-second delay this returns to page 1, empties the list and starts a new
		// query. onLoad runs as soon as the query starts, not when it finishes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				curPage = 1;
				clear();
				initData();
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// If totalPageNum was never parsed, the load is refused and pull-to-load is
				// switched off.
				int tPageNum = Utils.getNumInt(totalPageNum);
				if (curPage < tPageNum) {
					curPage++;
					initData();
					onLoad();
				} else {
					newsCommentLv.setPullLoadEnable(false);
					newsCommentLv.stopLoadMore();
				}
			}
		}, 1000);
	}

	private static final int SUBMIT_BBS_SUCCESS = 2; // 发表评论请求完成

	/**
	 * Created with the activity on the main thread, so handleMessage can update views for the
	 * posting thread.
	 */
	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 发表评论请求完成
			case SUBMIT_BBS_SUCCESS:
				// A null bean means the request returned no result; the user can retry at once.
				if (bean == null) {
					submitTime = 0;
					news_reply_post.setEnabled(true);
					ViewUtil.showToast(context, R.string.intern_serv_err);
				} else if (bean.getError() == 1) {// 返回值为1，成功
					ViewUtil.showToast(context, "发布成功 ", 2500);
					newsReplyContent_tv.setText("");
					news_reply_post.setEnabled(true);
					// The one-minute throttle is released a minute after a successful post.
					hd.postDelayed(new Runnable() {
						public void run() {
							submitTime = 0;
						};
					}, 60000);
					// Reloads from page 1 so the new comment appears in the list.
					NewsCommentActivity.this.onRefresh();

					// 自动隐藏、显示按钮
					create_comment_btn.setVisibility(View.VISIBLE);
					news_reply_img_layout.setVisibility(View.VISIBLE);
					news_reply_edit_layout.setVisibility(View.GONE);

					// Hides the keyboard using the window token of the hidden subject field.
					InputMethodManager m = (InputMethodManager) subject_tv
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					m.hideSoftInputFromWindow(subject_tv.getWindowToken(), 0);
				} else {
					submitTime = 0;
					news_reply_post.setEnabled(true);
					ViewUtil.showToast(context, bean.getMsg());
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Empties the shared list and tells the adapter; either may still be null if no query has run
	 * yet.
	 */
	public void clear() {
		if (newsCommentList != null) {
			newsCommentList.clear();
		}
		if (newsCommentAdapter != null) {
			newsCommentAdapter.notifyDataSetChanged();
		}
	}
}
