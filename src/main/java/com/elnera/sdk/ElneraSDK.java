/*
 * Static entry point for the game: it holds channel and screen settings in static fields and
 * forwards login, float menu, exit, update, web view and animation calls to other classes. Game id
 * and channel id come from the static fields when set, otherwise from the "initPlantform"
 * preferences. pay() copies its arguments into static fields and checks the login flag. It then
 * asks the Alipay SDK whether an account exists and requests an order from the server;
 * PayURLlistener reads those same statics to run the payment or fall back to PaySelectActivity.
 * initformInfo or initPayInfo should run before pay or adverManager. A second pay call overwrites
 * the state of one still in progress.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ElneraSDK {

	public static String iGameId;
	public static String iGameMark;
	public static String iRemark;
	public static String appKey;
	public static String uAdvert;
	/**
	 * Screen type set by setScreenAndStatus; stays 2 until that is called.
	 */
	public static int sStatus = 2;
	public static boolean needStatus = false;
	public static boolean giftMsg = false;
	public static String iSelect = null;
	/**
	 * Reassigned on every fallback read in getGameId or getAdvertInfo.
	 */
	private static SharedPreferences spInitPlantform;
	public static boolean reg_Result = false;
	public static boolean ifIgnoreAutoLogin;                                                // 是否忽略自动登录,默认false
	/**
	 * Gates adverManager; only initAdverSystem changes it.
	 */
	private static Boolean adFlag  = true;
	public static boolean alertLogin ;
	public static boolean viewBtn =true;
	private static Activity fromWhere;
	
	public static void showGiftMsg(boolean isShow) {
		giftMsg = isShow;
	}
	
	/**
	 *设置第三方登录按钮是否显示
	 **/
	public static void setThirdLoginBtn(boolean ifViewBtn){
		viewBtn = ifViewBtn;
	}
	
	/**
	 *保存登录数据
	 **/
	public static void saveFile(String userName,String password){
		SDCardUtil.writeFile(userName, password);
	}
	
	/**
	 *读取登录数据
	 **/
	public static void readFile(TextView tvName,TextView tvPassword){
		SDCardUtil.readFile(tvName, tvPassword);
	}
	
	/**
	 *删除登录数据
	 **/
	public static void delFile(){
		SDCardUtil.delFile();
	}

	/**
	 * 开启悬浮菜单
	 */
	public static void viewFloatMenu(Context context,int type,final ElneraSDKInterface listener) {
		FloatWindows.showView(context, type, listener);	
	}	
	
	/**
	 * 关闭悬浮窗
	 **/
	public static void closeFloatMenu(){
		FloatWindows.closeFloatWindow();
	}

	
	public static void updateVersion(Context context, String platKey, final ElneraSDKInterface listener) {
		update.updateV(context, platKey, listener);
	}

	

	/**
	 * 退出游戏服的方法
	 * 
	 * @param context
	 * @param quitGame
	 */
	public static void exitGame(Context context, final ElneraSDKInterface quitGame) {
		ExitGameAlert.showTheAlert(context, quitGame);
	}


	public static void playAnimation(Context context, final ElneraSDKInterface listener) {
		LoginAnimation.startMe(context, 2, listener);

	}

	/**
	 * 直接调用登录功能
	 */
	public static void login(Context context, Boolean ifIgnoreAtoLogin, final ElneraSDKInterface listener) {
		LoginDialogDefault.doLogin(context, ifIgnoreAtoLogin, listener);
	}
	
	/**
	 * 注销切换账号
	 */
	public static void loginOut(Context context, final ElneraSDKInterface listener) {
		//清楚自动登录
		SharedPreferences autoLoginInfo = context.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
		// Every saved auto-login field is reset, and commit() writes them synchronously before the
		// in-memory session is cleared and the listener is told.
		SharedPreferences.Editor autoLoginEditor = autoLoginInfo.edit();
		autoLoginEditor.putBoolean("state",false);
		autoLoginEditor.putString("name","");
		autoLoginEditor.putString("password","");
		autoLoginEditor.putString("token","");
		autoLoginEditor.commit();
		// With the login result false, later pay calls stop at the login check and only show a
		// toast.
		Users.setLogin_tocken("");
		Users.setLogin_userName("");
		Users.setPhone("");
		Users.setEmail("");
		Users.setLoginResult(false);
		// Clearing the third-party type keeps it out of the next pay URL and out of the check in
		// PersonalActivity.onResume.
		LoginDialogDefault.thirdType = null;
		// Called on the caller's thread after all clearing, so the listener must not be null.
		listener.loginOutFinish();
		
	}
	
	/**
	 * 设置游戏初始选项
	 * 
	 * @param disPlatType
	 * @param IsDispStatusbar
	 */
	public static void setScreenAndStatus(int disPlatType, boolean IsDispStatusbar) {
		sStatus = disPlatType;
		needStatus = IsDispStatusbar;
	}

	/**
	 * 游戏渠道信息
	 * 
	 * @param gameid
	 * @param advert
	 * @param remark
	 */
	public static void initformInfo(String gameid, String advert, String GameMark, String appkey,String remark) {
		iGameId = gameid;
		iGameMark = GameMark;
		iRemark = remark;
		uAdvert = advert;
		appKey = appkey;
		// Only the channel gets a fallback. After this call uAdvert is never empty, so
		// getAdvertInfo stops reading preferences, and adverManager sends nothing while it is
		// "rw".
		if (uAdvert == null || uAdvert.equals("")) {
			uAdvert = "rw";
		}

	}

	public static String getAppKey() {
		return appKey;
	}

	/**
	 * 获取游戏服ID
	 */
	public static String getGameId(Context context) {
		String gameid;
		// A non-empty static id wins; otherwise the saved "gameId" is returned, or "" when neither
		// exists.
		if (iGameId != null && !iGameId.equals("")) {
			gameid = iGameId;
		} else {
			spInitPlantform = context.getSharedPreferences("initPlantform",
					Context.MODE_PRIVATE);
			gameid = spInitPlantform.getString("gameId", "");
		}
		return gameid;
	}

	/**
	 * 获取渠道号id
	 * 
	 * @param context
	 */
	public static String getAdvertInfo(Context context) {
		String advert;
		// Same order as getGameId: the static channel first, then the saved "advert", else "".
		if (uAdvert != null && !uAdvert.equals("")) {
			advert = uAdvert;
		} else {
			spInitPlantform = context.getSharedPreferences("initPlantform",
					Context.MODE_PRIVATE);
			advert = spInitPlantform.getString("advert", "");
		}
		return advert;
	}
	
	/**
	 * 初始化充值信息
	 * @param gameId
	 * @param advert
	 * @param select
	 */
	public static void initPayInfo(String gameId, String advert,String select) {
		iGameId = gameId;
		uAdvert = advert;
		iSelect = select;
		// Marks the session as logged in, so pay passes its login check even without going through
		// the login dialog.
		Users.setLoginResult(true);
	}

	/**
	 * 充值的方法
	 *获取渠道ID和服务器ID注意不是同一个，都要传！
	 *账号，区服ID,充值备注
	 */
	static Context mContext;
	static Activity activity;
	
	static String payAccount;
	static String payAreaID;
	static String payRemark;
	
	static ElneraSDKInterface payCallBack;
	static CusProcessDialog payDialog;
	public static void pay(final Context context, String account, String areaId,
			String remark, final ElneraSDKInterface listener) {
		// The context must be an Activity, or this cast throws ClassCastException before any state
		// is stored.
		activity = (Activity) context;
		mContext = context;
		// Kept in statics because PayURLlistener reads them later on another callback path.
		payAccount = account;
		payAreaID = areaId;
		payRemark = remark;
		payCallBack = listener;
		// A new dialog is created on each call; every outcome path below dismisses it.
		payDialog = new CusProcessDialog(context, "正在跳转...", false);
		
	
		if(Users.getLogin_Result()){
			new Thread(new Runnable() {
				public void run() {
					// 创建支付宝支付类
					isExist = isExist(activity);
					ZqDebug.debug("isExist_Thread = ", "" + isExist);
					if (isExist) {
						try {
							// Only the remark is URL-encoded; the other values go into
							// HttpUtil.ElneRa_PayUrl as given.
							String Remark=URLEncoder.encode(payRemark, "UTF-8");
							String reqURL = HttpUtil.ElneRa_PayUrl(payAccount,getGameId(context), payAreaID,getAdvertInfo(context),LoginDialogDefault.thirdType, Remark);
							// The reply is handled asynchronously by PayURLlistener, which
							// finishes or replaces this flow.
							HttpUtil.elneRa_DoGet(reqURL, new PayURLlistener());
							ZqDebug.debug("reqURL = ", reqURL);
						} catch (UnsupportedEncodingException e) {
							PaySelectActivity.startMe(context, payAccount, payAreaID, payRemark, payCallBack);
							payDialog.dismiss();
						}
					} else {
						// No payment account means the server is never contacted and the user goes
						// straight to PaySelectActivity.
						PaySelectActivity.startMe(context, payAccount, payAreaID, payRemark, payCallBack);
						payDialog.dismiss();
					}
				}
			}).start();
			// Posted with runOnUiThread so the dialog is shown on the UI thread whichever thread
			// called pay.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					payDialog.show();
					
				}
			});
		}else{
			// Not logged in: only a toast is shown, and the listener gets no callback.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(context, "还未登录", Toast.LENGTH_LONG).show();
					
				}
			});
		}
		
	}

	// 判断支付宝钱包客户端是否存在
	static boolean isExist;

	private static boolean isExist(Activity activity) {
		PayTask payTask = new PayTask(activity);
		boolean isExist = payTask.checkAccountIfExist();
		return isExist;
	}

	// 支付宝结果标示
	static String result;

	/**
	 * Returns the text between the first "={" and the first "}"; for example "resultStatus={9000}"
	 * gives "9000". Input missing either marker makes substring throw.
	 */
	public static String gatValue(String content, String key) {
		String word = "={";
		return content.substring(content.indexOf(word) + word.length(),
				content.indexOf("}"));
	}

	// 获取支付信息
	static class PayURLlistener implements RequestListener {

		private PayURLlistener() {
		}

		@Override
		public void onComplete(int networkStatus, String viewSource) {
			ZqDebug.debug("networkStatus = ", "" + networkStatus);
			// Only HTTP 200 is parsed; any other status ends in the fallback below.
			if (networkStatus == 200) {
				String[] pMap = HttpUtil.elneRa_AnalyticalAliPay(mContext, viewSource);

				// A null parse result and a first field other than "200" both fall back. With
				// "200", the second field is the order string handed to PayTask.
				if(pMap == null){
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							payDialog.dismiss();
							PaySelectActivity.startMe(mContext, payAccount, payAreaID, payRemark, payCallBack);
						}
					});
				}else if (pMap[0].equals("200")) {
					PayTask alipay = new PayTask(activity);
					// 调用pay方法获取支付返回的结果字符串
					String pay = alipay.pay(pMap[1]);
					ZqDebug.debug("payResult = ", "" + pay);
					// Example: "resultStatus={9000};memo={}" splits so that spay[0] is
					// "resultStatus={9000}". It starts with "result", so gatValue yields "9000".
					String[] spay = pay.split(";");

					if (spay[0].startsWith("result")) {
						result = gatValue(spay[0], "result");
						ZqDebug.debug("result = ", result);
					}
					payDialog.dismiss();
					// Only "9000" counts as success and calls payFinish; any other code opens
					// PaySelectActivity instead.
					if (result.equals("9000")) {
						payCallBack.payFinish();
					} else {
						PaySelectActivity.startMe(mContext, payAccount, payAreaID, payRemark, payCallBack);
					}
				} else {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							payDialog.dismiss();
							PaySelectActivity.startMe(mContext, payAccount, payAreaID, payRemark, payCallBack);
						}
					});
				}

			} else {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						payDialog.dismiss();
						PaySelectActivity.startMe(mContext, payAccount, payAreaID, payRemark, payCallBack);
					}
				});
			}

		}

		@Override
		public void onIOException(IOException e) {
			// An I/O failure takes the same fallback as a non-200 status.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					payDialog.dismiss();
					PaySelectActivity.startMe(mContext, payAccount, payAreaID, payRemark, payCallBack);
				}
			});

		}

		@Override
		public void onError(ZQException e) {
			// A ZQException from the request also ends in the fallback.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					payDialog.dismiss();
					PaySelectActivity.startMe(mContext, payAccount, payAreaID, payRemark, payCallBack);
				}
			});

		}

	}
	
	static CusProcessDialog cusProcessDialog_netWordk;
	static CusProcessDialog updatePB;
	static CusProcessDialog cusProcessDialog_autoLogin;
	/**
	 * Turns adverManager's reporting on or off for the rest of the process.
	 */
	public static void initAdverSystem(boolean openAdver){
		if(!openAdver){
			adFlag = false;
		}else {
			adFlag = true;
		}
	}
	
	public static void openUrl(Context context,String Url ,ElneraSDKInterface listener){
		WebViewActivity.startMe(context, Url, listener);
	}
	
	static private AccessTokenKeeper atk;
	public static void adverManager(Context context,String adverType){
		// Reports only when enabled and the channel id is neither "" nor "rw"; getAdvertInfo may
		// read preferences on each of its three calls here.
		if(adFlag&&!"".equals(getAdvertInfo(context))&&!"rw".equals(getAdvertInfo(context))&&getAdvertInfo(context)!=null){
			atk = new AccessTokenKeeper(context);
			String status = null;      //应用状态
			String type = null;        //事件类型
			String asUse = null;       //激活方符合条件
			
			// Matching is exact and case-sensitive. For example, "register" sends status 1, type
			// 2, asUse 0, and any unknown string sends "error" in all three fields.
			if(adverType.equals("install")){
				status = "0";         //安装
				type = "0";
				asUse = "0";
			}else if (adverType.equals("login")) {
				status = "1";          //登录
				type = "1";
				asUse = "0";
			}else if (adverType.equals("register")) {
				status = "1";          //注册
				type = "2";
				asUse = "0";
			}else if (adverType.equals("start")) {
				status = "1";          //启动
				type = "0";  
				asUse = "0";
			}else if (adverType.equals("Activation")) {
				status = "1";          //激活
				type = "3";
				asUse = "0";
			}else{
				status = "error";          //应用状态
				type = "error";        //事件类型
				asUse = "error";       //激活方符合条件
			}
			
			// The context is cast to Activity here, so a non-Activity context throws.
			String url = HttpUtil.elneRa_PhoneAdvertUrl((Activity)context,status,type, asUse,getAdvertInfo(context));
			// The reply and any errors are ignored: the event is fire-and-forget.
			HttpUtil.elneRa_DoGet(url, new RequestListener() {
				
				@Override
				public void onIOException(IOException e) {
					
				}
				
				@Override
				public void onError(ZQException e) {
				}
				
				@Override
				public void onComplete(int networkStatus, String viewSource) {	  
				}
			});
		}
	}
}
