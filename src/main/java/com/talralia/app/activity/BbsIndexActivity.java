/*
 * Shows a paged list of forum posts with filters for all, own and replied posts, a form for new
 * posts, a long-press management menu and a popup of the user's posting stats. A load runs on a
 * worker thread. It fetches one page with HttpUtils, parses it into Bbs rows with paseArrayJson,
 * and passes them to setViewResult, which posts to the handlers hd and mhd so the XListView is
 * updated on the UI thread. The fields loading and reload, read and written under the activity's
 * lock, keep one page request in flight and queue one follow-up. curPage, queryCondition,
 * currItems and bbsRecords are shared between the UI thread and those workers. Posting and post
 * operations run on their own threads and report through handler, which reads the shared bean
 * field.
 */
package com.talralia.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talralia.app.R;
import com.talralia.app.adpter.BbsListdAdapter;
import com.talralia.app.entity.Bbs;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后勤酒吧主界面
 */
public class BbsIndexActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnFocusChangeListener, AdapterView.OnItemLongClickListener {

	/**
	 * Holds the activity itself so inner classes and worker threads can pass it to HttpUtils,
	 * dialogs, adapters and toasts.
	 */
	private Context context = this;
	
	/**
	 * Read from preferences in onCreate and sent with every page, post, delete and info request.
	 */
	private String username = "";
	private String userRoleName = "";
	/**
	 * Only the exact string "1" lets onItemLongClick build the management menu; an empty or other
	 * value shows no menu.
	 */
	private String userRoleRight = ""; // 1:有更改帖子的权限 其他：没有
	
	// 信息管理的弹出框
	private PopupWindow popupWindow;
	/**
	 * Anchor for the info popup: onClick stores the clicked button here and GetInfoMg passes it to
	 * showWindow.
	 */
	private View view;
	private TextView nick_name;
	private TextView bbs_grade;
	private TextView release_bbs_count;
	private TextView release_comment_count;
	
	private Button action_model; // 信息管理按钮
	private Button back_model; // 返回按钮
	private Button news_reply_img_layout;
	private RelativeLayout news_reply_img_layout_root;
	private Button news_reply_post; // 发送
	
	private Button create_comment_btn; // 创建帖子
	
	// 查询条件、
	private LinearLayout bbs_query_condition;
	private RadioGroup bbs_query_group;
	private RadioButton bbs_query_all;
	private RadioButton my_release_bbs;
	private RadioButton my_reply_bbs;
	
	private EditText subject_tv;
	private EditText bbsReplyContent_tv;
	
	private CheckBox faceImage;
	private CheckBox cameraImage;
	private CheckBox photoImage;
	
	private RelativeLayout news_reply_edit_layout;
	private RelativeLayout emotion_layout;// 表情面板
	private EmotionView mEmotionView;// 表情
	
	/**
	 * Written by the submit and bbsOperate threads and read by handler after the matching message;
	 * submit sets it to null when the request throws.
	 */
	protected SubmitBean bean; // 接口返回的对象
	
	private TextView title_model;
	private XListView bbsListLv; // 帖子列表
	private BbsListdAdapter bbsAdapter;
	private LinearLayout reloadLayout;
	private TextView loadFail;
	
	private SildingFinishLayout mSildingFinishLayout;// 左右滑动返回键
	
	/**
	 * Row count of the list last shown, set by setViewResult only for a non-empty list; loadData
	 * shows the empty view when it is 0, and the filter methods reset it to 0.
	 */
	private int currItems;// 当前加载的数据
	/**
	 * Kept as the server's string and parsed in setViewResult; a non-numeric value throws there,
	 * and loadData then reports a failed load.
	 */
	private String totalPageNum; // 总页数
	/**
	 * True from the lock-guarded check in loadData until that load's finally block.
	 */
	private boolean loading; // 是否加载中
	/**
	 * Several requests made during one load collapse into a single extra load, started by the
	 * running load's finally block.
	 */
	private boolean reload; // a load asked for while one ran
	/**
	 * One-based page to request: onRefresh sets it to 1, onLoadMore increments it, paseArrayJson
	 * uses it to start or extend the list, and onItemClick passes it to BbsCommentActivity.
	 */
	public int curPage = 1; // 当前页
	
	/**
	 * null until the first filter choice, then "" for all posts or "my_release_bbs" /
	 * "my_reply_bbs"; sent as is in the page request, and loadData checks the matching radio from
	 * it.
	 */
	private String queryCondition; // 查询条件
	
	private String subject = "";
	private String bbsReplyContent = "";
	/**
	 * 0 means a new post may be sent. The send button sets it to the current time; it returns to 0
	 * after a failure, or 60 seconds after a success.
	 */
	private long submitTime = 0; // 提交的时间
	
	/**
	 * The list the adapter shows: replaced on SET_ADAPTER, refilled in place on DATA_CHANGE,
	 * emptied in place by clear().
	 */
	private ArrayList<Bbs> bbsRecords; // 帖子列表
	
	/**
	 * Message codes for hd and mhd. Values repeat across the code sets: 2 is also
	 * SUBMIT_BBS_SUCCESS and 3 is also VISIT_NUM_SUCCESS. Each code works only with the Handler it
	 * is sent to; sent to another Handler it triggers a different case.
	 */
	public static final int DATA_CHANGE = 0;
	
	/**
	 * 填充集合到listView适配器
	 */
	public static final int SET_ADAPTER = 2;

