/*
 * Maps a numeric error code string to a fixed message text, with a default message for unknown
 * codes.
 */
package com.talralia.app.utils;

public class RegisterUtil {
	public static String errorInfo(String errorCode){
		String result="未知异常";
		// The check tests whether the literal ends with the code, so a suffix such as "01" or "1"
		// matches "201", and an empty code takes this first branch.
		if("201".endsWith(errorCode)){
			result="请求异常";
		}else if("301".endsWith(errorCode)){
			result="参数有空";
		}else if("302".endsWith(errorCode)){
			result="参数错误";
		}else if("401".endsWith(errorCode)){
			result="apikey非法";
		}else if("402".endsWith(errorCode)){
			result="参数签名错误";
		}else if("403".endsWith(errorCode)){
			result="请求过期";
		}else if("404".endsWith(errorCode)){
			result="服务器IP限制";
		}else if("405".endsWith(errorCode)){
			result="调用次数限制";
		}else if("505".endsWith(errorCode)){
			result="账号已经存在";
		}
		return result;
	}
}
