/*
 * Builds signed request URLs for account, binding, payment, update and advertising endpoints,
 * sends GET requests on background threads through one shared pooled client, and parses the JSON
 * replies. Most builders make a SHA-1 sign over the raw values plus geturlfixedparam(context, 1),
 * then build the URL from the values (some URL-encoded), geturlfixedparam(context, 2) and the
 * sign. Mode 1 stores the timestamp that mode 2 reuses, so the sign must be built first.
 * elneRa_AnalyticalInitData decrypts the handshake reply and stores the public and secret keys in
 * the "networkInitInfo" preferences, and the later decrypting parsers read that secret key back,
 * so the handshake reply must be parsed before them. Some parsers also copy their results into the
 * static Users state.
 */
package com.elnera.sdk.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.ZQException;
import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.AesBase64;
import com.elnera.sdk.util.MD5;
import com.elnera.sdk.util.Sha1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求业务类
 *
 */
public class HttpUtil {
	static String account; // 用户账号
	static String areaId; // 区域ID
	private static final String CHARSET = "UTF-8";
	/**
	 * Created lazily by getHttpClient and then shared by every elneRa_DoGet thread; the getter is
	 * synchronized, so only one instance is ever built.
	 */
	private static HttpClient httpClient;

	ImageView imageView;

	/**
	 * Builds the client on the first call only. It waits up to 3000 ms for a pooled connection,
	 * 20000 ms to connect and 20000 ms between reads. HTTP and HTTPS are registered on their
	 * default ports. A thread-safe connection manager is needed because each elneRa_DoGet call
	 * runs its request on its own thread.
	 */
	private static synchronized HttpClient getHttpClient() {
		if (null == httpClient) {
			HttpParams params = new BasicHttpParams();
			// 设置一些基本参数
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET);
			// Turning off Expect: 100-continue sends each request at once, without waiting for an
			// interim reply from the server.
			HttpProtocolParams.setUseExpectContinue(params, false);
			// 从连接池中取连接的超时时间
			ConnManagerParams.setTimeout(params, 3000);
			// 超时设置
			/* 超时时间ms */
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);

			// 设置我们的HttpClient支持HTTP和HTTPS两种模式
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			// 使用线程安全的连接管理来创建HttpClient
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			// The retry handler is set after construction, but this runs inside the synchronized
			// getter, so no caller can get the client before the handler is in place.
			httpClient = new DefaultHttpClient(conMgr, params);

