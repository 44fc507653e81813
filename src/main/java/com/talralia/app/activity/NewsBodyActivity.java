/*
 * Shows one news article in a WebView and lets the user post a comment on it from a collapsible
 * reply bar. onCreate reads the News from the launching intent and the saved username, then
 * initView wires the widgets and initBody loads the article URL. A post goes through checkInfo,
 * the submitTime gate in onClick and a background thread in submit; that thread stores the reply
 * in bean and messages hd, which updates the UI on the main thread. After an accepted post a
 * second thread refreshes the comment count and posts the new label through handler.
 */
package com.talralia.app.activity;

import android.content.Context;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talralia.app.R;
import com.talralia.app.adpter.NewsCommentListAdapter;
import com.talralia.app.entity.Comment;
import com.talralia.app.entity.News;
import com.talralia.app.entity.SubmitBean;
import com.talralia.app.utils.BitmapUtil;
import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.SystemSettings;
import com.talralia.app.utils.ViewUtil;
import com.talralia.app.view.EmotionView;
import com.talralia.app.view.EmotionView.MyListener;
import com.talralia.app.view.SildingFinishLayout;
import com.talralia.app.view.SildingFinishLayout.OnSildingFinishListener;
import com.talralia.app.view.XListView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * One onClick, onFocusChange and onCheckedChanged serve every widget registered in initView, each
 * dispatching on the view id.
 */
public class NewsBodyActivity extends BaseActivity implements OnClickListener,OnFocusChangeListener,OnCheckedChangeListener{

	private Context context = this;
	private CheckBox cameraImage;
	private CheckBox photoImage;
	private Button back_model;
	/**
	 * Created in onCreate and used by the comment-count thread to run the label update on the main
	 * thread.
	 */
	private Handler handler;
	private String username;
	private Button action_model;
	private WebView webview;
	private News news;
	private TextView title_model;
	private EditText subject_tv;
	private Button news_reply_post;
	/**
	 * Written by checkInfo on the main thread and read later by the submit thread, so it must be
	 * set before submit starts.
	 */
	private String newsReplyContent = "";
	private CheckBox faceImage;
	private EditText newsReplyContent_tv;
	private RelativeLayout emotion_layout;
	private EmotionView mEmotionView;
	private RelativeLayout news_body_layout;
	private RelativeLayout news_reply_edit_layout;
	private RelativeLayout news_reply_img_layout_root;
	private Button news_reply_img_layout;
	private XListView newsCommentLv;
	private NewsCommentListAdapter newsCommentAdapter;
	private ArrayList<Comment> newsCommentList;
	private Button comment_number_btn;
	/**
	 * Sent for every outcome of a post, including failures and exceptions; the handler inspects
	 * bean to tell them apart.
	 */
	private static final int SUBMIT_BBS_SUCCESS = 2;
	
