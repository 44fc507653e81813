package com.talralia.app.constant;

/**
 * The app server's addresses. The host name is the app's own; on this machine stubs/hosts points it
 * at the stand-in server.
 */
public class HttpConstant {

	/**
	 * Ends in "/", so appended paths start without one: adding "do/" and then "user/login" gives
	 * that action's address.
	 */
	public static final String HTTP_BASIC_LINK = "http://api.talralia.com/";

	/** Every action ("user/login", "news/queryPageList", ...) is appended to this. */
	public static final String HTTP_BASIC_LINK_DO = HTTP_BASIC_LINK + "do/";

	public static final String NEWS_LOGO_URL = HTTP_BASIC_LINK + "images/news_logo.png";

	public static final String TOP_NEWS_LOGO_URL = HTTP_BASIC_LINK + "images/top_news_logo.png";
}
