/*
 * Performs the app's HTTP calls and turns each outcome into either the response text or a numeric
 * code string, with optional toasts on the UI thread. getActionResult checks the network, converts
 * single quotes in info to double quotes, builds the auth JSON from IAuthen.getAuthParams, and
 * posts auth and info as form fields through doPost. getActionResultShowErr,
 * getActionResultShowProg, submitInfo and getSubmitBean each add toasts or parsing on top of it.
 * The posting methods block on the network, and any Context that can reach showServErr or the
 * progress toast must be an Activity.
 */
package com.talralia.app.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.talralia.app.activity.R;
import com.talralia.app.constant.HttpConstant;
import com.talralia.app.entity.SubmitBean;
import com.talralia.app.httptask.IAuthen;
import com.talralia.app.view.ToastProgress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call posts through its own reference to the static client; doPost clears the client first,
 * so it is rebuilt on every doPost call.
 */
public class HttpUtils {

	private final static String TAG = HttpUtils.class.getSimpleName();
	private static final String HTTP_BASIC_LINK_DO = HttpConstant.HTTP_BASIC_LINK_DO;

	private static final String CHARSET = "UTF-8";
	public static boolean IS_RESULT_OK = true;

	/**
	 * Shared by postGetImage and doPost; only getHttpClient creates it, under the class lock.
	 */
	private static HttpClient client;

