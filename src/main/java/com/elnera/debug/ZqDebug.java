/*
 * Writes a log line under the given tag only when canDebug is true.
 */
package com.elnera.debug;

import android.util.Log;

public class ZqDebug {
	/**
	 * Fixed at false and never changed here, so debug() logs nothing as shown.
	 */
	private static boolean canDebug=false;//是否打开调试。
	
     public static void debug(String Tag,String dbgInfo){
    	 if(canDebug)
    		 Log.i(Tag, dbgInfo);    	
     }
    
}