			// 请求重试
			HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
				@Override
				public boolean retryRequest(IOException exception,
						int executionCount, HttpContext context) {
					// A retry is allowed only while executionCount is 1 or 2, so a request runs at
					// most three times. A dropped connection (NoHttpResponseException) is always
					// retried and an SSL handshake failure never is. Any other IOException is
					// retried only when the request has no body, so a GET is sent again but an
					// entity-enclosing request is not.
					boolean retry = false;
					// 如果超过最大重试次数,那么就不要继续了
					if (executionCount < 3) {
						if (exception instanceof NoHttpResponseException) {
							// 如果服务器丢掉了连接,那么就重试
							retry = true;
						} else if (!(exception instanceof SSLHandshakeException)) {
							// 不要重试SSL握手异常
							HttpRequest request = (HttpRequest) context
									.getAttribute(ExecutionContext.HTTP_REQUEST);
							// A request counts as idempotent here only when it is not an
							// HttpEntityEnclosingRequest.
							boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
							if (idempotent) {
								// 如果请求被认为是幂等的,那么就重试
								retry = true;
							}
						}
					}
					return retry;
				}
			};
			((DefaultHttpClient) httpClient)
					.setHttpRequestRetryHandler(retryHandler);
		}
		return httpClient;
	}


	/**
	 * Http Get
	 * 
	 * @param getUrl
	 *            请求的URL地址
	 * @param listener
	 *            监听器
	 */
	public static void elneRa_DoGet(String getUrl,
			final RequestListener listener) {
		ZqDebug.debug("Http.URL", getUrl);
		// The request and the client are set up on the calling thread. Only execution, reading and
		// the listener callbacks run on the new thread, so the listener is never called on the
		// caller's thread.
		final HttpGet httpGet = new HttpGet(getUrl);
		final HttpClient hc = getHttpClient();
		new Thread() {
			public void run() {
				try {
					// Execute the GET call and obtain the response
					HttpResponse ht = hc.execute(httpGet);
					HttpEntity he = ht.getEntity();
					InputStream is = he.getContent();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					String response = "";
					String readLine;
					// readLine drops line terminators, so the lines are joined with no newlines: a
					// body of "a\nb" becomes "ab". InputStreamReader uses the platform default
					// charset here, not CHARSET.
					while ((readLine = br.readLine()) != null) {
						response += readLine;
					}
					ZqDebug.debug("response", response);

					// onComplete is called for every status code, including 404 or 500, so the
					// listener must check the code itself. An exception thrown by execute, by the
					// reading loop or by onComplete itself goes to the catch and ends in onError.
					listener.onComplete(ht.getStatusLine().getStatusCode(),
							response);
					is.close();
					br.close();
				} catch (Exception e) {
					// Error Response
					listener.onError(new ZQException(e));
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 获取版本号
	 * 
	 * @return 版本号
	 */
	public static String geturlver() {
		// "1.0" is used both as the path segment after each endpoint name and as the first part of
		// each signed string.
		String version = "1.0";
		return version;
	}

	/**
	 * 获取URL固变参数
	 * 
	 * @param signorurl
	 *            1-SHA1签名使用 2-URL使用
	 * @return SHA1加密之前所使用的参数内容，用于用户请求身份的验证，防止用户被纂改
	 */
	private static long timeMillis;

	/**
	 * Mode 1 takes a new timestamp into the static timeMillis and returns gameid + public key +
	 * timestamp + "0" + secret key, the tail of a signed string. Mode 2 reuses the stored
	 * timestamp and returns "/gameid/publickey/timestamp/0" for the URL, leaving out the secret.
	 * Any other mode returns null. For example, with game id g, public key p, timestamp 1700 and
	 * secret s, mode 1 gives "gp17000s" and mode 2 gives "/g/p/1700/0". timeMillis is shared by
	 * all callers, and it holds 0 until mode 1 first runs.
	 */
	public static String geturlfixedparam(Context context, int signorurl) {
		String URLstr = null;

		// 验证时间，暂时使用本地时间。
		if (signorurl == 1)
			timeMillis = System.currentTimeMillis(); // 毫秒
		// 游戏ID
		String gameid = ElneraSDK.getGameId(context);
		// 公钥
		AccessTokenKeeper atk = new AccessTokenKeeper(context);

		String public_key = atk.getPublicKey();
		// 秘钥
		String secret_key = atk.getSecretKey();
		String timeStamp = String.valueOf(timeMillis);
		if (signorurl == 1) // SHA1加密时需要的原参数，用于防止用户身份纂改
			URLstr = gameid + public_key + timeStamp + "0" + secret_key + "";
		else if (signorurl == 2) // URL
			URLstr = "/" + gameid + "/" + public_key + "/" + timeStamp + "/0"
					+ "";

		return URLstr;
	}

	/**
	 * A value as it goes into a request's URL: percent-encoded in UTF-8, a space as %20. The sign
	 * is made over the value itself, which is what the server reads once it decodes the URL.
	 */
	private static String encode(String value) {
		// String.valueOf turns a null into the text "null". URLEncoder writes a space as "+" and a
		// literal plus as "%2B", so the later replace changes only spaces: "a b+c" becomes
		// "a+b%2Bc" and then "a%20b%2Bc". Java requires every platform to support UTF-8, so the
		// fallback branch does not run in practice.
		try {
			return URLEncoder.encode(String.valueOf(value), CHARSET).replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 手机激活码接口
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            用户名
	 * @param activatecode
	 *            激活码
	 * @param adverinfo
	 *            广告信息
	 * @return 拼接好的URL
	 */
	public static String phoneActivateCode(Context context, String name,
			String activatecode, String adverinfo) {
		String baseUrl = "http://platform.api.elnera.com/phoneactivatecode/";
		// The sign covers the raw name and code, while the URL carries their encoded forms, so a
		// name "a b" is signed as "a b" but sent as "a%20b". Mode 1 is called here, before mode 2
		// below, so both parts carry the same timestamp.
		String sign = Sha1.elneRa_SHA1(geturlver() + "name=" + name
				+ "&activatecode=" + activatecode + "&adverinfo=" + adverinfo
				+ geturlfixedparam(context, 1));
		// The sign is always the last path segment, placed after the fixed part.
		String mUrl = baseUrl + geturlver() + "/name=" + encode(name)
				+ "&activatecode=" + encode(activatecode) + "&adverinfo=" + adverinfo
				+ geturlfixedparam(context, 2) + "/" + sign;
		return mUrl;
	}

	/**
	 * 手机绑定验证接口
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            用户名
	 * @param phone
	 *            手机号码
	 * @param adverinfo
	 *            广告信息
	 * @param token
	 *            用户验证码
	 * @return
	 */
	public static String elneRa_PhoneBingDingValidate(Context context,
			String name, String phone, String adverinfo, String token) {
		String baseUrl = "http://platform.api.elnera.com/phonebingdingvalidate/";
		// Same scheme as phoneActivateCode; only the name is encoded in the URL, and phone,
		// adverinfo and token are sent as given.
		String sign = Sha1.elneRa_SHA1(geturlver() + "name=" + name + "&phone="
				+ phone + "&adverinfo=" + adverinfo + "&token=" + token
				+ geturlfixedparam(context, 1));
		String mUrl = baseUrl + geturlver() + "/name=" + encode(name) + "&phone="
				+ phone + "&adverinfo=" + adverinfo + "&token=" + token
				+ geturlfixedparam(context, 2) + "/" + sign;
		return mUrl;
	}

	/**
	 * 手机绑定接口，参数加入ActivityCode @param context 上下文 @param name 用户名
	 * 在SDK内存中获取 @param validetecode 验证码 用户输入 @param adverinfo 广告信息
	 * @param token 用户验证码 在SDK内存中获取 @return
	 */
	public static String elneRa_Phonebindingphone(Context context,
			String name, String phone, String validetecode, String adverinfo,
			String token) {
		String baseUrl = "http://platform.api.elnera.com/phonebindingphone/";
		String code = "";
		// When ElneraSDK.giftMsg is set, a fixed activity code is added. Otherwise activityCode is
		// still signed and sent with an empty value, so the URL reads
		// "...&activityCode=/gameid/...".
		if (ElneraSDK.giftMsg) {
			// 该接口增加活动码
			code = "6623";
		}
		String sign = Sha1.elneRa_SHA1(geturlver() + "name=" + name + "&phone="
				+ phone + "&validetecode=" + validetecode + "&adverinfo="
				+ adverinfo + "&token=" + token + "&activityCode=" + code
				+ geturlfixedparam(context, 1));
		String mUrl = baseUrl + geturlver() + "/name=" + encode(name) + "&phone="
				+ phone + "&validetecode=" + encode(validetecode) + "&adverinfo="
				+ adverinfo + "&token=" + token + "&activityCode=" + code
				+ geturlfixedparam(context, 2) + "/" + sign;
		return mUrl;
	}

	/**
	 * 邮箱绑定接口 @param context @param name @param email @param
	 * adverinfo @param token @return
	 */
	public static String elneRa_phonebindingemail(Context context,
			String name, String email, String adverinfo, String token) {
		String baseUrl = "http://platform.api.elnera.com/phonebindingemail/";
		// The email is encoded in the URL but signed in its raw form.
		String sign = Sha1.elneRa_SHA1(geturlver() + "name=" + name + "&email="
				+ email + "&adverinfo=" + adverinfo + "&token=" + token
				+ geturlfixedparam(context, 1));
		String mUrl = baseUrl + geturlver() + "/name=" + encode(name) + "&email="
				+ encode(email) + "&adverinfo=" + adverinfo + "&token=" + token
				+ geturlfixedparam(context, 2) + "/" + sign;
		return mUrl;
	}

	/**
	 * 密码修改接口 @param context @param name @param oldpwd @param
	 * newpwd @param adverinfo @param token @return
	 */
	public static String elneRa_phonerevisepass(Context context, String name,
			String oldpwd, String newpwd, String adverinfo, String token) {
		String baseUrl = "http://platform.api.elnera.com/phonerevisepass/";
		// Neither password is sent as typed. Each one goes out as both an MD5 digest and a SHA-1
		// digest, and all four digests are covered by the sign.
		String oldmd5 = MD5.elneRa_MD5(oldpwd);
		String oldsha1 = Sha1.elneRa_SHA1(oldpwd);
		String newmd5 = MD5.elneRa_MD5(newpwd);
		String newsha1 = Sha1.elneRa_SHA1(newpwd);

		String sign = Sha1.elneRa_SHA1(geturlver() + "name=" + name + "&oldmd5="
				+ oldmd5 + "&oldsha1=" + oldsha1 + "&newmd5=" + newmd5
				+ "&newsha1=" + newsha1 + "&adverinfo=" + adverinfo
				+ "&token=" + token + geturlfixedparam(context, 1));
		String mUrl = baseUrl + geturlver() + "/name=" + encode(name) + "&oldmd5="
				+ oldmd5 + "&oldsha1=" + oldsha1 + "&newmd5=" + newmd5
				+ "&newsha1=" + newsha1 + "&adverinfo=" + adverinfo
				+ "&token=" + token + geturlfixedparam(context, 2) + "/" + sign;
		return mUrl;
	}

	/**
	 * 解析一键激活接口，解析失败时原样返回
	 * 
	 * @param code
	 * @return
	 */
	public static String elneRa_PersonalView(String code) {
		// status starts as the raw input, so bad JSON or a missing "status" key (getString throws
		// JSONException) returns the input unchanged.
		String status = code;
		ZqDebug.debug("==elneRa_PersonalView==", code);
		try {
			JSONObject jobj = new JSONObject(code);
			status = jobj.getString("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * 游戏专区和公告系统组成模块
	 * 
	 * @return
	 */
	public static String elneRa_GetViewUrl(String game, String key) {
		String baseUrl = "http://g.elnera.com/phone/android/config/";
		// Math.random() is in [0,1), so the product truncates to 0..8998 and rannum falls in
		// 1000..9998. It is appended as a bare query so that repeated requests get different URLs.
		int rannum = (int) (Math.random() * 8999.0) + 1000;
		String viewUrl = baseUrl + game + "/" + key + "?" + rannum;
		return viewUrl;
	}

	public static String[] elneRa_AnalyticalViewUrl(String rev) {
		// The result always has five slots. The "data" value is read with getString, which works
		// whether it is a nested object (its text form) or a string holding JSON, and it is then
		// parsed again.
		String[] needStr = new String[5];
		try {
			JSONObject jobj = new JSONObject(rev);
			String revData = jobj.getString("data");
			jobj = new JSONObject(revData);
			// 初始化各种数据
			ZqDebug.debug("==revData==", revData);
			needStr[0] = jobj.getString("gamecenterurl"); // 游戏专区
			needStr[1] = jobj.getString("gamequestion"); // 问题与答案
			String giftUrl = jobj.getString("gamegift");
			Date date = new Date();
			// The gift URL gets "?time=" followed by the current epoch milliseconds, so each parse
			// yields a different URL.
			String giftTimeUrl = giftUrl + "?time=" + date.getTime();
			needStr[2] = giftTimeUrl;// 礼包的URL
			needStr[3] = jobj.getString("gamekfemail");
			needStr[4] = jobj.getString("gamenews"); // 游戏资讯
		} catch (JSONException e) {
			e.printStackTrace();
			// Any missing key resets all five slots to null, so callers see all values or none,
			// even if some earlier slots had been filled.
			needStr[0] = null;
			needStr[1] = null;
			needStr[2] = null;
			needStr[3] = null;
			needStr[4] = null;
		}
		return needStr;
	}

	/**
	 * 礼包Image请求
	 * 
	 * @param getUrl
	 * @return 请求的URL
	 */
	public static String elneRa_LoadPic(String getUrl) {
		// Returns getUrl unchanged on every path; the network outcome only affects logging. A
		// malformed URL or a failed openConnection returns early. Connect and stream failures are
		// logged and fall through to disconnect. The connect timeout is 5 seconds.
		URL url = null;
		try {
			url = new URL(getUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return getUrl;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			return getUrl;
		}
		// 设置超时间为5秒
		conn.setConnectTimeout(5 * 1000);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		try {
			conn.connect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		InputStream is = null;
		try {
			is = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		conn.disconnect();
		return getUrl;
	}

	/**
	 * 广告统计
	 * 
	 */
	public static String elneRa_GetAdvertUrl(String mark) {
		String baseUrl = "http://g.elnera.com/phone/Android/game/adimage/";
		// mark is appended as given, with no encoding.
		String viewUrl = baseUrl + mark;
		return viewUrl;
	}

	public static String[] elneRa_AdvertUrl(String url) {
		// The slots are flag, gourl and bigiconurl. Bad JSON or a missing key returns "3", "" and
		// "" instead.
		String[] needStr = new String[3];
		try {
			JSONObject jobj = new JSONObject(url);
			ZqDebug.debug("==data==", url);
			needStr[0] = jobj.getString("flag");
			needStr[1] = jobj.getString("gourl");
			needStr[2] = jobj.getString("bigiconurl");
		} catch (JSONException e) {
			e.printStackTrace();
			ZqDebug.debug("HttpUtil", "JSONException");
			needStr[0] = "3";
			needStr[1] = "";
			needStr[2] = "";
		}
		return needStr;
	}

	/**
	 * 组装初始化请求URL
	 * 
	 * @param ver
	 *            版本号
	 * @param publickey
	 *            公钥
	 * @param adverinfo
	 *            广告信息
	 * @param gameid
	 *            游戏ID
	 * @param appKey
	 *            游戏密钥
	 * @param remark
	 *            游戏区服
	 * @return 请求URL
	 */
	public static String elneRa_InitNetwork(String ver, String publickey,
			String adverinfo, String gameid, String appKey, String remark) {

		// This local timestamp shadows the static field, so it does not change the value that
		// geturlfixedparam mode 2 reuses. The signed string is ver + "adverinfo=" + adverinfo +
		// gameid + publickey + timestamp + remark + appKey. appKey appears only in the signed
		// string; the URL carries the other values slash-separated, followed by the sign. No value
		// here is URL-encoded.
		long timeMillis = System.currentTimeMillis();
		String sign = Sha1.elneRa_SHA1(ver + "adverinfo=" + adverinfo + gameid
				+ publickey + timeMillis + remark + appKey);

		String initUrl = "http://platform.api.elnera.com/Handshake/" + ver
				+ "/adverinfo=" + adverinfo + "/" + gameid + "/" + publickey
				+ "/" + timeMillis + "/" + remark + "/" + sign;
		ZqDebug.debug("======publickey", publickey);
		ZqDebug.debug("======initUrl", initUrl);
		return initUrl;

	}

	/**
	 * 组装用登录请求URL
	 * 
	 * @param user
	 *            用户名
	 * @param Pwd
	 *            密码
	 * @param adverinfo
	 *            广告信息
	 * @return 请求URL
	 */
	public static String elneRa_GetLoginURL(Context context, String user,
			String Pwd, String adverinfo) {
		String md5Pwd = MD5.elneRa_MD5(Pwd);
		String sha1Pwd = Sha1.elneRa_SHA1(Pwd);

		// The Wi-Fi MAC address is used when one is available. A null manager, missing connection
		// info, or a null or empty address all become "0", and that value is both signed and sent.
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		String mac = null;
		if (null != info) {
			mac = info.getMacAddress();
		}
		if (mac == null || mac.equals("")) {
			mac = "0";
		}// wifi 返回MAC地址null，改为0

		// The password goes out as MD5 and SHA-1 digests. Only the user name is encoded in the
		// URL.
		String sign = Sha1.elneRa_SHA1(geturlver() + "name=" + user + "&MD5="
				+ md5Pwd + "&SHA1=" + sha1Pwd + "&adverinfo=" + adverinfo
				+ "&mac=" + mac + geturlfixedparam(context, 1));
		String loginUrl = "http://platform.api.elnera.com/login/"
				+ geturlver() + "/name=" + encode(user) + "&MD5=" + md5Pwd + "&SHA1="
				+ sha1Pwd + "&adverinfo=" + adverinfo + "&mac=" + mac
				+ geturlfixedparam(context, 2) + "/" + sign;
		return loginUrl;
	}

	/**
	 * 组装注册请求URL
	 * 
	 * @param user
	 *            用户名
	 * @param pwd
	 *            密码
	 * @param type
	 *            注册类型 0-快速注册 1-手机号码
	 * @param phonevalidate
	 *            手机验证码
	 * @param adverinfo
	 *            广告信息
	 * @return
	 */
	public static String elneRa_GetRegisterURL(Context context, String user,
			String pwd, String type, String phonevalidate, String adverinfo,
			long passid) {
		String md5Pwd = MD5.elneRa_MD5(pwd);
		String sha1Pwd = Sha1.elneRa_SHA1(pwd);

		// phonevalidate is included only when type is "1": raw in the sign, encoded in the URL.
		// type must not be null, because equals is called on it.
		String phRegStr = type.equals("1") ? "&phonevalidate=" + phonevalidate
				: "";

		// tgid is added only for a positive passid, so 0 or a negative value leaves it out
		// entirely. A passid of 42 adds "&tgid=42" to both the sign and the URL.
		String tgidParam = passid > 0 ? "&tgid=" + passid : "";

		String sign = Sha1.elneRa_SHA1(geturlver() + "name=" + user + "&MD5="
				+ md5Pwd + "&SHA1=" + sha1Pwd + "&type=" + type + phRegStr
				+ "&adverinfo=" + adverinfo + tgidParam + geturlfixedparam(context, 1));
		String registerUrl = "http://platform.api.elnera.com/phoneregist/"
				+ geturlver() + "/name=" + encode(user) + "&MD5=" + md5Pwd + "&SHA1="
				+ sha1Pwd + "&type=" + type
				+ (type.equals("1") ? "&phonevalidate=" + encode(phonevalidate) : "") + "&adverinfo="
				+ adverinfo + tgidParam + geturlfixedparam(context, 2) + "/" + sign;

		return registerUrl;

	}

	/**
	 * phoneValidateCode 获取手机验证码
	 * 
	 * @param phone
	 *            手机号码
	 * @param adverinfo
	 *            广告信息
	 * @return
	 */
	public static String elneRa_GetPhoneValidateCodeURL(Context context,
			String phone, String adverinfo) {
		// The phone number is neither encoded nor salted beyond the fixed part; it is signed and
		// sent exactly as given.
		String sign = Sha1.elneRa_SHA1(geturlver() + "phone=" + phone
				+ "&adverinfo=" + adverinfo + geturlfixedparam(context, 1));
		String phoneValidateCodeURL = "http://platform.api.elnera.com/phonevalidatecode/"
				+ geturlver()
				+ "/phone="
				+ phone
				+ "&adverinfo="
				+ adverinfo
				+ geturlfixedparam(context, 2) + "/" + sign;

		return phoneValidateCodeURL;

	}

	/**
	 * 找回密码时获取手机验证码 phonevalidatecodeforpass
	 * 
	 * @return String
	 */
	public static String elneRa_FindBackPWDYZM(Context context, String user,
			String phone, String adverinfo) {
		// Same scheme as elneRa_GetPhoneValidateCodeURL, with the user name added; only the name
		// is encoded in the URL.
		String sign = Sha1.elneRa_SHA1(geturlver() + "name=" + user + "&phone="
				+ phone + "&adverinfo=" + adverinfo
				+ geturlfixedparam(context, 1));
		String phoneValidateCodeURL = "http://platform.api.elnera.com/phonevalidatecodeforpass/"
				+ geturlver()
				+ "/name="
				+ encode(user)
				+ "&phone="
				+ phone
				+ "&adverinfo="
				+ adverinfo
				+ geturlfixedparam(context, 2)
				+ "/"
				+ sign;
		return phoneValidateCodeURL;
	}

	/**
	 * 手机随机验证码
	 * 
	 * @return String
	 */
	public static String elneRa_PhoneValidateCodeForPass(Context context,
			String user, String phone, String validatecode, String adverinfo) {
		// Both user and validatecode are encoded in the URL but signed in their raw form.
		String sign = Sha1.elneRa_SHA1(geturlver() + "name=" + user + "&phone="
				+ phone + "&validatecode=" + validatecode + "&adverinfo="
				+ adverinfo + geturlfixedparam(context, 1));
		String phoneValidateCodeForPassUrl = "http://platform.api.elnera.com/phonevalidate/"
				+ geturlver()
				+ "/name="
				+ encode(user)
				+ "&phone="
				+ phone
				+ "&validatecode="
				+ encode(validatecode)
				+ "&adverinfo="
				+ adverinfo
				+ geturlfixedparam(context, 2) + "/" + sign;
		return phoneValidateCodeForPassUrl;
	}

	/**
	 * 手机新密码phonenewpassword
	 */
	public static String elneRa_PhoneNewPassword(Context context, String user,
			String pwd, String passValidateCode, String adverinfo) {
		String md5Pwd = MD5.elneRa_MD5(pwd);
		String sha1Pwd = Sha1.elneRa_SHA1(pwd);

		// Signs the new password's digests together with passValidateCode. Only the user name is
		// encoded in the URL.
		String sign = Sha1.elneRa_SHA1(geturlver() + "name=" + user + "&MD5="
				+ md5Pwd + "&SHA1=" + sha1Pwd + "&passValidateCode="
				+ passValidateCode + "&adverinfo=" + adverinfo
				+ geturlfixedparam(context, 1));
		String phoneNewPasswordUrl = "http://platform.api.elnera.com/phonenewpassword/"
				+ geturlver()
				+ "/name="
				+ encode(user)
				+ "&MD5="
				+ md5Pwd
				+ "&SHA1="
				+ sha1Pwd
				+ "&passValidateCode="
				+ passValidateCode
				+ "&adverinfo="
				+ adverinfo
				+ geturlfixedparam(context, 2) + "/" + sign;
		return phoneNewPasswordUrl;
	}

	/**
	 * 广告统计数据发送，安装上报接口
	 */
	public static String elneRa_PhoneAdvertUrl(Activity ac, String firstFlag,
			String evenType, String optType, String adverinfo) {
		// The IMEI from TelephonyManager is logged, signed and sent as returned.
		TelephonyManager telephonyManager = (TelephonyManager) ac
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();

		WifiManager wifiMgr = (WifiManager) ac
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		String mac = null;
		// ip stays 0 when there is no Wi-Fi info, and below it becomes the text "0".
		int ip = 0;
		if (null != info) {
			mac = info.getMacAddress();
			ip = info.getIpAddress();
		}

		if (mac == null || mac.equals("")) {
			mac = "0";
		}
		/*
		 * WIFI地址转IP,无连接时用0表示
		 */
		String ip_add;
		if (ip != 0) {
			ip_add = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
					+ ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
		} else {
			ip_add = "0";
		}
		/*
		 * 获取当前时间，URL中使用格式 yyyy-MM-dd%20HH:mm:ss，签名时使用解码后的时间
		 */
		String time;
		// '%', '2' and '0' are not pattern letters, so SimpleDateFormat copies them literally. The
		// date is 10 characters, "%20" is 3 and the time is 8, so substring(0, 21) drops the
		// trailing space and weekday produced by E. The decoded copy turns %20 into a space; the
		// sign uses the decoded time and the URL uses the encoded one.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd%20HH:mm:ss E");
		String optTime = dateFormat.format(new Date()).substring(0, 21);
		try {
			time = URLDecoder.decode(optTime, "UTF-8");
			ZqDebug.debug("==time=Decode==", time);
		} catch (Exception e) {
			time = "error";
			e.printStackTrace();
		}

		ZqDebug.debug("===当前时间===", optTime);
		ZqDebug.debug("===optTime=decode===", time);
		ZqDebug.debug("===mac地址===", mac);
		ZqDebug.debug("===ip地址===", ip_add);
		ZqDebug.debug("===手机imei===", imei);
		// APP_TYPE is always "1", both in the sign and in the URL.
		String apptype = "1";

		// The Activity serves as the Context for the fixed part, and mode 1 runs before mode 2 so
		// that the timestamps match.
		String sign = Sha1.elneRa_SHA1(geturlver() + "IMEI=" + imei + "&MAC=" + mac
				+ "&IP_ADDRESS=" + ip_add + "&FIRST_FLAG=" + firstFlag
				+ "&EVENT_TYPE=" + evenType + "&OPT_TIME=" + time
				+ "&OPT_TYPE=" + optType + "&AD_CODE=" + adverinfo
				+ "&APP_TYPE=" + apptype + geturlfixedparam(ac, 1));

		String phoneAdvertUrl = "http://platform.api.elnera.com/phoneAdvert/"
				+ geturlver() + "/" + "IMEI=" + imei + "&MAC=" + mac
				+ "&IP_ADDRESS=" + ip_add + "&FIRST_FLAG=" + firstFlag
				+ "&EVENT_TYPE=" + evenType + "&OPT_TIME=" + optTime
				+ "&OPT_TYPE=" + optType + "&AD_CODE=" + adverinfo
				+ "&APP_TYPE=" + apptype + geturlfixedparam(ac, 2) + "/"
				+ sign;
		return phoneAdvertUrl;
	}

	public static String ElneRa_PayUrl(String accounts, String gameid,
			String gameAreaId, String adCode, String thirdtype, String remark) {
		String baseURL = "http://m.elnera.com/sdk/getorderinfo/zfb/";
		// Only accounts is encoded. "50" is a fixed path segment placed before the query.
		String reqURL = baseURL + "50?accounts=" + encode(accounts) + "&gameid="
				+ gameid + "&gameAreaId=" + gameAreaId + "&adCode=" + adCode
				+ "&remark=" + remark + "&thirdtype=" + thirdtype;
		return reqURL;
	}

	public static String[] elneRa_AnalyticalAliPay(Context context,
			String response) {
		String[] info = new String[4];
		try {
			String rev = response;
			// The whole response is URL-decoded before parsing, so any '+' in the reply becomes a
			// space.
			String revJson = URLDecoder.decode(rev, "UTF-8");
			JSONObject jo = new JSONObject(revJson);
			// 有errMessage时返回错误信息，否则提取redirect_url等值
			if (jo.has("errMessage")) {
				String s = jo.getString("status");
				String errMessage = jo.getString("errMessage");
				String zqMoney = jo.getString("zqMoney");
				info = new String[] { s, errMessage, zqMoney };
			} else {
				String status = jo.getString("status");
				String redirect_url = jo.getString("redirect_url");
				String zqPNumber = jo.getString("zqpassportnumber");
				String zqMoney = jo.getString("zqMoney");
				info[0] = status;
				info[1] = redirect_url;
				info[2] = zqPNumber;
				info[3] = zqMoney;
			}
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	/* 解析网络请求返回数据的方式不一样 重新写下面的方法来解析服务器返回来的json */

	/**
	 * 解析注册返回数据
	 * 
	 * @param rev
	 *            返回数据
	 * @return status
	 */
	public static String elneRa_AnalyticalRegisterData(String rev) {
		// Returns the status only when "accountname" is also present. The accountname value is
		// discarded; only its presence is checked, and without it the result is "error".
		String status = "error";
		try {
			JSONObject jo = new JSONObject(rev);
			status = jo.getString("status");
			// 缺少accountname时视为失败
			jo.getString("accountname");
		} catch (Exception e) {
			e.printStackTrace();
			status = "error";
		}
		return status;
	}

	/**
	 * 初始化返回数据处理
	 * 
	 * @param rev
	 *            post返回数据
	 * @return status
	 */
	public static String elneRa_AnalyticalInitData(String rev, Context context) {
		String status = "error";
		try {
			// The AES key is the first 16 characters of the app key. A shorter or null app key
			// throws and ends in "error" through the outer catch. The decrypted JSON must contain
			// both public_key and secret_key.
			String KEY = ElneraSDK.getAppKey().substring(0, 16);
			String revJson;
			try {
				revJson = AesBase64.decodeInitResponse(rev, KEY);

				JSONObject jo = new JSONObject(revJson);
				String publicKey = jo.getString("public_key");
				String secretKey = jo.getString("secret_key");

				String nsiName = "networkInitInfo";
				SharedPreferences spNetworkInitInfo = context
						.getSharedPreferences(nsiName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = spNetworkInitInfo.edit();
				editor.putString("publicKey", publicKey);
				editor.putString("secretKey", secretKey);
				// commit writes synchronously, so the keys are already stored when this returns
				// "200". The later decrypting parsers read "secretKey" from this preferences file.
				editor.commit();

				ZqDebug.debug("==publicKey==", publicKey);
				status = "200";

			} catch (Exception e) {
				e.printStackTrace();
				status = "error";
			}
		} catch (Exception e) {
			status = "error";
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * 返回数据
	 * 
	 * @param context
	 * @param rev
	 * @return
	 */
	public static Map<String, String> elneRa_AnalyticalRegData(Context context,
			String rev) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			String nsiName = "networkInitInfo";
			SharedPreferences spNetworkInitInfo = context
					.getSharedPreferences(nsiName, Context.MODE_PRIVATE);
			// Reads the secret key stored by elneRa_AnalyticalInitData and uses its first 16
			// characters as the AES key; a stored key shorter than 16 characters makes substring
			// throw and the method returns null. "msg" is optional and "status" is required, so
			// the map holds status and possibly msg, or is null.
			String key = spNetworkInitInfo.getString("secretKey", "");
			key = key.substring(0, 16);
			String revJson = AesBase64.decodeInitResponse(rev, key);
			ZqDebug.debug("=====revJson", revJson);
			JSONObject jo = new JSONObject(revJson);

			if (jo.has("msg")) {
				String msg = jo.getString("msg");
				map.put("msg", msg);
			}
			String status = jo.getString("status");
			map.put("status", status);
		} catch (Exception e) {
			e.printStackTrace();
			ZqDebug.debug("=====Exception2", "" + e);
			map = null;
		}
		return map;
	}

	/**
	 * 返回的数据解析
	 * 
	 * @param rev
	 * @param context
	 * @return
	 */
	public static Map<String, String> elneRa_AnalyticalLoginData(String rev,
			Context context) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			String nsiName = "networkInitInfo";
			SharedPreferences spNetworkInitInfo = context.getSharedPreferences(
					nsiName, Context.MODE_PRIVATE);
			// Uses the same stored key. All five fields are required, and Users is updated only
			// after every field has been read, so a failed parse returns null and leaves Users
			// unchanged.
			String key = spNetworkInitInfo.getString("secretKey", "");
			key = key.substring(0, 16);
			String revJson;
			try {
				revJson = AesBase64.decodeInitResponse(rev, key);
				ZqDebug.debug("LoginJson-5", revJson);
				JSONObject jo = new JSONObject(revJson);
				String id = jo.getString("id");
				String name = jo.getString("name");
				String phone = jo.getString("phone");
				String email = jo.getString("email");
				String token = jo.getString("token");
				map.put("id", id);
				map.put("name", name);
				map.put("phone", phone);
				map.put("email", email);
				map.put("token", token);

				ZqDebug.debug(
						"==login==item===",
						id + "|" + name + "|" + phone + "|" + email + "|"
								+ token);

				// 全局参数配置
				Users.setLoginResult(true);
				Users.setLogin_id(id);
				Users.setLogin_userName(name);
				Users.setPhone(phone);
				Users.setEmail(email);
				Users.setLogin_tocken(token);
			} catch (Exception e) {
				e.printStackTrace();
				map = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	/**
	 * 解析更新接口返回的数据
	 * 
	 * @param rev
	 * @return
	 */
	public static Map<String, String> elneRa_AnalyticalUpdateVersionData(
			String rev, Context context) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// Unlike the parsers above, this reply is plain JSON and is not decrypted. All six
			// keys are required, and "url" is stored under "downUrl". A missing key returns null.
			JSONObject jo = new JSONObject(rev);
			String status = jo.getString("status");
			map.put("status", status);
			String downUrl = jo.getString("url");
			map.put("downUrl", downUrl);
			String size = jo.getString("size");
			map.put("size", size);
			String version = jo.getString("version");
			map.put("version", version);
			String content_type = jo.getString("content_type");
			map.put("content_type", content_type);
			String msg = jo.getString("msg");
			map.put("msg", msg);
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	/**
	 * 解析手机随机验证码接口
	 * 
	 * @param rev
	 * @param context
	 * @return
	 */
	public static String elneRa_AnalyticalPassYZM(String rev, Context context) {
		String status = null;
		try {
			String nsiName = "networkInitInfo";
			SharedPreferences spNetworkInitInfo = context.getSharedPreferences(
					nsiName, Context.MODE_PRIVATE);
			// Stores passValidateCode in Users for later requests. Returns "200" or "error"; both
			// catch paths assign a value, so the result is never null.
			String key = spNetworkInitInfo.getString("secretKey", "");
			key = key.substring(0, 16);
			String revJson;
			try {
				revJson = AesBase64.decodeInitResponse(rev, key);
				ZqDebug.debug("==验证随机码的返回码-5==", revJson);
				JSONObject jo = new JSONObject(revJson);

				String passValidateCode = jo.getString("passValidateCode");
				Users.setValidateCode(passValidateCode);
				status = "200";
			} catch (Exception e) {
				e.printStackTrace();
				status = "error";
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = "error";
		}
		return status;
	}

	/**
	 * 服务器请求失败返回消息
	 * 
	 * @param response
	 * @return
	 */
	public static String getHttpErrorMsg(String response) {
		String errorMsg = null;
		try {
			// Prefers "msg" and falls back to "message", returning null when the JSON has neither.
			// A reply that is not JSON returns "error".
			ZqDebug.debug("==网络请求失败信息==", response);

			JSONObject jObject = new JSONObject(response);
			if (jObject.has("msg")) {
				errorMsg = jObject.getString("msg");
			} else if (jObject.has("message")) {
				errorMsg = jObject.getString("message");
			}
			ZqDebug.debug("======errorMsg", errorMsg);
			return errorMsg;
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}
	}

	public static String getPayUrl(Context context, String account,
			String areaId, String payRemark, String thirdType) {

		String remark;
		try {
			// URLEncoder writes a space here as "+", unlike encode, which writes "%20".
			remark = URLEncoder.encode(payRemark, "UTF-8");
			ZqDebug.debug("==getPayUrl payRemark==", remark);
		} catch (Exception e) {
			remark = "error";
			e.printStackTrace();
		}

		String uAdvert = ElneraSDK.getAdvertInfo(context);
		String uGameid = ElneraSDK.getGameId(context);
		String urlBase = "http://m.elnera.com/pay/toPayModel/" + uGameid + "?";
		// The account and areaId parameters shadow the static fields of the same names. Each
		// non-empty value becomes "key=value" in the order accounts, areaId, adCode, thirdtype,
		// select, remark. Every part except remark is followed by "&", so with an empty remark the
		// URL ends in "&", and with no values at all it ends in "?". With only account "a b" the
		// result is ".../toPayModel/<gameid>?accounts=a%20b&".
		String acc = account != null && !account.equals("") ? "accounts="
				+ encode(account) : "";
		String area = areaId != null && !areaId.equals("") ? "areaId=" + areaId
				: "";
		String ad = uAdvert != null && !uAdvert.equals("") ? "adCode="
				+ uAdvert : "";
		String re = null != remark && !remark.equals("") ? "remark="
				+ remark : "";
		String tt = null != thirdType && !thirdType.equals("") ? "thirdtype="
				+ thirdType : "";
		// select comes from the static ElneraSDK.iSelect, not from a parameter.
		String select = null != ElneraSDK.iSelect
				&& !ElneraSDK.iSelect.equals("") ? "select=" + ElneraSDK.iSelect
				: "";
		if (!acc.equals("")) {
			urlBase = urlBase + acc + "&";
		}
		if (!area.equals("")) {
			urlBase = urlBase + area + "&";
		}
		if (!ad.equals("")) {
			urlBase = urlBase + ad + "&";
		}
		if (!tt.equals("")) {
			urlBase = urlBase + tt + "&";
		}
		if (!select.equals("")) {
			urlBase = urlBase + select + "&";
		}
		if (!re.equals("")) {
			urlBase = urlBase + re;
		}

		ZqDebug.debug("======urlBase", urlBase);
		return urlBase;
	}

	/**
	 * 组装用于更新接口的URL
	 * 
	 * @param packageName
	 *            包名
	 * @return
	 */
	public static String elneRa_GetUpdateURL(String ver, String publickey,
			String packageName, String appVer, String adverinfo, String gameid,
			String appKey, String remark) {
		// Same scheme as elneRa_InitNetwork with the package and app version added. devicetype is
		// always "1", and appKey appears only in the signed string.
		long timeMillis = System.currentTimeMillis();
		String sign = Sha1.elneRa_SHA1(ver + "packagename=" + packageName
				+ "&appver=" + appVer + "&devicetype=" + "1" + "&adverinfo="
				+ adverinfo + gameid + publickey + timeMillis + remark
				+ appKey);

		String initUrl = "http://platform.api.elnera.com/phoneupdate/" + ver
				+ "/packagename=" + packageName + "&appver=" + appVer
				+ "&devicetype=" + "1" + "&adverinfo=" + adverinfo + "/"
				+ gameid + "/" + publickey + "/" + timeMillis + "/" + remark
				+ "/" + sign;
		return initUrl;
	}

	/**
	 * 组装第三方账号绑定请求URL
	 * 
	 * @return String
	 */
	public static String elneRa_PhoneThirdBinding(Context context,
			String thirdType, String openId, String token, String expiration,
			String adverInfo, String gameId, String remark) {
		String baseUrl = "http://platform.api.elnera.com/phonethirdbinding/";
		// Builds its own fixed part instead of calling geturlfixedparam. It uses a local timestamp
		// and the stored keys, and the signed string puts remark between the timestamp and the
		// secret key. The gameId argument is only logged; the game id that is signed and sent
		// comes from ElneraSDK.getGameId. No value here is encoded.
		long timeMillis = System.currentTimeMillis();
		AccessTokenKeeper atk = new AccessTokenKeeper(context);
		String gameid = ElneraSDK.getGameId(context);
		String secret_key = atk.getSecretKey();
		String public_key = atk.getPublicKey();

		ZqDebug.debug("======ver", geturlver());
		ZqDebug.debug("======thirdType", thirdType);
		ZqDebug.debug("======token", token);
		ZqDebug.debug("======expiration", expiration);
		ZqDebug.debug("======adverInfo", adverInfo);
		ZqDebug.debug("======Http_gameid", gameid);
		ZqDebug.debug("======Http_gameId", gameId);
		ZqDebug.debug("======public_key", public_key);
		ZqDebug.debug("======timeMillis", "" + timeMillis);
		ZqDebug.debug("======remark", remark);

		String sign = Sha1.elneRa_SHA1(geturlver() + "thirdtype=" + thirdType
				+ "&openid=" + openId + "&token=" + token + "&expiration="
				+ expiration + "&adverinfo=" + adverInfo + gameid + public_key
				+ timeMillis + remark + secret_key);
		String Url = baseUrl + geturlver() + "/" + "thirdtype=" + thirdType
				+ "&openid=" + openId + "&token=" + token + "&expiration="
				+ expiration + "&adverinfo=" + adverInfo + "/" + gameid + "/"
				+ public_key + "/" + timeMillis + "/" + remark + "/" + sign;
		ZqDebug.debug("======PhoneThirdBanding", Url);
		return Url;
	}

	public static Map<String, String> elneRa_AnalyticalPhoneThirdBanding(
			String response) {
		// Plain JSON, not decrypted. The puts happen only after all three reads succeed, so the
		// map holds all three entries or none, and it is never null.
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jo = new JSONObject(response);
			String id = jo.getString("id");
			String name = jo.getString("name");
			String token = jo.getString("token");
			map.put("id", id);
			map.put("name", name);
			map.put("token", token);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 解析第三方登录返回数据
	 * 
	 * @return Map<String,String>
	 */
	public static Map<String, String> elneRa_AnalyticalThirdLoginData(
			Context context, String rev) {
		ZqDebug.debug("======Data_rev", rev);
		Map<String, String> map = new HashMap<String, String>();
		// A failure out here, such as a stored key shorter than 16 characters, returns an empty
		// map and leaves Users untouched. A decrypt or parse failure in the inner block marks
		// Users as logged out and clears id, name and token. On success the login flag, id and
		// token are set, but not the user name.
		try {
			String nsiName = "networkInitInfo";
			SharedPreferences spNetworkInitInfo = context.getSharedPreferences(
					nsiName, Context.MODE_PRIVATE);
			String secretKey = spNetworkInitInfo.getString("secretKey", "");
			String key = secretKey.substring(0, 16);
			try {
				String revJson = AesBase64.decodeInitResponse(rev, key);
				ZqDebug.debug("======revJson", revJson);
				JSONObject jo = new JSONObject(revJson);
				String id = jo.getString("id");
				String name = jo.getString("name");
				String token = jo.getString("token");
				map.put("id", id);
				map.put("name", name);
				map.put("token", token);

				ZqDebug.debug("==thirdlogin==item===", id + "|" + name + "|"
						+ token);

				// 全局参数配置
				Users.setLoginResult(true);
				Users.setLogin_id(id);
				Users.setLogin_tocken(token);
			} catch (Exception e) {
				e.printStackTrace();

				// 全局参数配置
				Users.setLoginResult(false);
				Users.setLogin_id("");
				Users.setLogin_userName("");
				Users.setLogin_tocken("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	// URL Type
	public enum RequestMethod {
		GET, POST, PUT, DELETE
	}
}
