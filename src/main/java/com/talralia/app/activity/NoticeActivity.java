/*
 * Shows an activity notice whose HTML text is read from a raw resource, and lets the user request
 * an award code from the server. Pressing get_code_btn runs MyAsyncTask, which sends the stored
 * username with type NOTICE_TYPE_CODE to notice/getAward behind a progress dialog and reports the
 * reply as a toast. Swiping the layout or pressing back closes the screen.
 */
package com.talralia.app.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talralia.app.utils.BitmapUtil;
import com.talralia.app.utils.FileUtils;
import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.SystemSettings;
import com.talralia.app.utils.ViewUtil;
import com.talralia.app.view.SildingFinishLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动公告
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = NoticeActivity.class.getSimpleName();
	private Button back_model, action_model;
	private TextView title_model, notice_content_item;
	private Button get_code_btn;
	private Context context = this;
	/**
	 * Raw HTML of the notice; it is rendered through Html.fromHtml so its tags become styled text.
	 */
	private String noticeContentItem = "";
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.activity_notice);

		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) this.findViewById(R.id.notice_layout);

		Bitmap bmp = BitmapUtil.ReadBitmapById(this, R.drawable.notice_layout_bg_img, window_width, window_height);
		mSildingFinishLayout.setBackgroundDrawable(new BitmapDrawable(bmp));
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				NoticeActivity.this.finish();
			}
		});

		mSildingFinishLayout.setTouchView(mSildingFinishLayout);
		// Username saved in preferences, or an empty string if none is saved; it is sent as is in
		// the award request.
		username = SystemSettings.getPref(context, "username", "");
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void initView() {
		title_model = (TextView) findViewById(R.id.title_model);
		title_model.setText("活动专区");
		action_model = (Button) findViewById(R.id.action_model);
		action_model.setVisibility(View.GONE);
		back_model = (Button) findViewById(R.id.back_model);

		back_model.setOnClickListener(this);
		get_code_btn = (Button) findViewById(R.id.get_code_btn);
		get_code_btn.setOnClickListener(this);
		notice_content_item = (TextView) findViewById(R.id.notice_content_item);
		noticeContentItem = FileUtils.loadLocalRawFile(context, R.raw.noties);
		notice_content_item.setText(Html.fromHtml(noticeContentItem));
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.get_code_btn:
			getActiviCode();
			break;
		case R.id.back_model:

			this.onBackPressed();
			break;

		}

	}

	private void getActiviCode() {
		new MyAsyncTask().execute();
	}

	class MyAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress("获取中...");
		}

		@Override
		protected String doInBackground(Void... params) {

			// For example, with username "u1" the body is {"username":"u1","type":"0"}.
			String info = "{\"username\":\"" + username + "\",\"type\":\"" + NOTICE_TYPE_CODE + "\"}";
			return HttpUtils.getActionResult(context, "notice/getAward", info);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed before any check, so every reply path closes it.
			dismissProgress();
			if (result == null || "".equals(result)) {
				ViewUtil.showToast(context, R.string.server_no_response);
				return;
			}
			if ("503".equals(result)) {
				ViewUtil.showToast(context, R.string.connect_time_out);
			} else if ("555".equals(result)) {
				ViewUtil.showToast(context, R.string.data_get_fail);
			} else {
				Log.i("x", "获取信息：" + result);
				System.err.println("result ================" + result);
				try {
					JSONObject jsonResult = new JSONObject(result);
					// The reply's msg text is shown whether error is "1" or not; only a missing
					// field or bad JSON gives the generic failure toast.
					String msgCode = jsonResult.getString("error");
					String msgInfo = jsonResult.getString("msg");
					if ("1".equals(msgCode)) {
						ViewUtil.showToast(context, msgInfo);
					} else {
						ViewUtil.showToast(context, msgInfo);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ViewUtil.showToast(context, "请求失败-请您稍后再试");
				}

			}

		}
	}

	public static final int GET_SUCCESS_ACTIVI_FAIL = 2;
	public static final int OTHER_ERROR = 3;
	public static final int GET_SUCCESS_ACTIVI_USEED = 4;
	/**
	 * Values for the request's type field; getActiviCode sends NOTICE_TYPE_CODE.
	 */
	public static final String NOTICE_TYPE_CODE = "0";
	public static final String NOTICE_TYPE_TASK = "1";
	public static final String NOTICE_TYPE_PROP = "2";
}
