/*
 * Reports a game-role login to a statistics server. getRoleLoginUrl gathers the device MAC or
 * device id, the Wi-Fi IPv4 address, a UUID kept in SharedPreferences and the recorded timestamps,
 * signs them with SHA-1 and builds the URL. elneRa_getEnterGameTime sends that URL through
 * elneRa_DoGet and only logs the outcome. Each request runs on its own new thread and uses one
 * lazily created, shared HttpClient with timeouts and a retry handler. Login and launch times are
 * static fields set by elneRa_getLoginTime and elneRa_getlanuchTime; if those are not called
 * first, 0 is sent and signed for both.
 */
package com.elnera.sdk.role;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elnera.debug.ZqDebug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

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

public class elneraSDKUtil {
	public enum RequestMethod {
		GET, POST, PUT, DELETE
	};
	private static final String CHARSET = "UTF-8";
	/**
	 * Created on the first getHttpClient call and then shared by every request.
	 */
	private static HttpClient httpClient = null;
	/**
	 * Preferences file that keeps the generated device UUID across runs.
	 */
	private static SharedPreferences roleurluuid;
	/**
	 * Base address that getRoleLoginUrl extends with the stats login path.
	 */
	private static String domin="http://stats.talkingsdk.com/";
	/**
	 * Both stay 0 until their setter runs, and are sent and signed as they are.
	 */
	private static long logintime=0;
	private static long launchtime=0;
	
