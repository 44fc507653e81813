/*
 * Reports whether the device has a connection through ConnectivityManager, in three ways. checkNet
 * asks only the Wi-Fi and mobile networks, checkNetAvabile scans every network for the CONNECTED
 * state, and checkNetwork only logs the active network. setAPN reads the preferred APN's proxy
 * host and port into the shared GlobalParams fields. No state is kept between calls, and each
 * method queries the system service afresh.
 */
package com.talralia.app.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.talralia.app.constant.GlobalParams;

public class NetUtil {
	/**
	 * Both checks run before either result is tested, so Wi-Fi is queried even when mobile data is
	 * up. False from both, including when neither network type exists, returns false.
	 */
	public static boolean checkNet(Context context){
		boolean isWIFI = isWIFIConnection(context);
		boolean isAPN = isAPNConnection(context);
	
		if(isAPN){
			return true;
		}
		if(isWIFI){
			return true;
		}
		return false;
	}
	
	private static void setAPN(Context context){
		
		
		Uri PREFERRED_APN_URI =
		    Uri.parse("content://telephony/carriers/preferapn");
		ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(PREFERRED_APN_URI, null, null, null, null);

        // A null cursor or an empty result leaves GlobalParams.IP and PORT as they were, and only
        // the first row is read.
        if (cursor != null && cursor.moveToNext()) {
        	GlobalParams.IP = cursor.getString(cursor.getColumnIndex("proxy"));
        	GlobalParams.PORT = cursor.getInt(cursor.getColumnIndex("port"));
        } 
	}
	
	public static boolean isWIFIConnection(Context context){
		ConnectivityManager connectiviyMana = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isWIFI = false;
		NetworkInfo wifinetInfo = connectiviyMana.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A device with no Wi-Fi network type gets null here and counts as not connected.
		if (wifinetInfo != null) {
			Log.d("NetUtil","isWIFIConnection() "+wifinetInfo.isConnected());
			isWIFI = wifinetInfo.isConnected();
		}
		return isWIFI;
	}
	
	private static boolean isAPNConnection(Context context){
		ConnectivityManager connectiviyMana = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);
		NetworkInfo mdNetinfo= connectiviyMana.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
		if(mdNetinfo!=null){
			return mdNetinfo.isConnected();
		}
		return false;
	}
	
	public static void checkNetwork(Context context){
		ConnectivityManager connManger = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infos = connManger.getAllNetworkInfo();
		Log.d("MyHttpTask","checkNetwork() 所有的连接对象 有 "+ infos.length);
		
		NetworkInfo active_info = connManger.getActiveNetworkInfo();
		// no active network at all
		if(active_info == null){
			return;
		}
		if(active_info.isAvailable()){
			Log.d("MyHttpTask", "checkNetwork() 网络可用");
		}
		if(active_info.isConnected()){
			Log.d("MyHttpTask","checkNetwork() 已经连接");
			Log.d("MyHttpTask", "checkNetwork() name = "+ active_info.getTypeName());
		}
	}
	
	public static boolean checkNetAvabile(Context context) {  
		  ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		  // When this context's service lookup gives null, the lookup is retried through the
		  // application context before the method gives up with false.
		  if (connectivityManager == null) {  
		   connectivityManager = (ConnectivityManager) context.getApplicationContext()  
		     .getSystemService(Context.CONNECTIVITY_SERVICE);  
		  }  
		  if (connectivityManager == null) {  
		   return Boolean.FALSE;  
		  } else {
		   NetworkInfo[] networkinfos = connectivityManager  
		     .getAllNetworkInfo();
		   // The first network in the CONNECTED state returns true; a null array, or no connected
		   // network, falls through to false.
		   if (networkinfos != null) {  
		    for (NetworkInfo networkinfo : networkinfos) {  
		     if (networkinfo.getState() == NetworkInfo.State.CONNECTED) {  
		      return Boolean.TRUE;
		     }
		    }
		   }  
		  }
		  return Boolean.FALSE;
	}  
}