	private static final int IS_EMPTY = 1;
	/**
	 * 没有更多数据了,锁定刷新
	 */
	private static final int LOCK_REFRESH_VIEW = 3;
	/**
	 * 有更多数据,去掉锁定可以显示异步加载视图
	 */
	private static final int UNLOCK = 4;
	
	/**
	 * 开始加载数据
	 */
	private static final int LOADING_START = 100;
	/**
	 * 数据加载完毕
	 */
	private static final int LOADING_SUCCESS = 110;
	
	/**
	 * 数据加载失败
	 */
	private static final int LOADING_FAIL = 120;
	
	
	/**
	 * Codes for handler, which reports the results of posting and of post operations.
	 */
	private static final int PUBLIC_ERROR = 30; // 接口错误
	private static final int SUBMIT_BBS_SUCCESS = 2;
	
	/**
	 * Values of bbsOperate's operate argument; each selects the flag string sent to
	 * bbs/bbsOperate.
	 */
	private static final String VISIT_NUM_INCREMENT = "visit"; // 自增
	private static final int VISIT_NUM_SUCCESS = 3;
	private static final String LONG_CLICK_MENU_TOP = "top"; // 置顶
	private static final String LONG_CLICK_MENU_UNTOP = "unTop"; // 去除置顶
	private static final String LONG_CLICK_MENU_BEST = "best"; // 精华
	private static final String LONG_CLICK_MENU_UNBEST = "unBest"; // 去除精华
	private static final String LONG_CLICK_MENU_LOCK = "lock"; // 锁定
	private static final String LONG_CLICK_MENU_UNLOCK = "unLock"; // 去除锁定
	private static final String LONG_CLICK_MENU_DELETE = "delete"; // 删除帖子
	private static final int LONG_CLICK_MENU_SUCCESS = 10; // 长按菜单操作成功
	
	Map<String, String> bbsInfoMg = new HashMap<String, String>();
	/**
	 * Filled by GetInfoMg and shown by showWindow; the two counts already include their labels.
	 */
	private String bbsGradeV;
	private String releaseBbsCountV;
	private String releaseCommentCountV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView and queryMg find the views before loadData starts, because the
		// worker's messages and UI runnable use bbsListLv, reloadLayout and the radio buttons.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bbs);
		
		mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.bbs_index_layout);
		// The background bitmap is read through BitmapUtil with the inherited window_width and
		// window_height. The slide gesture finishes the activity.
		Bitmap bmp = BitmapUtil.ReadBitmapById(BbsIndexActivity.this, R.drawable.bbs_index_bg, window_width, window_height);
		mSildingFinishLayout.setBackgroundDrawable(new BitmapDrawable(bmp));
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			
			@Override
			public void onSildingFinish() {
				BbsIndexActivity.this.finish();
			}
		});
		
		// Missing preferences fall back to empty strings.
		username = SystemSettings.getPref(context, "username", "");
		userRoleName = SystemSettings.getPref(context, "userNickname", "");
		userRoleRight = SystemSettings.getPref(context, "userRoleRight", "");
		
		loadFail = (TextView) findViewById(R.id.loadFail);
		
		initView();
		queryMg();
		loadData(); // 加载数据
		
		bbsListLv.setXListViewListener(this);
		bbsListLv.setOnItemClickListener(this);
		bbsListLv.setOnItemLongClickListener(this);
		
		// Registers these views with the sliding layout; hd registers the same set again after a
		// successful load, and a narrower set for an empty or short list.
		mSildingFinishLayout.setTouchView(bbsListLv, 
				news_reply_edit_layout, create_comment_btn, news_reply_img_layout, bbs_query_condition);
		
	}
	
	/**
	 * 查询条件
	 * 
	 */
	private void queryMg() {
		// Shows the filter bar and wires its radios. Each filter change resets the row count and
		// reloads from page 1 through onRefresh.
		bbs_query_condition = (LinearLayout) findViewById(R.id.bbs_query_condition);
		bbs_query_condition.setVisibility(View.VISIBLE);
		news_reply_img_layout_root = (RelativeLayout) findViewById(R.id.news_reply_img_layout_root);
		news_reply_img_layout_root.setPadding(0, 0, 0, 0);
		
		bbs_query_group = (RadioGroup) findViewById(R.id.bbs_query_group);
		// Three separate ifs, but only the newly checked id matches, so one filter runs per
		// change.
		bbs_query_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				if (checkedId == R.id.bbs_query_all) {
					queryAll();
				}
				if (checkedId == R.id.my_release_bbs) {
					myRelease();
				}
				if (checkedId == R.id.my_reply_bbs) {
					myReply();
				}
			}
		});
		my_release_bbs = (RadioButton) findViewById(R.id.my_release_bbs);
		my_reply_bbs = (RadioButton) findViewById(R.id.my_reply_bbs);
		bbs_query_all = (RadioButton) findViewById(R.id.bbs_query_all);
	}
	
	/**
	 * 全部
	 */
	private synchronized void queryAll() {
		// The empty string selects all posts. Resetting currItems to 0 before onRefresh lets an
		// empty result show the empty view.
		queryCondition = "";
		currItems = 0;
		onRefresh();
	}
    
    /**
     * 我发布的
     */
	private synchronized void myRelease() {
		// Same steps as queryAll, with the filter string sent to the server.
		queryCondition = "my_release_bbs";
		currItems = 0;
		onRefresh();
	}
    
    /**
     * 我回复的
     */
	private synchronized void myReply() {
		queryCondition = "my_reply_bbs";
		currItems = 0;
		onRefresh();
	}
	
	
	private void initView() {
		// Finds and wires the header buttons, the posting form, the emoticon panel and the empty
		// view; the camera, photo and reply-image buttons are hidden.
		bbsListLv = (XListView) findViewById(R.id.bbs_record_lv);
		
		title_model = (TextView) findViewById(R.id.title_model);
		title_model.setText("后勤酒吧");
		
		action_model = (Button) findViewById(R.id.action_model);
		action_model.setText("信息管理");
		action_model.setOnClickListener(this);
		back_model = (Button) findViewById(R.id.back_model);
		back_model.setOnClickListener(this);
		news_reply_img_layout = (Button) findViewById(R.id.news_reply_img_layout);
		news_reply_img_layout.setVisibility(View.GONE);
		
		news_reply_edit_layout = (RelativeLayout) findViewById(R.id.news_reply_edit_layout);
		news_reply_edit_layout.setOnClickListener(this);
		create_comment_btn = (Button) findViewById(R.id.news_collect_btn);
		create_comment_btn.setText("创建帖子");
		create_comment_btn.setOnClickListener(this);
		news_reply_post = (Button) findViewById(R.id.news_reply_post);
		news_reply_post.setOnClickListener(this);
		
		subject_tv = (EditText) findViewById(R.id.subject);
		subject_tv.setOnFocusChangeListener(this);
		subject_tv.setOnClickListener(this);
		
		bbsReplyContent_tv = (EditText) findViewById(R.id.news_reply_edittext);
		bbsReplyContent_tv.setOnFocusChangeListener(this);
		bbsReplyContent_tv.setOnClickListener(this);
		
		faceImage = (CheckBox) findViewById(R.id.face_image);
		// Checking the face box hides the keyboard and opens the emoticon panel. Unchecking it
		// hides the emoticon view, puts focus back in the reply field and toggles the keyboard.
		// onClick and onFocusChange uncheck it, so they also run the unchecked branch when it was
		// checked.
		faceImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton checkButton, boolean isChecked) {
				if(isChecked) {
					InputMethodManager m = (InputMethodManager) faceImage.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					m.hideSoftInputFromWindow(faceImage.getWindowToken(), 0);
					mEmotionView.setVisibility(View.VISIBLE);
					emotion_layout.setVisibility(View.VISIBLE);
				} else {
					mEmotionView.setVisibility(View.GONE);
					bbsReplyContent_tv.requestFocus();
					bbsReplyContent_tv.requestFocusFromTouch();
					InputMethodManager inputMethodManager = (InputMethodManager) checkButton.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
				    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
			}
			
		});
		cameraImage = (CheckBox) findViewById(R.id.camera_image);
		cameraImage.setVisibility(View.GONE);
		photoImage = (CheckBox) findViewById(R.id.photo_image);
		photoImage.setVisibility(View.GONE);
		
		emotion_layout = (RelativeLayout) findViewById(R.id.emotion_layout);
		mEmotionView = (EmotionView) findViewById(R.id.emotion_view);
		
		// The empty view doubles as a retry button, but hd makes it clickable only after a failed
		// load.
		reloadLayout = (LinearLayout) findViewById(R.id.no_fund_records);
		reloadLayout.setOnClickListener(this);
		
		mEmotionView.setListener(new EmotionView.MyListener() {
			
			@Override
			public void onClick(int value) {
				// Maps the tapped index to the emoticon's key text, then maps that key to a
				// drawable id. The key text is appended with an ImageSpan over its whole length,
				// so the field shows the image while its text stays the key.
				String drawableSrc = EmotionView.emotionsKeySrc.get(value);
				int drawableSrcInt = EmotionView.emotionsKeyString.get(drawableSrc);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableSrcInt);
				
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				SpannableString spannableString = new SpannableString(drawableSrc);
				spannableString.setSpan(imageSpan, 0, drawableSrc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				//插入表情 
				bbsReplyContent_tv.append(spannableString);
			}
		});
	}
	
	
	/**
	 * Installs a context-menu builder on the list for the long-pressed post, using item ids 1–7,
	 * which onContextItemSelected switches on. Example: bbsType "1" with isTop "0" gives 置顶(1),
	 * 去除-精华(4), 锁定(5) and 删除(7).
	 */
	private void onLongClickItemCreateMenu(final Bbs bbs) {
		System.out.println("istop===" + bbs.getIsTop());
		bbsListLv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View arg1, ContextMenu.ContextMenuInfo arg2) {
				if ("1".equals(userRoleRight)) {
					if ("1".equals(bbs.getIsTop())) {
						menu.add(Menu.NONE, 2, Menu.NONE, "去除-置顶");
					} else {
						menu.add(Menu.NONE, 1, Menu.NONE, "置顶");
					}
					
					// "0" gives best and lock, "1" gives un-best and lock, "2" gives best and
					// unlock, and any other value gives best and lock.
					if ("0".equals(bbs.getBbsType())) {
						menu.add(Menu.NONE, 3, Menu.NONE, "精华");
						menu.add(Menu.NONE, 5, Menu.NONE, "锁定");
					} else {
						if ("1".equals(bbs.getBbsType())) {
							menu.add(Menu.NONE, 4, Menu.NONE, "去除-精华");
						} else {
							menu.add(Menu.NONE, 3, Menu.NONE, "精华");
						}
						
						if ("2".equals(bbs.getBbsType())) {
							menu.add(Menu.NONE, 6, Menu.NONE, "去除-锁定");
						} else {
							menu.add(Menu.NONE, 5, Menu.NONE, "锁定");
						}
							
					}
					
					menu.add(Menu.NONE, 7, Menu.NONE, "删除");
				}
			}
		});
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The row id from the menu info, cast to int, is used as the index into bbsRecords. The
		// click handlers instead subtract one from the position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int position = (int)info.id;
		System.out.println("position====" + position);
		final Bbs bbs = bbsRecords.get(position);
		
	    switch (item.getItemId()) {
	        case 1:
	        	bbsOperate(bbs.getId(), LONG_CLICK_MENU_TOP, "");
	            break;
	            
	        case 2:
	        	bbsOperate(bbs.getId(), LONG_CLICK_MENU_UNTOP, "");
	            break;
	            
	        case 3:
	        	bbsOperate(bbs.getId(), LONG_CLICK_MENU_BEST, "");
	            break;
	            
	        case 4:
	        	bbsOperate(bbs.getId(), LONG_CLICK_MENU_UNBEST, "");
	            break;
	            
	        case 5:
	        	bbsOperate(bbs.getId(), LONG_CLICK_MENU_LOCK, "");
	            break;
	            
	        case 6:
	        	bbsOperate(bbs.getId(), LONG_CLICK_MENU_UNLOCK, "");
	            break;
	            
	        case 7: // 删除
	        	
	        	// Delete asks for confirmation first and also sends the post author's username;
	        	// cancel only closes the dialog.
	        	new AlertDialog.Builder(context).setTitle("确定删除吗？")
	        	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        			bbsOperate(bbs.getId(), LONG_CLICK_MENU_DELETE, bbs.getUsername());
	        		}
	        	})
	        	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        			
	        		}
	        	})
	        	.show();
	        	
			    break;
	            
	        default:
	            break;
	    }
	    
		return super.onContextItemSelected(item);
	}
	
	/**
	 * 加载数据
	 */
	private synchronized void loadData() {
		// Each call starts a new thread. The synchronized method only covers starting it; the
		// request itself runs on the worker without the activity's lock.
		new Thread() {
			@Override
			public synchronized void run() {
				// Sent before the overlap check, so even a call that only sets reload shows the
				// progress state; the running load's final message hides it.
				hd.sendEmptyMessage(LOADING_START);

				// Guards against overlapping page requests. The check and the write of loading
				// are one step under the activity's lock (run() locks the Thread object). A load
				// asked for while one runs (a new filter, a refresh) runs when that one ends.
				synchronized (BbsIndexActivity.this) {
					if (isLoading()) {
						reload = true;
						return;
					}
					loading = true;
				}
				/* 获取查询条件 */
				// The radios are views, and their listener reloads the list: both on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// If no radio is checked yet, checking one fires the group listener. Its
						// onRefresh call arrives while this load runs, so it only sets reload, and
						// the list loads once more with queryCondition set.
						if ("".equals(queryCondition) || queryCondition == null) {
							bbs_query_all.setChecked(true);
						} else {
							if ("my_release_bbs".equals(queryCondition)) {
								my_release_bbs.setChecked(true);
							} else if ("my_reply_bbs".equals(queryCondition)) {
								my_reply_bbs.setChecked(true);
							}
						} 
					}
				});
				
				String result = null;
				MyJson jo;
				try {
					// The request carries the page, filter and user. The reply must hold
					// totalPageNum and a list array; otherwise the catch block shows the
					// load-failed view.
					String info = "{\"curPage\":\"" + curPage + "\",\"queryCondition\":\"" 
						+ queryCondition + "\",\"username\":\"" + username + "\"}";
					result = HttpUtils.getActionResult(context, "bbs/queryPageList", info);
					jo = new MyJson(result);
					totalPageNum = jo.getString("totalPageNum");
					JSONArray array = jo.getJSONArray("list");
					paseArrayJson(array);

				} catch (Exception e) {
					// The return still runs the finally block, so the list animations stop and
					// loading is released after a failure too.
					hd.sendEmptyMessage(LOADING_FAIL);
					e.printStackTrace();
					return;
				} finally {
					// Runs after success and failure alike. The queued load starts here while the
					// lock is still held; loadData's lock is re-entrant for this thread.
					refreshXlistView();
					synchronized (BbsIndexActivity.this) {
						loading = false;
						if (reload) {
							reload = false;
							loadData();
						}
					}
				}
				
				// currItems changes only for a non-empty list. After an empty page it keeps its
				// earlier value unless a filter change reset it to 0.
				if (currItems == 0) {
					hd.sendEmptyMessage(IS_EMPTY);
					return;
				}
				if (queryCondition != null && !"".equals(queryCondition)) {
					if (currItems == 0) {
						hd.sendEmptyMessage(IS_EMPTY);
						return;
					}
				}
				// Only here does a load both hide the progress and show the list again.
				hd.sendEmptyMessage(LOADING_SUCCESS);
			}

		}.start();
	}
	
	/**
	 * 是否加载中
	 * 
	 * @return
	 */
	private synchronized boolean isLoading() {
		return loading;
	}
	
	/** 解析Json列表 */
	public synchronized void paseArrayJson(JSONArray jsonArray) {
		// Page 1 starts a new list. Later pages append to a copy of the list, so bbsRecords holds
		// every row loaded since the last refresh. bbsRecords, the adapter's list, takes the rows
		// on the UI thread (SET_ADAPTER, DATA_CHANGE), where the adapter is told.
		ArrayList<Bbs> rows = curPage == 1 ? new ArrayList<Bbs>() : new ArrayList<Bbs>(bbsRecords);
		// A missing key or bad row throws out of the loop; the finally block still passes on the
		// rows parsed so far.
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				Bbs bbs = new Bbs();
				JSONObject json = jsonArray.getJSONObject(i);
				bbs.setId(json.getString("id"));
				bbs.setTitle(json.getString("title"));
				bbs.setVisitCount(json.getString("visit_count"));
				bbs.setContent(json.getString("content"));
				bbs.setUsername(json.getString("username"));
				bbs.setUserRoleName(json.getString("userRoleName"));
				bbs.setReplyCount(json.getString("reply_count"));
				bbs.setBbsType(json.getString("bbs_type"));
				bbs.setIsTop(json.getString("is_top"));
				
				// Drops the last two characters of a non-empty create_time; for example, "abcdef"
				// becomes "abcd". A one-character value throws, and parsing stops at this row.
				String createTime = json.getString("create_time");
				if (createTime != null && !"".equals(createTime)) {
					createTime = createTime.substring(0, createTime.length() - 2);
				}
				bbs.setCreateTime(createTime);
				
				rows.add(bbs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on the loading thread. An exception thrown inside setViewResult leaves this
			// method and reaches loadData's catch.
			setViewResult(rows, mhd);
		}
	}
	
	
	/**
	 * 设置视图数据
	 * 
	 * @param list
	 *            集合
	 * @param subHandler
	 *            填充适配器的Handler
	 * 
	 */
	protected void setViewResult(List<?> list, Handler subHandler) {
		// 将结果集合填充至listView适配器
		if (Utils.ishave(list)) {
				// Up to 20 rows get a fresh adapter through mhd; more rows refill the existing
				// list through hd. Example: a first page of 20 rows goes to SET_ADAPTER, and a
				// second page adding 15 gives a 35-row list and DATA_CHANGE.
				if (list.size() <= 20) {
					subHandler.obtainMessage(SET_ADAPTER, list).sendToTarget();
				} else {
					// DATA_CHANGE clears bbsRecords before copying msg.obj into it, so the list
					// passed here must be a separate list, as paseArrayJson provides.
					hd.obtainMessage(DATA_CHANGE, list).sendToTarget();
				}

				// 更多数据
				if (Integer.parseInt(totalPageNum) >= 2 && curPage < Integer.parseInt(totalPageNum)) {
					hd.sendEmptyMessage(UNLOCK);
				} else { // 到最后一页了
					hd.sendEmptyMessage(LOCK_REFRESH_VIEW);
				}
			
			// 设置查询到的记录在当前屏幕并没有占满整个屏幕
			if (list.size() < 4) {
				// With fewer than 4 rows, only the sliding layout itself is registered as its
				// touch view.
				mSildingFinishLayout.setTouchView(mSildingFinishLayout);
			}
			// Stores the cumulative row count, not the size of this page.
			currItems = list.size();
		} else {
			// 集合对象!=null查询不到任何数据显示没有记录
			if (currItems == 0) {
				// An empty result with nothing shown before shows the empty view. With rows
				// already shown, it does so only while a filter is active; otherwise the list
				// stays as it is.
				hd.sendEmptyMessage(IS_EMPTY);
			} else {
				if (queryCondition != null && !"".equals(queryCondition)) {
					hd.sendEmptyMessage(IS_EMPTY);
					return;
				}
			}
		}
	}
	
	/**
	 * 清空集合数据
	 */
	public synchronized void clear() {
		// Empties the list in place and redraws it; onRefresh calls this on the UI thread before
		// page 1 loads.
		if (bbsRecords != null) {
			bbsRecords.clear();
		}
		if (bbsAdapter != null) {
			bbsAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 填充集合到listView适配器
	 */
	private Handler mhd = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Builds a new adapter over the delivered list, which then becomes bbsRecords; hd
			// handles the same code the same way.
			if (msg.what == SET_ADAPTER) {
				bbsRecords = (ArrayList<Bbs>) msg.obj;
				bbsAdapter = new BbsListdAdapter(context, bbsRecords);
				bbsListLv.setAdapter(bbsAdapter);
			}
		}

	};
	
	/**
	 * 处理数据
	 */
	private Handler hd = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING_START:
				// Pull-to-load stays off during a load; UNLOCK turns it back on only when
				// setViewResult finds more pages.
				bbsListLv.setPullLoadEnable(false);
				reloadLayout.setVisibility(View.GONE);
				showProgress(); // 加载中状态
				break;
			case DATA_CHANGE:
				// With no adapter yet, the delivered rows are not shown.
				if (bbsAdapter != null) {
					bbsRecords.clear();
					bbsRecords.addAll((List<Bbs>) msg.obj);
					bbsAdapter.notifyDataSetChanged();
				}
				break;
			case SET_ADAPTER:
				bbsRecords = (ArrayList<Bbs>) msg.obj;
				bbsAdapter = new BbsListdAdapter(context, bbsRecords);
				bbsListLv.setAdapter(bbsAdapter);
				break;
			case LOADING_SUCCESS:
				dismissProgress(); // 取消加载中状态
				findViewById(R.id.bbs_record_lv).setVisibility(View.VISIBLE);
				findViewById(R.id.no_fund_records).setVisibility(View.GONE);
				
				mSildingFinishLayout.setTouchView(bbsListLv, 
						news_reply_edit_layout, create_comment_btn, news_reply_img_layout, bbs_query_condition);
				break;
			case LOADING_FAIL:
				dismissProgress();
				// A failed load makes the empty view clickable, and onClick then calls loadData
				// again with the same page and filter.
				findViewById(R.id.no_fund_records).setVisibility(View.VISIBLE);
				findViewById(R.id.no_fund_records).setClickable(true);
				findViewById(R.id.bbs_record_lv).setVisibility(View.INVISIBLE);
				loadFail.setText(R.string.load_fail);
				break;
			case IS_EMPTY:
				// For an empty result the message view is not clickable, and it is the only view
				// registered with the sliding layout.
				mSildingFinishLayout.setTouchView(reloadLayout);
				bbsListLv.setPullLoadEnable(false);
				findViewById(R.id.no_fund_records).setVisibility(View.VISIBLE);
				findViewById(R.id.no_fund_records).setClickable(false);
				loadFail.setText(R.string.no_data);
				dismissProgress(); // 取消加载中状态
				break;
			case LOCK_REFRESH_VIEW:
				bbsListLv.setPullLoadEnable(false);
				break;
			case UNLOCK:
				bbsListLv.setPullLoadEnable(true);
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * 刷新LisView
	 */
	private void refreshXlistView() {
		// hd belongs to the UI thread, so the worker can call this. The half-second delay stops
		// the pull header and footer after the result has been posted.
		hd.postDelayed(new Runnable() {
			@Override
			public void run() {
				bbsListLv.stopLoadMore();
				bbsListLv.stopRefresh();
				bbsListLv.setRefreshTime("上次更新于：" + new Date().toLocaleString());
			}
		}, 500);
	}

	/**
	 * XListView下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Resets to page 1 and empties the current list before loading. currItems is left as is;
		// only the filter methods set it back to 0.
		curPage = 1;
		clear();
		loadData();
	}

	/**
	 * XListView加载更多
	 */
	@Override
	public void onLoadMore() {
		// After 1.5 seconds the page advances and loads. If a load is still running, curPage is
		// already incremented and the request waits in reload.
		hd.postDelayed(new Runnable() {
			@Override
			public void run() {
				curPage++;
				loadData();
			}
		}, 1500);
	}
	
	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View view) {
		// The keyboard service is fetched up front for the create-post case.
		InputMethodManager m = (InputMethodManager) subject_tv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (view.getId()) {
		case R.id.no_fund_records:
			loadData();
			break;
		case R.id.back_model:
			onBackPressed();
			break;
		case R.id.action_model:
			// Remembered as the popup anchor used by GetInfoMg.onPostExecute.
			this.view = view;
			getInfoMg();
			break;
		case R.id.subject:
			subject_tv.requestFocus();
		    subject_tv.requestFocusFromTouch();
		    emotion_layout.setVisibility(View.GONE);
		    faceImage.setChecked(false);
			break;
		case R.id.news_reply_edittext:
			bbsReplyContent_tv.requestFocus();
			bbsReplyContent_tv.requestFocusFromTouch();
			emotion_layout.setVisibility(View.GONE);
			faceImage.setChecked(false);
			break;
		case R.id.news_reply_post: // 点击发送按钮
			
			if (checkInfo()) {
				// submitTime 0 means no post is pending or cooling down; the button stays disabled
				// until handler reports the result.
				if (submitTime == 0) {
					news_reply_post.setEnabled(false);
					submitTime = System.currentTimeMillis();
					submit();
				} else {
					ViewUtil.showToast(this, "您的发帖成功,一分钟之后再发新帖.");
				}
			}
			break;
		case R.id.news_collect_btn: // 创建帖子
				// Swaps the filter bar and create button for the post form and opens the keyboard;
				// a successful post swaps them back in handler.
				create_comment_btn.setVisibility(View.GONE);
				bbs_query_condition.setVisibility(View.GONE);
				news_reply_edit_layout.setVisibility(View.VISIBLE);
				subject_tv.requestFocus();
				m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			break;

		default:
			break;
		}
	}
	
	/**
	 * ListView点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		InputMethodManager m = (InputMethodManager) subject_tv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(view.getWindowToken(), 0);
		// List positions run one ahead of bbsRecords indices, so position 1 opens the first post.
		Bbs bbs = bbsRecords.get(position-1);
		
		System.err.println("position====" + position + "      bbs.getBbsType()===============" + bbs.getId());
		
		/* 访问次数自增 */
		bbsOperate(bbs.getId(), VISIT_NUM_INCREMENT, "");
		
		Intent intent = new Intent(context, BbsCommentActivity.class);
		Bundle bundle = new Bundle();  
		bundle.putSerializable("bbs", bbs);  
		bundle.putInt("currentPageNum", curPage);
		intent.putExtras(bundle);
		((Activity) context).startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	
	/**
	 * 提交数据
	 */
	private void submit() {
		new Thread() {
			@Override
			public void run() {
				System.err.println("bbsReplyContent===========" + bbsReplyContent);
				// Uses subject and bbsReplyContent as checkInfo left them; JSONObject.quote
				// escapes each value into a JSON string literal.
				String info = "{\"title\":" + JSONObject.quote(subject) + ",\"content\":" 
						+ JSONObject.quote(bbsReplyContent) + ",\"username\":" + JSONObject.quote(username) + "}";
				try {
					bean = HttpUtils.getSubmitBean(context, "bbs/insert", info);
					// Sent even when the request returned null or threw; the handler treats a null
					// bean as a server error and re-enables posting.
					handler.sendEmptyMessage(SUBMIT_BBS_SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					bean = null;
					handler.sendEmptyMessage(SUBMIT_BBS_SUCCESS);
				}
			}

		}.start();
	}
	
	/**
	 * Bbs 操作
	 */
	private void bbsOperate(final String bbsId, final String operate, final String username) {
		// Sends one request to bbs/bbsOperate with the flag matching operate; only delete also
		// sends the post author's username. An operate value matching no branch sends nothing and
		// posts no message.
		new Thread() {
			@Override
			public void run() {
				try {
					String info = "";
					/* 访问 */
					if (VISIT_NUM_INCREMENT.equals(operate)) {
						info = "{\"bbsId\":\"" + bbsId + "\",\"flag\":\"visit\"}";
						bean = HttpUtils.getSubmitBean(context, "bbs/bbsOperate", info);
						// Visit counts only log. Each management flag posts
						// LONG_CLICK_MENU_SUCCESS, which reloads page 1 without looking at bean.
						handler.sendEmptyMessage(VISIT_NUM_SUCCESS);
						
					/* 置顶 */
					} else if (LONG_CLICK_MENU_TOP.equals(operate)) {
						info = "{\"bbsId\":\"" + bbsId + "\",\"flag\":\"top\"}";
						bean = HttpUtils.getSubmitBean(context, "bbs/bbsOperate", info);
						handler.sendEmptyMessage(LONG_CLICK_MENU_SUCCESS);
						
					/* 去除置顶 */
					} else if (LONG_CLICK_MENU_UNTOP.equals(operate)) {
						info = "{\"bbsId\":\"" + bbsId + "\",\"flag\":\"unTop\"}";
						bean = HttpUtils.getSubmitBean(context, "bbs/bbsOperate", info);
						handler.sendEmptyMessage(LONG_CLICK_MENU_SUCCESS);
						
					/* 锁定 */
					} else if (LONG_CLICK_MENU_LOCK.equals(operate)) {
						info = "{\"bbsId\":\"" + bbsId + "\",\"flag\":\"lock\"}";
						bean = HttpUtils.getSubmitBean(context, "bbs/bbsOperate", info);
						handler.sendEmptyMessage(LONG_CLICK_MENU_SUCCESS);
						
					/* 去除锁定 */
					} else if (LONG_CLICK_MENU_UNLOCK.equals(operate)) {
						info = "{\"bbsId\":\"" + bbsId + "\",\"flag\":\"unLock\"}";
						bean = HttpUtils.getSubmitBean(context, "bbs/bbsOperate", info);
						handler.sendEmptyMessage(LONG_CLICK_MENU_SUCCESS);
						
					/* 精华 */
					} else if (LONG_CLICK_MENU_BEST.equals(operate)) {
						info = "{\"bbsId\":\"" + bbsId + "\",\"flag\":\"best\"}";
						bean = HttpUtils.getSubmitBean(context, "bbs/bbsOperate", info);
						handler.sendEmptyMessage(LONG_CLICK_MENU_SUCCESS);
						
					/* 去除精华 */
					} else if (LONG_CLICK_MENU_UNBEST.equals(operate)) {
						info = "{\"bbsId\":\"" + bbsId + "\",\"flag\":\"unBest\"}";
						bean = HttpUtils.getSubmitBean(context, "bbs/bbsOperate", info);
						handler.sendEmptyMessage(LONG_CLICK_MENU_SUCCESS);
						
					/* 删除 */
					} else if (LONG_CLICK_MENU_DELETE.equals(operate)) {
						info = "{\"bbsId\":\"" + bbsId + "\",\"flag\":\"delete\",\"username\":\"" + username +"\"}";
						bean = HttpUtils.getSubmitBean(context, "bbs/bbsOperate", info);
						handler.sendEmptyMessage(LONG_CLICK_MENU_SUCCESS);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					// A failure for any flag shows the same toast.
					handler.sendEmptyMessage(PUBLIC_ERROR);
				}
			}

		}.start();
	}
	
	/**
	 * 提交给服务器端的处理结果
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VISIT_NUM_SUCCESS: // 访问次数操作成功
				Log.e("visitNum", "visitNum success...");
				break;
			case LONG_CLICK_MENU_SUCCESS: // 长按菜单操作成功
				/* 更新 */
				onRefresh();
				Log.e("visitNum", "LONG_CLICK_MENU_TOP_SUCCESS success...");
				break;
			case SUBMIT_BBS_SUCCESS:
				// A null bean, from a thrown request or a null reply, re-enables posting at once.
				if (bean == null) {
					news_reply_post.setEnabled(true);
					ViewUtil.showToast(context, R.string.intern_serv_err);
					submitTime = 0;
				} else if (bean.getError() == 1) {
					ViewUtil.showToast(context, "发布成功 ", 2500);
					
					bbsReplyContent_tv.setText("");
					subject_tv.setText("");
					news_reply_post.setEnabled(true);
					
					onRefresh();
					
					create_comment_btn.setVisibility(View.VISIBLE);
					bbs_query_condition.setVisibility(View.VISIBLE);
					news_reply_edit_layout.setVisibility(View.GONE);
					
					InputMethodManager m;
					m = (InputMethodManager) subject_tv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					m.hideSoftInputFromWindow(subject_tv.getWindowToken(), 0);
					//延时发新贴
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							submitTime = 0;
						}
					}, 60 * 1000);
				} else {
					submitTime = 0;
					news_reply_post.setEnabled(true);
					ViewUtil.showToast(context, bean.getMsg());
				}
				break;
			case PUBLIC_ERROR: // 接口错误
				Log.e("visitNum", "visitNum error...");
				Toast.makeText(context, "visitNum error...", Toast.LENGTH_LONG).show();
				break;
			case 100:
				Log.e("visitNum", "visitNum error...");
				break;
			}
		}

	};
	
	/**
	 * 数据校验
	 * @return
	 */
	private boolean checkInfo() {
		// Reads both fields into subject and bbsReplyContent for submit. Returns false with a
		// toast naming the first empty field, checking the subject first.
		boolean flag = true;
		subject = ViewUtil.vtostr(subject_tv);
		bbsReplyContent = ViewUtil.vtostr(bbsReplyContent_tv);
		
		if (StringUtils.isEmpty(subject)) {
			ViewUtil.showToast(this, "主题不能为空");
			flag = false;
		} else if (StringUtils.isEmpty(bbsReplyContent)) {
			ViewUtil.showToast(this, "评论内容不能为空");
			flag = false;
		}
		
		// Newlines become the literal marker 【换行】, so "a", newline, "b" is sent as a【换行】b; this
		// runs even when the check fails.
		if (bbsReplyContent.indexOf("\n") >= 0){
			bbsReplyContent = bbsReplyContent.replaceAll("\n", "【换行】");
		}
		
		return flag;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Either field closes the emoticon view on focus and hides the keyboard on blur.
		// Unchecking a checked face box also runs its listener, which moves focus to the reply
		// field.
		InputMethodManager m = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (view.getId()) {
		case R.id.subject:
			faceImage.setChecked(false);
			if (hasFocus) {
				mEmotionView.setVisibility(View.GONE);
            } else {
            	m.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
			break;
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
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the same one-off index shift as onItemClick. Returning false leaves the long press
		// unconsumed, so the list then shows its context menu through the builder installed just
		// before.
		Bbs bbs = bbsRecords.get(position-1);
		if ("1".equals(userRoleRight)) {
			onLongClickItemCreateMenu(bbs);
		}
		return false;
	}
	
    /**
     * 基本信息
     */
    public void showWindow(View parent, Map<String, String> map) {
        // The popup and its text views are built on the first call and reused; later calls only
        // refresh the texts from the fields GetInfoMg filled.
        if (popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.popupwindow_bbsinfo, null);
            nick_name = (TextView) view.findViewById(R.id.nick_name);
            bbs_grade = (TextView) view.findViewById(R.id.bbs_grade);
            release_bbs_count = (TextView) view.findViewById(R.id.release_bbs_count);
            release_comment_count = (TextView) view.findViewById(R.id.release_comment_count);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A blank nickname falls back to the login name.
        if (userRoleName == null || "".equals(userRoleName.trim())) {
        	nick_name.setText(username);
        } else {
        	nick_name.setText(userRoleName);
        }
        bbs_grade.setText(bbsGradeV);
        release_bbs_count.setText(releaseBbsCountV);
        release_comment_count.setText(releaseCommentCountV);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The popup is as wide as the screen (its width is MATCH_PARENT, -1, not a size in
        // pixels), so it takes no offset.
        int xPos = 0;
        Log.i("coder", "windowManager.getDefaultDisplay().getWidth()/2:"
                + windowManager.getDefaultDisplay().getWidth() / 2);
        Log.i("coder", "popupWindow.getWidth()/2:" + popupWindow.getWidth()
                / 2);
        Log.i("coder", "xPos:" + xPos);

        popupWindow.showAsDropDown(parent, xPos, 0);
    }
    
    /**
	 * 基本信息
	 */
	private void getInfoMg() {
		// Creates a new task for each click, since an AsyncTask instance can be executed only
		// once.
		GetInfoMg getInfoMg = new GetInfoMg();
		getInfoMg.execute();
	}

	/**
	 * Fetches the user's forum stats off the UI thread and shows them in the popup. An empty reply
	 * and the replies "503" and "555" are each matched with their own toast.
	 */
	class GetInfoMg extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String result = "";
			String info = "{\"username\":\"" + username + "\"}";
			Log.i("x", "info" + info);
			result = HttpUtils.getActionResult(context, "bbs/queryInfoMg", info);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgress();
			Log.i("x", "查询论坛记录--信息管理 ：" + result);
			if (result == null || "".equals(result)) {
				ViewUtil.showToast(context, R.string.server_no_response);
			} else if ("503".equals(result)) {
				ViewUtil.showToast(context, R.string.connect_time_out);
			} else if ("555".equals(result)) { // 获取数据出错，解析异常
				ViewUtil.showToast(context, R.string.data_get_fail);
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					// Only error "1" fills the texts and opens the popup. Other values, or JSON
					// that fails to parse, end with the progress hidden and nothing shown.
					if ("1".equals(jsonResult.getString("error"))) {
						bbsGradeV = jsonResult.getString("bbs_grade");
						releaseBbsCountV = "发帖数：" + jsonResult.getString("bbs_release_count");
						releaseCommentCountV = "回帖数：" + jsonResult.getString("comment_release_count");
						showWindow(view, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