	/**
	 * 获取httpclient
	 * @return 共享的HttpClient实例
	 */
	private static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			// 设置一些基本参数
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET);
			HttpProtocolParams.setUseExpectContinue(params, false);
			
			//设置连接超时或响应超时
			ConnManagerParams.setTimeout(params, 3000);
			HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
			HttpConnectionParams.setSoTimeout(params, 20 * 1000);
			
			// 设置HTTPS支持 
			SchemeRegistry schReg = new SchemeRegistry(); 
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443)); 
			// A thread-safe manager is needed because every elneRa_DoGet call uses the client from
			// its own thread.
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params,schReg); 
			//create httpclient instance
			httpClient = new DefaultHttpClient(conMgr, params);
			HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
				 @Override
				 public boolean retryRequest(IOException exception,int executionCount,HttpContext context) {
					 boolean retry = false;
					 //最多重连3次
					 if (executionCount < 3) {
						 if (exception instanceof NoHttpResponseException) {
							 //重试连接
							 retry = true;
						 } else if (exception instanceof SSLHandshakeException) {
							 // SSL握手异常不重试
						 } else {
							 // Other IO errors are retried only when the request has no body: GET
							 // qualifies, while POST and PUT do not.
							 HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
							 boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
							 if (idempotent) {
				             //Retry if the request is considered idempotent 
				             retry = true; 
				        } 
				    	} 
				    } 
				    return retry; 
			    } 
			};
		   ((DefaultHttpClient)httpClient).setHttpRequestRetryHandler(retryHandler); 
		}
		return httpClient;
	}
	/**
	 * 向服务器发送get请求
	 * 
	 * @param getUrl
	 *            请求地址
	 * @param listener
	 *            异步任务回调函数
	 */
	public static void elneRa_DoGet(final String getUrl,final UtilRequestListener listener){
		final HttpGet httpGet = new HttpGet(getUrl);
		final HttpClient hc=getHttpClient();
		(new Thread(){
			@Override
			public void run() {
				try {
					HttpResponse ht=hc.execute(httpGet);
					final HttpEntity he=ht.getEntity();
					InputStream is=he.getContent();
					BufferedReader br=new BufferedReader(new InputStreamReader(is));
					String response="";
					String readLine=null;
					while((readLine=br.readLine())!=null){ 
					// Lines are joined with no separators, so the response loses its line breaks.
					response+=readLine;
					}
					listener.onComplete(ht.getStatusLine().getStatusCode(), response);
					is.close();
					br.close();
				} catch (Exception e) {
					// This also catches exceptions thrown inside listener.onComplete, so a failing
					// listener also triggers onError.
					listener.onError(new Exception(e));
				}
			}
		}).start();

	}

	/**
	 * Builds the URL as query parameters followed by the path segments gameId, time, "0" and the
	 * signature.
	 */
	public static String getRoleLoginUrl(Context context, String gameId,
			String roleName, String channelid, String serverid, String appkey) {
		String baseUrl=domin+"stats/login/1.1/";
		String mac=null;
		int ip=0;
		WifiManager mWifi= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info =null;
		// With no Wi-Fi service or no connection info, both the MAC and the IP fall back to "0".
		if (mWifi == null) {
			info = null;
        } else {
            info = mWifi.getConnectionInfo();
        }
		if(info!=null){
			mac=info.getMacAddress();
			ip=info.getIpAddress();
		}	
		if(mac==null||mac.equals("")){
			mac="0";
		}
		String ipaddress=null;
		if(ip!=0){
			// The int holds the first octet in its lowest byte; for example 0x0101A8C0 becomes
			// 192.168.1.1.
			ipaddress = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." 
			+ ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF); 
		}else{
			ipaddress="0";
		}
		// 没有MAC地址时改用设备ID
		if (mac == "0") {
			TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			mac = tm.getDeviceId();
		}
		// The enter-game time is the moment this URL is built.
		String roletime=String.valueOf(System.currentTimeMillis());
		//获取设备唯一id
		roleurluuid = context.getSharedPreferences("elneraUUIDFile", Context.MODE_PRIVATE);
		String uuid = roleurluuid.getString("uuid", "");
			if (uuid == null || uuid == "") {
				uuid = UUID.randomUUID().toString();
				SharedPreferences.Editor lastEditor = roleurluuid.edit();
				lastEditor.clear();
				lastEditor.putString("uuid", uuid);
				lastEditor.commit();
			}
		//签名
		String time=String.valueOf(System.currentTimeMillis());
		// The signed string is "1.1", then the query with the raw role name, then gameId, time,
		// "0" and appkey; appkey never appears in the URL.
		String beforesign="1.1"+ "mac=" + mac + "&device_id=" + uuid
							+ "&role_name=" + roleName + "&distributor_id=" + channelid
							+ "&server_id=" + serverid +"&ip="+ ipaddress +"&enter_game_time="+roletime +"&login_time="+logintime+"&launch_time="+launchtime+ "&action_type_id=1" + "&app_type_id=1"
							+ gameId + time + "0" + appkey;
		String sign=sha1(beforesign);
		// Only the role name is URI-encoded here, while the signature was computed over the
		// unencoded name.
		String url=baseUrl+"mac="+mac+"&device_id="+ uuid
				+ "&role_name=" + Uri.encode(roleName) + "&distributor_id=" +channelid
				+ "&server_id=" +serverid+ "&ip="+ ipaddress + "&enter_game_time="+roletime+ "&login_time="+logintime+ "&launch_time="+
				launchtime+ "&action_type_id=1"+"&app_type_id=1/"+gameId+"/"+time+"/"+"0"+"/"+sign;
		ZqDebug.debug("GetUrl_roletime url",url);
		return url;
	}

	/**
	 * Sends the role-login report without waiting for it; both the result and any error are only
	 * logged.
	 */
	public static void elneRa_getEnterGameTime(Context context, String gameId,
			String roleName, String channelid, String serverid, String appkey) {
		elneRa_DoGet(getRoleLoginUrl(context, gameId, roleName, channelid, serverid, appkey),new UtilRequestListener() {
			@Override
			public void onComplete(int status_code, String response) {
				Log.i("elneRa_getEnterGameTime onComplete response",response);
			}
			@Override
			public void onError(Exception e) {
				Log.i("elneRa_getEnterGameTime onError e",e+"");
				
			}
		});
	}
	/**
	 * Records the current time, which the next getRoleLoginUrl call sends as login_time.
	 */
	public static void elneRa_getLoginTime(){
		logintime=System.currentTimeMillis();
	}
	/**
	 * Records the current time, which the next getRoleLoginUrl call sends as launch_time.
	 */
	public static void elneRa_getlanuchTime(){
		launchtime=System.currentTimeMillis();
	}
	/**
	 * SHA-1摘要
	 * 
	 * @param s 原文
	 * @return 十六进制摘要，算法不可用时为空串
	 */
	public  static String sha1(String s) {
			String ret="";
			try {
				MessageDigest md = MessageDigest.getInstance("SHA-1");
		        md.update(s.getBytes());  
		        byte[] messageDigest = md.digest();
		        ret=toHexString(messageDigest);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
	        return ret;
	}
	/**
	 * Masks each byte to the range 0 to 255 and writes it as two lowercase hex digits; for example
	 * -1 becomes "ff" and 10 becomes "0a". A null array returns null.
	 */
	public static String toHexString(byte[] keyData) {
	    if (keyData != null) {
	        int expectedStringLen = keyData.length * 2;
	        StringBuilder sb = new StringBuilder(expectedStringLen);
	        for (int i = 0; i < keyData.length; i++) {
	            String hexStr = Integer.toString(keyData[i] & 0x00FF, 16);
	            if (hexStr.length() == 1) {
	                hexStr = "0" + hexStr;
	            }
	            sb.append(hexStr);
	        }
	        return sb.toString();
	    }
	    return null;
	}
		
}
