/*
 * Shows the comments of one forum post in a pull-to-refresh list, and lets the user post a reply
 * or edit, delete or copy a comment through a long-press menu. Page loads and submits run on plain
 * threads and report back through the handlers hd and mhd, which update views on the UI thread.
 * curPage, bbsCommentList, bean and commentId are shared between those threads and the UI. The
 * loading and reload flags let only one page load run at a time. submitTime lets only one reply be
 * sent per minute.
 */
package com.talralia.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talralia.app.R;
import com.talralia.app.adpter.BbsCommentListAdapter;
import com.talralia.app.entity.Bbs;
import com.talralia.app.entity.Comment;
import com.talralia.app.entity.SubmitBean;
import com.talralia.app.utils.BitmapUtil;
import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.MyJson;
import com.talralia.app.utils.SystemSettings;
import com.talralia.app.utils.Utils;
import com.talralia.app.utils.ViewUtil;
import com.talralia.app.view.EmotionView;
import com.talralia.app.view.SildingFinishLayout;
import com.talralia.app.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BbsCommentActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * The root layout closes the activity when swiped. It also gets the views that take part in
	 * that swipe.
	 */
	private SildingFinishLayout mSildingFinishLayout;
	private XListView bbsCommentLv;
	private ArrayList<Comment> bbsCommentList;
	private EditText subject_tv;
	private Button news_reply_img_layout;
	private RelativeLayout news_reply_img_layout_root;
	private CheckBox faceImage, photoImage, cameraImage;
	private EmotionView mEmotionView;
	private RelativeLayout emotion_layout, news_reply_edit_layout;
	private EditText bbsReplyContent_tv;
	private Button news_reply_post, create_comment_btn, action_model,
			back_model;
	private LinearLayout reloadLayout;
	private TextView title_model;
	private BbsCommentListAdapter bbsCommentAdapter;
	private Bbs bbs;
	private Comment comment;
	/**
	 * Row count of the last list delivered by setViewResult. Zero means the post has no comments
	 * yet.
	 */
	private int currItems;
	private TextView loadFail;
	private String username;
	/**
	 * Null when the next submit posts a new reply. It holds a comment id after the edit menu item
	 * is chosen.
	 */
	private String commentId;

	private boolean loading;
	private boolean reload; // a load asked for while one ran
	private String totalPageNum;
	public static final int DATA_CHANGE = 0;
	private static final int IS_EMPTY = 11;
	private static final int LOADING_START = 100;
	private static final int LOADING_SUCCESS = 110;
	private static final int LOADING_FAIL = 120;
	private static final int LONG_CLICK_MENU_SUCCESS = 1;
	private static final int SUBMIT_BBS_SUCCESS = 2;
	private static final int LOCK_REFRESH_VIEW = 3;
	private static final int UNLOCK = 4;

	public static final int SET_ADAPTER = 22;

	private Context context = this;
	/**
	 * Page requested from the server. onRefresh resets it to 1 and onLoadMore raises it. Page 1
	 * builds a fresh list and later pages append.
	 */
	public int curPage = 1;
	private String bbsReplyContent = "";
	private Handler handler;
	private static final String LONG_CLICK_MENU_UPDATE = "update";
	private static final String LONG_CLICK_MENU_DELETE = "delete";
	/**
	 * Written by the submit and comment-operation threads, then read by hd when their message
	 * arrives.
	 */
	protected SubmitBean bean;
	/**
	 * Zero when a reply may be sent. A send sets it, a failed send resets it, and a successful
	 * send resets it after 60 seconds.
	 */
	private long submitTime = 0;
	public int currentPageNum = 1;
	private TextView bbs_title;
	private String userRoleRight = "";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Window win = getWindow();
		// Android only accepts window features before content is set, so this must come before
		// setContentView.
		win.requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_bbs_comment);

		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.bbs_comment_layout);
		// The background bitmap is scaled to the window size values held by BaseActivity.
		Bitmap bmp = BitmapUtil.ReadBitmapById(this, R.drawable.bbs_index_bg,
				window_width, window_height);
		mSildingFinishLayout.setBackgroundDrawable(new BitmapDrawable(bmp));
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						finish();
					}
				});

		username = SystemSettings.getPref(context, "username", "");
		userRoleRight = SystemSettings.getPref(context, "userRoleRight", "");
		handler = new Handler();
		loadFail = (TextView) findViewById(R.id.loadFail);
		// initView must run before loadData, because the load thread reads bbs from the intent and
		// the list view set up here. reloadLayout is assigned a few lines later, but LOADING_START
		// only reaches hd after onCreate returns, so it is set by then.
		initView();
		loadData();
		bbsCommentLv.setXListViewListener(this);
		bbsCommentLv.setOnItemClickListener(this);
		bbsCommentLv.setOnItemLongClickListener(this);
		reloadLayout = (LinearLayout) findViewById(R.id.no_fund_records);
		reloadLayout.setOnClickListener(this);
		// These views are the ones the swipe-to-close layout watches. setViewResult and IS_EMPTY
		// narrow this to the root layout when the list is short or empty.
		mSildingFinishLayout.setTouchView(bbsCommentLv, news_reply_edit_layout,
				news_reply_img_layout_root);
	}

	private void initView() {
		bbsCommentLv = (XListView) findViewById(R.id.bbsComment_record_lv);
		title_model = (TextView) findViewById(R.id.title_model);
		title_model.setText("主题");
		action_model = (Button) findViewById(R.id.action_model);
		action_model.setText("分享");
		action_model.setVisibility(View.GONE);
		action_model.setOnClickListener(this);
		back_model = (Button) findViewById(R.id.back_model);
		back_model.setOnClickListener(this);

		subject_tv = (EditText) findViewById(R.id.subject);
		subject_tv.setVisibility(View.GONE);
		news_reply_img_layout_root = (RelativeLayout) findViewById(R.id.news_reply_img_layout_root);
		news_reply_img_layout_root.setOnClickListener(this);
		news_reply_img_layout = (Button) findViewById(R.id.news_reply_img_layout);
		news_reply_img_layout.setOnClickListener(this);
		news_reply_edit_layout = (RelativeLayout) findViewById(R.id.news_reply_edit_layout);
		news_reply_edit_layout.setOnClickListener(this);
		create_comment_btn = (Button) findViewById(R.id.news_collect_btn);
		create_comment_btn.setText("我要回帖");
		create_comment_btn.setOnClickListener(this);
		news_reply_post = (Button) findViewById(R.id.news_reply_post);
		news_reply_post.setOnClickListener(this);
		bbsReplyContent_tv = (EditText) findViewById(R.id.news_reply_edittext);
		bbsReplyContent_tv.setOnFocusChangeListener(this);
		bbsReplyContent_tv.setOnClickListener(this);
		faceImage = (CheckBox) findViewById(R.id.face_image);
		faceImage.setOnCheckedChangeListener(this);
		cameraImage = (CheckBox) findViewById(R.id.camera_image);
		cameraImage.setVisibility(View.GONE);
		photoImage = (CheckBox) findViewById(R.id.photo_image);
		photoImage.setVisibility(View.GONE);
		emotion_layout = (RelativeLayout) findViewById(R.id.emotion_layout);
		mEmotionView = (EmotionView) findViewById(R.id.emotion_view);
		setEmotionListener();

		bbs_title = (TextView) findViewById(R.id.bbs_title);

		Intent intent = getIntent();
		bbs = (Bbs) intent.getSerializableExtra("bbs");
		// bbs comes from the launching intent. The click handlers and loads call bbs.getId() and
		// getBbsType() without a null check.
		currentPageNum = intent.getIntExtra("currentPageNum", 1);
		if (bbs != null) {
			bbs_title.setText(bbs.getTitle());
		}
	}

	private void setEmotionListener() {
		EmotionView.MyListener mLister = new EmotionView.MyListener() {
			@Override
			public void onClick(int value) {
				String drawableSrc = EmotionView.emotionsKeySrc.get(value);
				int drawableSrcInt = EmotionView.emotionsKeyString.get(
						drawableSrc).intValue();
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						drawableSrcInt);
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				SpannableString spannableString = new SpannableString(
						drawableSrc);
				spannableString.setSpan(imageSpan, 0, drawableSrc.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				bbsReplyContent_tv.append(spannableString);
			}

		};
		mEmotionView.setListener(mLister);
	}

	@Override
	public void onClick(View view) {
		// One input manager serves every branch. Only the two "open reply box" branches use it, to
		// raise the keyboard.
		InputMethodManager m = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (view.getId()) {
		case R.id.no_fund_records:
			loadData();
			break;
		case R.id.back_model:
			onBackPressed();
			break;
		case R.id.news_reply_edittext:
			bbsReplyContent_tv.requestFocus();
			bbsReplyContent_tv.requestFocusFromTouch();
			emotion_layout.setVisibility(View.GONE);// 隐藏表情栏
			faceImage.setChecked(false);// 表情按钮默认为关闭
			break;
		case R.id.news_reply_post:
			// checkInfo runs first so the content is read and its line breaks replaced before the
			// lock check. A bbsType of "2" means the post is locked and no reply is sent.
			if (checkInfo()) {
				if("2".equals(bbs.getBbsType())){
					ViewUtil.showToast(context, "帖子被锁定了，不能再回帖.");
					break;
				}
				// The button is disabled and the time stamped before the thread starts, so a
				// second tap cannot send the reply twice.
				if(submitTime == 0){
					news_reply_post.setEnabled(false);
					submitTime = System.currentTimeMillis();
					submit();
				}else{
					ViewUtil.showToast(this, "您的评论成功,请您一分钟之后再发布评论.");
				}
			}
			break;
		case R.id.news_reply_img_layout:
			if("2".equals(bbs.getBbsType())){
				ViewUtil.showToast(context, "帖子被锁定了，不能再回帖.");
				break;
			}
			// Clearing commentId makes the next submit a new reply rather than an edit left from
			// the context menu.
			commentId = null;
			news_reply_img_layout_root.setVisibility(View.GONE);
			bbsReplyContent_tv.requestFocus();
			bbsReplyContent_tv.requestFocusFromTouch();
			news_reply_edit_layout.setVisibility(View.VISIBLE);
			m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);// 开启软键盘
			break;
		case R.id.news_collect_btn:
			if("2".equals(bbs.getBbsType())){
				ViewUtil.showToast(context, "帖子被锁定了，不能再回帖.");
				break;
			}
			commentId = null;
			news_reply_img_layout_root.setVisibility(View.GONE);
			news_reply_img_layout.setVisibility(View.GONE);
			bbsReplyContent_tv.requestFocus();
			bbsReplyContent_tv.requestFocusFromTouch();
			create_comment_btn.setVisibility(View.GONE);
			news_reply_edit_layout.setVisibility(View.VISIBLE);
			m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);// 开启软键盘
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on the UI thread and turns messages from the worker threads into view changes. Each
	 * message id in the class constants selects one view update.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_CHANGE:
				if (bbsCommentAdapter != null) {
					// msg.obj is a separate list built in paseArrayJson. So clearing
					// bbsCommentList here does not empty the rows about to be copied in.
					bbsCommentList.clear();
					bbsCommentList.addAll((List<Comment>) msg.obj);
					bbsCommentAdapter.notifyDataSetChanged();
				}
				break;
			case IS_EMPTY:
				// With no rows, the whole layout becomes the swipe touch view. Pull-up loading is
				// turned off and the empty message is shown. The empty view is not clickable, so
				// it does not reload.
				mSildingFinishLayout.setTouchView(mSildingFinishLayout);
				bbsCommentLv.setPullLoadEnable(false);
				findViewById(R.id.no_fund_records).setVisibility(View.VISIBLE);
				findViewById(R.id.no_fund_records).setClickable(false);
				loadFail.setText(R.string.no_data);
				dismissProgress();
				break;
			case LOADING_START:
				bbsCommentLv.setPullLoadEnable(false);
				reloadLayout.setVisibility(View.GONE);
				showProgress();
				break;
			case LOADING_SUCCESS:
				dismissProgress();
				findViewById(R.id.bbsComment_record_lv).setVisibility(
						View.VISIBLE);
				findViewById(R.id.no_fund_records).setVisibility(View.GONE);
				break;
			case LOADING_FAIL:
				dismissProgress();
				findViewById(R.id.no_fund_records).setVisibility(View.VISIBLE);
				// Unlike the empty case, the failure view stays clickable, so a tap on it calls
				// loadData again through onClick.
				findViewById(R.id.no_fund_records).setClickable(true);
				findViewById(R.id.bbsComment_record_lv).setVisibility(
						View.INVISIBLE);
				loadFail.setText(R.string.load_fail);
				break;
			case SET_ADAPTER:
				bbsCommentAdapter = new BbsCommentListAdapter(context,
						bbsCommentList);
				bbsCommentLv.setAdapter(bbsCommentAdapter);
				break;
			case SUBMIT_BBS_SUCCESS:
				// A null bean means the request threw. The throttle is released at once so the
				// user can retry.
				if (bean == null) {
					submitTime = 0;
					news_reply_post.setEnabled(true);
					ViewUtil.showToast(context, R.string.intern_serv_err);
					return;
				}
				if (bean.getError() == 1) {
					ViewUtil.showToast(context, "提交成功 ", 2500);
					bbsReplyContent_tv.setText("");
					news_reply_post.setEnabled(true);
					// Success keeps the one-minute throttle: submitTime clears only after 60000
					// ms. A tap before then shows the "wait a minute" toast.
					hd.postDelayed(new Runnable() {
						public void run() {
							submitTime = 0;
						}

					}, 60000);
					commentId = null;
					// The list reloads from page 1, then the reply box closes and the keyboard is
					// hidden.
					onRefresh();// 刷新列表
					news_reply_img_layout_root.setVisibility(View.VISIBLE);
					create_comment_btn.setVisibility(View.VISIBLE);
					news_reply_img_layout.setVisibility(View.VISIBLE);
					news_reply_edit_layout.setVisibility(View.GONE);
					InputMethodManager m = (InputMethodManager) subject_tv
							.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					m.hideSoftInputFromWindow(subject_tv.getWindowToken(), 0);
				} else {
					submitTime = 0;
					news_reply_post.setEnabled(true);
					ViewUtil.showToast(context, bean.getMsg());
				}
				break;
			case LONG_CLICK_MENU_SUCCESS:
				if (bean == null) {
					ViewUtil.showToast(context, R.string.intern_serv_err);
					return;
				}
				if (bean.getError() == 1) {
					ViewUtil.showToast(context, "操作成功 ", 2500);
					onRefresh();// 刷新列表
				} else {
					ViewUtil.showToast(context, bean.getMsg());
				}
				break;
			case LOCK_REFRESH_VIEW:
				bbsCommentLv.setPullLoadEnable(false);
				break;
			case UNLOCK:
				bbsCommentLv.setPullLoadEnable(true);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Used by paseArrayJson for short lists. It swaps in the delivered list as bbsCommentList and
	 * builds a new adapter over it, so the adapter and field share the same list.
	 */
	private Handler mhd = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SET_ADAPTER) {
				bbsCommentList = (ArrayList<Comment>) msg.obj;
				bbsCommentAdapter = new BbsCommentListAdapter(context,
						bbsCommentList);
				bbsCommentLv.setAdapter(bbsCommentAdapter);
			}
		}
	};

	private void submit() {
		new Thread() {
			@Override
			public void run() {
				// Only the content passes through JSONObject.quote, which escapes quotes and
				// backslashes in user text. A null commentId is concatenated as the text null. The
				// type is always "0".
				String info = "{\"content\":" + JSONObject.quote(bbsReplyContent) + ","
						+ "\"commentId\":\"" + commentId + "\","
						+ "\"username\":" + "\"" + username + "\","
						+ "\"bbsNewsId\":" + "\"" + bbs.getId() + "\"," + "\"type\":" + "\"" + "0" + "\"" + "}";
				try {
					bean = HttpUtils.getSubmitBean(context, "comment/insert",
							info);
					// The same message id is sent on success and on failure. The handler uses a
					// null bean to tell the two apart.
					hd.sendEmptyMessage(SUBMIT_BBS_SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					bean = null;
					hd.sendEmptyMessage(SUBMIT_BBS_SUCCESS);
				}
			}
		}.start();
	}

	private boolean checkInfo() {
		boolean flag = true;
		// A reply that is only empty text is rejected. Line breaks are swapped for the literal
		// marker in any case, so "a\nb" is sent as "a【换行】b".
		bbsReplyContent = ViewUtil.vtostr(bbsReplyContent_tv);
		if (StringUtils.isEmpty(bbsReplyContent)) {
			ViewUtil.showToast(this, "评论内容不能为空");
			flag = false;
		}
		if (bbsReplyContent.indexOf("\n") >= 0) {
			bbsReplyContent = bbsReplyContent.replaceAll("\n", "【换行】");
		}

		return flag;
	}

	@Override
	public void onCheckedChanged(CompoundButton checkButton, boolean isChecked) {
		switch (checkButton.getId()) {
		case R.id.face_image:
			// Checked hides the keyboard and shows the emoticon panel. Unchecked hides the panel,
			// refocuses the text box and toggles the keyboard back.
			if (isChecked) {
				InputMethodManager m = (InputMethodManager) faceImage
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(faceImage.getWindowToken(), 0);
				mEmotionView.setVisibility(View.VISIBLE);
				emotion_layout.setVisibility(View.VISIBLE);
			} else {
				// 设置表情View部分隐藏
				mEmotionView.setVisibility(View.GONE);
				// 弹出键盘
				bbsReplyContent_tv.requestFocus();
				bbsReplyContent_tv.requestFocusFromTouch();
				InputMethodManager m = (InputMethodManager) checkButton
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		InputMethodManager m = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (view.getId()) {
		case R.id.news_reply_edittext:
			// Any focus change on the reply box unchecks the emoticon button. Gaining focus hides
			// the panel, and losing it hides the keyboard.
			faceImage.setChecked(false);// 表情按钮默认为关闭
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
		InputMethodManager m = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(view.getWindowToken(), 0);
		// Tapping a comment row closes the reply box and brings back the reply buttons.
		news_reply_img_layout_root.setVisibility(View.VISIBLE);
		create_comment_btn.setVisibility(View.VISIBLE);
		news_reply_img_layout.setVisibility(View.VISIBLE);
		news_reply_edit_layout.setVisibility(View.GONE);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The list position is one ahead of the index into bbsCommentList, so position 1 maps to
		// the first comment. Returning false lets the list go on to open the context menu set up
		// just before.
		comment = bbsCommentList.get(position - 1);
		onClickItemCreateMenu();
		return false;
	}

	/** 加载评论列表 */
	private synchronized void loadData() {
		new Thread() {
			@Override
			public synchronized void run() {
				// The progress view is requested even when this request only queues a rerun behind
				// a running load.
				hd.sendEmptyMessage(LOADING_START);
				// The check and the flag are one step under the activity's lock. A load asked for
				// while one runs (a refresh, the next page) runs when that one ends.
				synchronized (BbsCommentActivity.this) {
					// Any number of requests during one load collapse into a single rerun, because
					// reload is a flag and not a count.
					if (isLoading()) {
						reload = true;
						return;
					}
					loading = true;
				}
				try {
					String info = "{\"curPage\":\"" + curPage + "\","
							+ "\"bbsNewsId\":\"" + bbs.getId() + "\","
							+ "\"type\":\"" + "0" + "\"" + "}";
					String result = HttpUtils.getActionResult(context,
							"comment/queryPageList", info);
					MyJson jo = new MyJson(result);
					// totalPageNum is kept as a string and parsed in setViewResult. A non-numeric
					// value throws there and this load ends as LOADING_FAIL.
					totalPageNum = jo.getString("totalPageNum");
					JSONArray array = jo.getJSONArray("list");
					paseArrayJson(array);
				} catch (Exception e) {
					hd.sendEmptyMessage(LOADING_FAIL);
					e.printStackTrace();
					// The finally block still runs after this return. So the spinner stops and a
					// queued rerun starts even after a failure, and neither IS_EMPTY nor
					// LOADING_SUCCESS is sent.
					return;
				} finally {
					refreshXlistView();
					synchronized (BbsCommentActivity.this) {
						loading = false;
						if (reload) {
							reload = false;
							// loadData starts a new thread, so the rerun does not nest inside this
							// one. This thread has already released loading.
							loadData();
						}
					}
				}
				// currItems was set by setViewResult during paseArrayJson, so this sees the count
				// of the list just delivered.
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

	/** 解析json数据 */
	public synchronized void paseArrayJson(JSONArray jsonArray) {
		JSONObject json;
		// Later pages go into a copy: bbsCommentList, the adapter's list, takes the rows on the UI
		// thread (SET_ADAPTER, DATA_CHANGE), where the adapter is told.
		ArrayList<Comment> rows = curPage == 1 ? new ArrayList<Comment>() : new ArrayList<Comment>(bbsCommentList);
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				Comment bbsComment = new Comment();
				json = jsonArray.getJSONObject(i);
				bbsComment.setId(json.getString("id"));
				bbsComment.setCommentContent(json.getString("content"));
				bbsComment.setCommentFavour(json.getString("favour_num"));
				bbsComment.setCommentTread(json.getString("tread_num"));
				bbsComment.setCommentGrade(json.getString("bbs_grade"));
				// The head-image field is filled with the username value, the same value as the
				// username field below.
				bbsComment.setCommentHeadImage(json.getString("username"));
				bbsComment.setNickname(json.getString("userRoleName"));
				bbsComment.setUsername(json.getString("username"));
				bbsComment.setBbsNewsId(json.getString("bbs_news_id"));
				bbsComment.setIsTheme(json.getString("is_theme"));
				
				String createTime = json.getString("create_time");
				if(createTime !=null && !"".equals(createTime)){
					// The last two characters are cut off, so "12:00:00.0" becomes "12:00:00". A
					// value shorter than two characters throws here.
					createTime = createTime.substring(0, createTime.length()-2);
				}
				bbsComment.setCommentTime(createTime);
				rows.add(bbsComment);
			}
		} catch (Exception e) {
			// A failure on one row stops the loop. The finally block still delivers the rows
			// parsed up to that point.
			e.printStackTrace();
		} finally {
			setViewResult(rows, mhd);
		}
	}

	/** 填充列表 */
	protected void setViewResult(List<?> list, Handler subHandler) {
		if (Utils.ishave(list)) {
			// Lists of 20 rows or fewer go to subHandler and get a new adapter. Longer lists
			// refill the current adapter through DATA_CHANGE. For example, page 1 with 20 rows
			// takes the first path and page 2 giving 35 takes the second.
			if (list.size() <= 20) {
				subHandler.obtainMessage(SET_ADAPTER, list).sendToTarget();
			} else {
				hd.obtainMessage(DATA_CHANGE, list).sendToTarget();
			}
			// Pull-up loading stays on only while pages remain. With totalPageNum 3, page 2
			// unlocks and page 3 locks. A single-page result always locks.
			if (Integer.parseInt(totalPageNum) >= 2
					&& curPage < Integer.parseInt(totalPageNum)) {
				hd.sendEmptyMessage(UNLOCK);
			} else {
				hd.sendEmptyMessage(LOCK_REFRESH_VIEW);
			}
			// Fewer than 4 rows leave little to scroll, so the whole layout takes the
			// swipe-to-close gesture.
			if(list.size() < 4){
				mSildingFinishLayout.setTouchView(mSildingFinishLayout);
			}
			currItems = list.size();
		} else if (currItems == 0) {
			hd.sendEmptyMessage(IS_EMPTY);
		}
	}

	/** 停止刷新 */
	private void refreshXlistView() {
		// The 500 ms delay keeps the pull spinners visible briefly even on a fast response. The
		// delayed task runs through hd on the UI thread.
		hd.postDelayed(new Runnable() {
			@Override
			public void run() {
				bbsCommentLv.stopLoadMore();
				bbsCommentLv.stopRefresh();
				bbsCommentLv.setRefreshTime("上次更新于：" + new Date().toLocaleString());
			}
		}, 500);
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// Page 1 makes paseArrayJson start a fresh list. clear empties the shown rows while the
		// load runs.
		curPage = 1;
		clear();
		loadData();
	}

	/** 加载更多 */
	@Override
	public void onLoadMore() {
		// The page counter is raised on the UI thread after 1500 ms, then loadData fetches that
		// page.
		hd.postDelayed(new Runnable() {
			@Override
			public void run() {
				curPage++;
				loadData();
			}
		}, 1500);
	}

	/** 清除集合数据 */
	public synchronized void clear() {
		if (bbsCommentList != null) {
			bbsCommentList.clear();
		}
		if (bbsCommentAdapter != null) {
			bbsCommentAdapter.notifyDataSetChanged();
		}
	}

	/** 长按评论item菜单 */
	private void onClickItemCreateMenu() {
		// The listener is replaced on every long press so the menu is built for the comment just
		// stored in the comment field.
		bbsCommentLv
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						// Role "1" may edit and delete any comment. Authors may edit their own and
						// delete them unless is_theme is "1". Everyone gets the copy item. The ids
						// are 1, 2 and 3.
						if ("1".equals(userRoleRight)) {
							menu.add(Menu.NONE, LONG_CLICK_MENU_SUCCESS, Menu.NONE, "修改");
							menu.add(Menu.NONE, LONG_CLICK_MENU_SUCCESS + 1, Menu.NONE, "删除");
						} else {
							if(username.equals(comment.getUsername())){
								menu.add(Menu.NONE, LONG_CLICK_MENU_SUCCESS, Menu.NONE, "修改");
								if(!comment.getIsTheme().equals("1")){
									menu.add(Menu.NONE, LONG_CLICK_MENU_SUCCESS + 1, Menu.NONE, "删除");
								}
							}
						}
						menu.add(Menu.NONE, LONG_CLICK_MENU_SUCCESS + 2, Menu.NONE, "复制内容");

					}
				});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The row id from the menu info, not the list position, is used as the index into
		// bbsCommentList.
		int position = (int) info.id;
		System.out.println("position===="+ position);
		Comment comment = bbsCommentList.get(position);
		// The menu permissions are checked again here, so edit and delete act only for role "1" or
		// the comment's author. Copy is open to all.
		if ("1".equals(userRoleRight) || username.equals(comment.getUsername())
				|| item.getItemId() == LONG_CLICK_MENU_SUCCESS + 2) {
			switch (item.getItemId()) {
			case LONG_CLICK_MENU_SUCCESS:
				InputMethodManager m = (InputMethodManager) getBaseContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if("2".equals(bbs.getBbsType())){
					ViewUtil.showToast(context, "帖子被锁定了，不能再回帖.");
					break;
				}
				news_reply_img_layout_root.setVisibility(View.GONE);
				EmotionView.stringParseEmoji(comment.getCommentContent(), context, bbsReplyContent_tv);
				// Setting commentId turns the next submit into an edit of this comment, with its
				// text loaded into the box with emoticons shown.
				commentId = comment.getId();
				bbsReplyContent_tv.requestFocus();
				bbsReplyContent_tv.requestFocusFromTouch();
				news_reply_edit_layout.setVisibility(View.VISIBLE);
				m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
				break;
			case LONG_CLICK_MENU_SUCCESS + 1:
				new AlertDialog.Builder(context)
						.setTitle("确定删除吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The delete request runs only after the user confirms.
										// Cancel does nothing.
										bbsCommentOperate(comment.getId(), "delete", comment.getUsername());
									}

								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
				break;
			case LONG_CLICK_MENU_SUCCESS + 2:
				Utils.copy(comment.getCommentContent(), context);
				break;

			default:
				break;
			}
		}

		return super.onContextItemSelected(item);
	}

	/** bbs评论操作 */
	private void bbsCommentOperate(final String commentId, final String operate, final String username) {
		new Thread() {
			@Override
			public void run() {
				try {
					String info = "";
					// Only "update" and "delete" build a request. Any other value sends nothing
					// and posts no message. Delete also sends the comment's username.
					if (LONG_CLICK_MENU_UPDATE.equals(operate)) {
						info = "{\"commentId\":" + "\"" + commentId + "\","
								+ "\"flag\":" + "\"" + operate + "\"" + "}";
						bean = HttpUtils.getSubmitBean(context,
								"comment/commentOperate", info);
						hd.sendEmptyMessage(LONG_CLICK_MENU_SUCCESS);
					}else if(LONG_CLICK_MENU_DELETE.equals(operate)){
						info = "{\"commentId\":" + "\"" + commentId + "\","
								+ "\"flag\":" + "\"" + operate + "\","
								+ "\"username\":\"" + username + "\"}";
						bean = HttpUtils.getSubmitBean(context,
								"comment/commentOperate", info);
						hd.sendEmptyMessage(LONG_CLICK_MENU_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Failures still post the result message, so the handler shows an error toast
					// based on the current bean.
					hd.sendEmptyMessage(LONG_CLICK_MENU_SUCCESS);
				}
			}
		}.start();
	}
}