	/**
	 * Holds the reply of the most recent post, or null when the request returned nothing or threw.
	 */
	protected SubmitBean bean;
	/**
	 * Time of the post in progress or last accepted; any nonzero value blocks a new post in
	 * onClick.
	 */
	private long submitTime = 0;
	/**
	 * Created during field initialisation while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler hd = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBMIT_BBS_SUCCESS:
				// Null means the request gave no usable result; the user can retry at once.
				if (bean == null) {
					submitTime = 0;
					news_reply_post.setEnabled(true);
					ViewUtil.showToast(context, R.string.intern_serv_err);
				} else if(bean.getError() == 1) {
					ViewUtil.showToast(context, "发布成功 ", 2500);
					newsReplyContent_tv.setText("");
					news_reply_post.setEnabled(true);
					// The reset fires after 60 * 1000 = 60000 ms, so a second post tapped within a
					// minute of an accepted one only shows the wait toast, although the button is
					// already enabled.
					hd.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							submitTime = 0;
						}
					}, 60*1000);
					// Collapses the editor back to the reply bar and hides the keyboard; the
					// window token of the hidden subject field serves because it belongs to the
					// same window.
					news_reply_img_layout_root.setVisibility(View.VISIBLE);
					news_reply_img_layout.setVisibility(View.VISIBLE);
					news_reply_edit_layout.setVisibility(View.GONE);
					InputMethodManager m = (InputMethodManager) subject_tv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					m.hideSoftInputFromWindow(subject_tv.getWindowToken(), 0);
				}else{
					// The server rejected the post, so the button is unlocked at once and the
					// server's own message is shown.
					submitTime = 0;
				    news_reply_post.setEnabled(true);
					ViewUtil.showToast(context, bean.getMsg());
				}
				break;

			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_body);
		
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.news_body_layout);
		// The background image is read at the window size held by BaseActivity before it is set on
		// the sliding layout.
		Bitmap bmp = BitmapUtil.ReadBitmapById(this,R.drawable.news_index_bg, window_width,window_height);
		mSildingFinishLayout.setBackgroundDrawable((new BitmapDrawable(bmp)));
		mSildingFinishLayout.setOnSildingFinishListener(new OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				finish();
			}
		});
		username = SystemSettings.getPref(context, "username", "");
		// The News extra must be present: initView, initBody and both network threads dereference
		// it.
		news = (News) getIntent().getSerializableExtra("news");
		// initView must run first and initBody second, and setTouchView only after both, since it
		// needs webview, which initBody assigns.
		initView();
		initBody();
		handler = new Handler();
		newsCommentList = new ArrayList<Comment>();
		mSildingFinishLayout.setTouchView(webview,news_reply_edit_layout,news_reply_img_layout_root);
	}

	private void initBody() {
		webview = (WebView) findViewById(R.id.news_url);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.getSettings().setPluginsEnabled(true);
		    webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		 // 启动多种权限
		    webview.getSettings().setAllowFileAccess(true);
		    webview.getSettings().setDefaultTextEncodingName("UTF-8");
		    webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setUseWideViewPort(true);
			// The client set next keeps later link navigation inside this same WebView.
			webview.loadUrl(news.getNewsUrl());
			webview.setWebViewClient(new WebViewClientImpl());
			
	}
	
	private void initView() {
		title_model = (TextView)findViewById(R.id.title_model);
		title_model.setText("新闻正文");
		action_model = (Button) findViewById(R.id.action_model);
		action_model.setOnClickListener(this);
		action_model.setVisibility(View.GONE);
		back_model = (Button) findViewById(R.id.back_model);
		back_model.setOnClickListener(this);
		news_reply_img_layout = (Button) findViewById(R.id.news_reply_img_layout);
		news_reply_img_layout.setOnClickListener(this);
		news_reply_edit_layout = (RelativeLayout)findViewById(R.id.news_reply_edit_layout);
		news_reply_edit_layout.setOnClickListener(this);
		news_reply_img_layout_root = (RelativeLayout)findViewById(R.id.news_reply_img_layout_root);
		news_reply_img_layout_root.setOnClickListener(this);
		comment_number_btn = (Button)findViewById(R.id.news_collect_btn);
		comment_number_btn.setOnClickListener(this);
		// The label starts from the count carried in the intent's News and is replaced after each
		// accepted post.
		comment_number_btn.setText("评论：" + news.getReplyCount());
		subject_tv = (EditText) findViewById(R.id.subject);
		subject_tv.setVisibility(View.GONE);
		newsReplyContent_tv = (EditText) findViewById(R.id.news_reply_edittext);
		newsReplyContent_tv.setOnFocusChangeListener(this);
		newsReplyContent_tv.setOnClickListener(this);
		faceImage = (CheckBox) findViewById(R.id.face_image);
		faceImage.setOnCheckedChangeListener(this);
		faceImage.setOnClickListener(this);
		cameraImage = (CheckBox) findViewById(R.id.camera_image);
		cameraImage.setVisibility(View.GONE);
		photoImage = (CheckBox) findViewById(R.id.photo_image);
		photoImage.setVisibility(View.GONE);
		
		emotion_layout = (RelativeLayout) findViewById(R.id.emotion_layout);
		mEmotionView = (EmotionView) findViewById(R.id.emotion_view);
		news_reply_post = (Button)findViewById(R.id.news_reply_post);
		news_reply_post.setOnClickListener(this);
		// A picked emotion index maps to a key string and then to a drawable id; the key text is
		// appended with an ImageSpan over its whole length, so the box shows the picture while the
		// stored text keeps the key.
		mEmotionView.setListener(new MyListener() {
			
			@Override
			public void onClick(int value) {
				String drawableSrc = EmotionView.emotionsKeySrc.get(value);
				int drawableSrcInt = EmotionView.emotionsKeyString.get(drawableSrc);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),drawableSrcInt); 
				ImageSpan imageSpan = new ImageSpan(context, bitmap);
				SpannableString spannableString = new SpannableString(drawableSrc);
				spannableString.setSpan(imageSpan, 0, drawableSrc.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				newsReplyContent_tv.append(spannableString);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Fetched once here because several cases below show or hide the keyboard.
		InputMethodManager m = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		Bundle bundle = new Bundle();
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back_model:
			onBackPressed();
			break;
		case R.id.action_model:
			startActivity(new Intent(this, NewsIndexActivity.class));
			break;
		// Both this click handler and onCheckedChanged fire for the face box, so this one only
		// opens the panel and hides the keyboard.
		case R.id.face_image:
			emotion_layout.setVisibility(View.VISIBLE);
			m.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		// Unchecking the face box here triggers onCheckedChanged with false, which hides the
		// emotion view and toggles the keyboard.
		case R.id.news_reply_edittext:
			newsReplyContent_tv.requestFocus();
			newsReplyContent_tv.requestFocusFromTouch();
			emotion_layout.setVisibility(View.GONE);
			faceImage.setChecked(false);
			break;
		case R.id.news_reply_post:
			// checkInfo also stores the normalised text that submit will send.
			if(checkInfo()){
				// Zero means no post is pending and none was accepted within the last minute; it
				// is cleared by a failed post, or by the delayed reset after a success.
				if(submitTime == 0){
					// The button is disabled and submitTime set before the thread starts, so a
					// quick second tap cannot start a second request.
					news_reply_post.setEnabled(false);
					submitTime = System.currentTimeMillis();
					submit();
				}else{
					ViewUtil.showToast(this, "您的评论成功,请您一分钟之后再发布评论.");
				}
			}
			break;
		// Tapping either the bar or its button opens the editor the same way: hide the bar, focus
		// the text, show the editor and bring up the keyboard.
		case R.id.news_reply_img_layout_root:
			news_reply_img_layout_root.setVisibility(View.GONE);
			newsReplyContent_tv.requestFocus();
			newsReplyContent_tv.requestFocusFromTouch();
			news_reply_edit_layout.setVisibility(View.VISIBLE);
			m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			break;
		case R.id.news_reply_img_layout:
			news_reply_img_layout_root.setVisibility(View.GONE);
			newsReplyContent_tv.requestFocus();
			newsReplyContent_tv.requestFocusFromTouch();
			news_reply_edit_layout.setVisibility(View.VISIBLE);
			m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			break;
		// Opens the comment list for this article, passing the same News object.
		case R.id.news_collect_btn:
			intent = new Intent(context, NewsCommentActivity.class);
			bundle.putSerializable("news", news);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		default:
			break;
		}
	}
	/**
	 * Returns false only for empty text, after showing a toast; newlines are always swapped for
	 * the marker, so "a\nb" is sent as "a【换行】b".
	 */
	private boolean checkInfo() {
		boolean flag = true;
		newsReplyContent = ViewUtil.vtostr(newsReplyContent_tv);
		if(StringUtils.isEmpty(newsReplyContent)){
			ViewUtil.showToast(context, "评论内容不能为空");
			flag = false;
		}
		if (newsReplyContent.indexOf("\n") >= 0){
			newsReplyContent = newsReplyContent.replaceAll("\n", "【换行】");
		}
		return flag;
	}
	private void submit() {
		new Thread() {
			public void run() {
				try {
					// 由JSONObject生成请求内容，以转义用户输入
					JSONObject infoJson = new JSONObject();
					// JSONObject escapes quotes and backslashes in the user's text, which building
					// the string by hand would not.
					infoJson.put("content", newsReplyContent);
					infoJson.put("username", username);
					infoJson.put("bbsNewsId", String.valueOf(news.getId()));
					infoJson.put("type", "1");
					String info = infoJson.toString();

					bean = HttpUtils.getSubmitBean(context,
							"comment/insert", info);
					// The count refresh runs on its own thread, so the success toast from hd may
					// appear before the label changes.
					if (bean != null && bean.getError() == 1) {
						getNewsCommentCount();
					}
					// The message is sent even when bean is null or the request threw, so the
					// handler can re-enable the post button.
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
	 * Asks the server for the article's comment count and, when it reports error "1" and a
	 * positive number, stores it in news and updates the label.
	 */
	private void getNewsCommentCount() {
		new Thread() {
			public void run() {
				String info = "{\"bbsNewsId\":\""+news.getId()+"\",\"type\":\"1\"}";
				try {
					String resultStr = HttpUtils.getActionResult(context,"comment/getNewsCommentCount", info);
					// Any reply other than the string "555" is parsed as JSON; that exact string
					// skips the update.
					if (!"555".equals(resultStr)) {
						JSONObject jsonObject = new JSONObject(resultStr);
						String errorMsg = jsonObject.getString("error");
						if("1".equals(errorMsg)){
							String newsCommentCountV = jsonObject.getString("newsCommentCount");
							if(newsCommentCountV != null && !"".equals(newsCommentCountV)){
								// A non-numeric count throws here and is only logged; a count of
								// "7" sets the label to "评论：7", while zero leaves it unchanged.
								int newsCommentCount = Integer.parseInt(newsCommentCountV);
								if(newsCommentCount> 0){
									news.setReplyCount(newsCommentCountV);
									// Puts the label update ahead of any other queued work on the
									// main thread.
									handler.postAtFrontOfQueue(new Runnable(){
										public void run(){
											comment_number_btn.setText("评论：" + news.getReplyCount());
										}
									});
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	@Override
	public void onCheckedChanged(CompoundButton checkButton, boolean isChecked) {
		switch (checkButton.getId()) {
		case R.id.face_image:
			if(isChecked){
				newsReplyContent_tv.requestFocus();
				newsReplyContent_tv.requestFocusFromTouch();
				mEmotionView.setVisibility(View.VISIBLE);  
			}else{
				mEmotionView.setVisibility(View.GONE);
				InputMethodManager m = (InputMethodManager) checkButton.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY); 
			}
			break;
		default:
			break;
		}
	} 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		} else if (keyCode == KeyEvent.ACTION_DOWN) {
			System.err.println("设置新闻回复Layout是否可见");
			news_reply_edit_layout.setVisibility(View.GONE);
			news_reply_img_layout_root.setVisibility(View.VISIBLE);
			InputMethodManager m = (InputMethodManager) news_reply_img_layout_root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(news_reply_img_layout_root.getWindowToken(), 0);
		}
		return false;
	}
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		InputMethodManager m = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		switch (view.getId()) {
		case R.id.news_reply_edittext:
			faceImage.setChecked(false);
			if(hasFocus){
				mEmotionView.setVisibility(View.GONE);
				m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY); 
			}else{
				 m.hideSoftInputFromWindow(view.getWindowToken(), 0); 
			}
			break;
		default:
			break;
		}
	}

	// 自定义的WebViewClient,用于处理网页中用户点击后的响应

	private class WebViewClientImpl extends WebViewClient {
		// 以下重载的方法为了设定网页跳转后，仍以当前的WebView进行展示
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