	public static synchronized HttpClient getHttpClient() {
		if (null == client) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET);
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams.setUserAgent(params, "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
			// 超时设置
			ConnManagerParams.setTimeout(params, 8000);
			// Timeouts are in milliseconds: up to 8000 to get a pooled connection, 15000 to
			// connect, and 12000 of silence while reading.
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 12000);
			// 设置我们的HttpClient支持HTTP和HTTPS两种模式
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// 使用线程安全的连接管理来创建HttpClient
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			client = new DefaultHttpClient(conMgr, params);
		}

		return client;
	}

	/**
	 * post请求
	 * */
	public static byte[] postGetImage(Context cxt, String url) {
		// Stays null when there is no network, when the status is anything but 200, or when the
		// request throws, so null is the caller's only failure signal.
		byte[] byteTmp = null;

		if (!NetUtil.checkNet(cxt)) {
			showServErr(cxt, "网络服务异常");
		} else {
			HttpClient client = getHttpClient();

			HttpPost post = new HttpPost(url);

			try {
				HttpResponse response = client.execute(post);

				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					byteTmp = EntityUtils.toByteArray(response.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return byteTmp;
	}

	public static InputStream getHttpBitmap(Context ct, String url) {

		if (!NetUtil.checkNet(ct)) {
			showServErr(ct, "网络服务异常");
			return null;
		} else {

			// Returns the open response stream, or null when there is no network or the connect
			// fails; the caller must close it, which readStream does. Only the connect timeout is
			// set, so reads use the connection's default.
			InputStream is = null;
			try {
				URL myFileUrl = new URL(url);

				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setConnectTimeout(6000);

				conn.setDoInput(true);

				conn.connect();
				is = conn.getInputStream();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return is;
		}
	}

	/**
	 * 带请求参数的HttpPost
	 */
	public static String doPost(String[] keys, String[] values, String url) {

		// Results as text: the body on status 200, the status code otherwise, -501 for an
		// unsupported encoding, -502 for a protocol error, 503 for other I/O failures, and 500 for
		// anything else.
		String responseStr = "500";

		// UnsupportedEncodingException and ClientProtocolException both extend IOException, so
		// their catches must stay ahead of it.
		try {
			// 取得默认的HttpClient
			// Cleared under the lock that getHttpClient holds, so no other call's getHttpClient
			// returns null.
			HttpClient client;
			synchronized (HttpUtils.class) {
				HttpUtils.client = null;
				client = getHttpClient();
			}
			Log.i(TAG, "doPost() path = " + url);

			HttpPost post = new HttpPost(url);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// Keys and values pair by index. Extra values are ignored, while fewer values than
			// keys throws ArrayIndexOutOfBoundsException, which ends up as 500.
			for (int i = 0; i < keys.length; i++) {
				nvps.add(new BasicNameValuePair(keys[i], values[i]));
			}

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, CHARSET);

			// 设置请求参数
			post.setEntity(entity);
			// 执行请求，获取服务器发还的相应对象
			HttpResponse response = client.execute(post);

			// 检验状态码，如果成功接收数据
			int responseCode = response.getStatusLine().getStatusCode();
			Log.i(TAG, "responseCode = " + responseCode);

			// The body is read before the status check, so the entity is consumed in every case;
			// for a 404 it is logged and the result becomes "404".
			responseStr = EntityUtils.toString(response.getEntity(), CHARSET);
			if (responseCode != 200) {// 返回请求码
				Log.e("HttpUtils", "doPost() response = " + responseStr);
				responseStr = responseCode + "";
			}

		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "UnsupportedEncoding = " + e.getMessage());
			e.printStackTrace();
			responseStr = "-501";
		} catch (ClientProtocolException e) {
			Log.w(TAG, "ClientProtocolException = " + e.getMessage());
			e.printStackTrace();
			responseStr = "-502";
		} catch (IOException e) {
			Log.w(TAG, "IOException = " + e.getMessage());
			e.printStackTrace();
			responseStr = "503";
		} catch (Exception e) {
			Log.w(TAG, "Exception =" + e.getMessage());
			e.printStackTrace();
			responseStr = "500";
		}
		return responseStr;
	}

	/**
	 * Shared by all getActionResultShowProg calls and created once, on the UI thread, from the
	 * first context that needs it.
	 */
	protected static ToastProgress mToastProg;

	/**
	 * Copies the stream in chunks of up to 1024 bytes and closes it afterwards, so a 2500-byte
	 * stream takes at least three reads. Returns null for a null stream or a read failure.
	 */
	public static byte[] readStream(InputStream inStream) {
		if (inStream == null)
			return null;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		byte[] byteArr = null;
		try {
			while ((len = inStream.read(buffer, 0, 1024)) != -1) {
				outStream.write(buffer, 0, len);
			}
			byteArr = outStream.toByteArray();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return byteArr;
	}

	/** 提交信息, 返回错误代码 */
	public static int submitInfo(Context ct, String iAction, String info) {
		String json = getActionResult(ct, iAction, info);
		Log.i(TAG, "submitInfo() [" + iAction + "] 结果" + json);
		// 333 is kept when the reply is not JSON, such as the codes 503 or 555. An error value
		// that is not an integer throws NumberFormatException, which is not caught here.
		int error = 333;
		try {
			JSONObject jo = new JSONObject(json);
			error = Integer.parseInt(jo.getString("error"));
		} catch (JSONException e) {
			e.printStackTrace();
			Log.w(TAG, "submitInfo() ex = " + e.getMessage());
		}
		return error;
	}

	public static SubmitBean getSubmitBean(Context ct, String iAction, String info) {
		String json = getActionResult(ct, iAction, info);
		SubmitBean sb = new SubmitBean();
		try {
			// Only the 503 code maps to error 2 with the timeout text. Other code strings such as
			// 500 or 555 fail to parse as JSON, and the method then returns null.
			if (json.equals("503")) {
				sb.setError(2);
				sb.setMsg(ct.getString(R.string.connect_time_out));
			} else {
				JSONObject jo = new JSONObject(json);
				sb.setError(Utils.getNumInt(jo.getString("error")));
				sb.setMsg(jo.getString("msg"));
			}
		} catch (JSONException e) {
			System.out.println("HttpUtils.getSubmitBean()" + "ex = " + e.getMessage());
			e.printStackTrace();
			sb = null;
		}
		return sb;
	}

	/** 带认证参数提交 info 和 str 到指定接口, 返回服务器响应或错误代码 */
	public static String upImg(Context ct, String iAction, String info, String str) {
		// Unlike getActionResult, no network check is made here, and only info has its single
		// quotes converted; str is sent unchanged.
		String info_change = info;
		info_change = info_change.replace("'", "\"");
		String auth = IAuthen.getAuthParams(ct, info_change);
		String[] keys = { "auth", "info", "str" };
		String[] values = { auth, info_change, str };
		System.out.println("HttpUtils.upImg()" + "info =" + info_change);
		String path = HTTP_BASIC_LINK_DO + iAction;
		String json = doPost(keys, values, path);
		System.out.println("HttpUtils.upImg()" + "[" + iAction + "] 结果" + json);
		return json;
	}

	/** 带认证参数提交 info 到指定接口, 返回服务器响应或错误代码 */
	public static String getActionResult(Context ct, String iAction, String info) {

		String res;

		if (!NetUtil.checkNet(ct)) {
			showServErr(ct, "网络连接异常...");
			res = "555";
		} else {
			String info_change = info;
			// Lets callers write JSON with single quotes, so {'a':'b'} becomes {"a":"b"};
			// apostrophes inside values are converted too. The converted text is what both the crc
			// and the info field use.
			info_change = info_change.replace("'", "\"");
			String auth = IAuthen.getAuthParams(ct, info_change);
			String[] keys = { "auth", "info" };
			String[] values = { auth, info_change };
			String path = HTTP_BASIC_LINK_DO + iAction;

			res = doPost(keys, values, path);

			Log.d(TAG, "getActionResult() path =" + HTTP_BASIC_LINK_DO + iAction);
			Log.i(TAG, "getActionResult() info =" + info_change);
			Log.d(TAG, "getActionResult() [" + iAction + "] 结果" + res);

		}
		return res;
	}

	/**
	 * Both runnables go through runOnUiThread, so when called from a worker thread, the hide is
	 * queued after the show and runs once the request returns. The context must be an Activity.
	 */
	public static String getActionResultShowProg(final Context context, String iAction, String info) {

		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mToastProg == null) {
						mToastProg = ToastProgress.instance(context);
						Log.i(TAG, "getActionResultShowProg() 创建了一个ToastProgress");
					}
					mToastProg.show(13000);
				} catch (Exception e) {

					Log.w(TAG, "getActionResultShowProg() ex = " + e.getMessage());
				}
			}
		});

		String res = getActionResultShowErr(context, iAction, info);

		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToastProg != null) {
					mToastProg.hide();
				}
			}
		});

		return res;
	}

	public static String getActionResultShowErr(Context ct, String iAction, String info) {

		String res = getActionResult(ct, iAction, info);

		// Codes 503 and 500 get fixed messages, and any other numeric reply, such as 404 or -502,
		// is toasted as is. JSON replies show their msg unless error is -1, and a reply that
		// MyJson cannot read shows the internal error message.
		if (res.equals("503"))// IO异常
		{
			showServErr(ct, R.string.connect_time_out);
		} else if (res.equals("500"))// 未知异常
		{
			showServErr(ct, R.string.intern_serv_err);
		} else if (NumberUtils.isNumber(res.trim())) {
			showServErr(ct, res);
		} else {
			try {
				MyJson json = new MyJson(res);
				if (json != null && json.getInt("error") != -1) {
					showServErr(ct, json.getString("msg"));
				}
			} catch (Exception e) {
				Log.w(TAG, "getActionResult() ex = " + e.getMessage());
				e.printStackTrace();
				showServErr(ct, R.string.intern_serv_err);
			}
		}
		return res;
	}

	/** 从UI线程中显示错误信息 */
	private static void showServErr(final Context ct, final Object msg) {
		((Activity) ct).runOnUiThread(new Runnable() {
			// Integer messages are treated as string resource ids and String messages as literal
			// text; any other type shows nothing.
			@Override
			public void run() {
				if (msg instanceof Integer) {
					ViewUtil.showToast(ct, Integer.parseInt(String.valueOf(msg)));
				} else if (msg instanceof String) {
					ViewUtil.showToast(ct, String.valueOf(msg), 1000);
				}
			}
		});
	}

}
