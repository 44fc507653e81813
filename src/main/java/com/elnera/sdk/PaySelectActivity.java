/*
 * Lets the player pay through Alipay or through a web payment page. startMe stores the account,
 * area, remark, callback and the caller, cast to Activity, in static fields. The Alipay button
 * asks the server for an order string, gives it to Alipay's PayTask, and on result 9000 closes the
 * screen and calls payFinish. The other button opens PayActivity with a URL built by
 * HttpUtil.getPayUrl. Closing or pressing back also finishes the screen and calls payFinish.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.CusProcessDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PaySelectActivity extends Activity {
	public static final String PARTNER = "";
	public static final String SELLER = "";
	public static final String RSA_PRIVATE = "";
	public static final String RSA_PUBLIC = "";
	private static Context mContext;
	private Button aliPayBtn;
	private Button elneRaPayBtn;
	private Button closeBtn;
	private static CusProcessDialog dialog;
	private static String mAccount;
	private static String mAreaID;
	private static String mPayRemark;
	private static String result;
	private static ElneraSDKInterface mCallBack;
	private static Activity activity;

	public static void startMe(Context context,String account,String areaID,String payRemark,ElneraSDKInterface callBack) {
		mContext=context;
		// The cast requires the caller to be an Activity; it is later handed to PayTask.
		activity=(Activity)context;
		mAccount=account;
		mAreaID=areaID;
		mPayRemark=payRemark;
		mCallBack = callBack;
		Intent intent = new Intent(context, PaySelectActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplication(), "layout", "pay_select_activity"));
		// The field is static, so each onCreate replaces the dialog that the button callbacks use.
		dialog = new CusProcessDialog(this, "加载中...", false);
		aliPayBtn = (Button)findViewById(MResource.getIdByName(getApplicationContext(), "id", "alipay"));
		elneRaPayBtn = (Button)findViewById(MResource.getIdByName(getApplicationContext(), "id", "otherspay"));
		closeBtn = (Button)findViewById(MResource.getIdByName(getApplicationContext(), "id", "close"));
		
		aliPayBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				try{
					dialog.show();
					// The remark is URL-encoded as UTF-8 before it goes into the query; Java
					// always supports UTF-8, so the catch below is only a formality.
					String remark = URLEncoder.encode(mPayRemark, "UTF-8");
					String reqURL = HttpUtil.ElneRa_PayUrl(mAccount,ElneraSDK.getGameId(mContext), mAreaID, ElneraSDK.getAdvertInfo(mContext),LoginDialogDefault.thirdType,remark);
					//向服务端请求支付信息
					HttpUtil.elneRa_DoGet(reqURL,new RequestListener(){
						@Override
						public void onIOException(IOException e) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									Toast.makeText(mContext, "网络异常，请重试", Toast.LENGTH_LONG).show();
								}
							});
						}

						@Override
						public void onError(ZQException e) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									Toast.makeText(mContext, "网络异常，请重试", Toast.LENGTH_LONG).show();
								}
							});
						}

						@Override
						public void onComplete(int networkStatus, String response) {
							ZqDebug.debug("networkStatus = ", ""+networkStatus);
							// The parser returns null for data it cannot read, otherwise an array
							// where map[0] is a status: "200" means map[1] is the Alipay order
							// string, and any other value means map[1] is an error message.
							if(networkStatus==200){
								dialog.dismiss();
								final String[] map = HttpUtil.elneRa_AnalyticalAliPay(mContext,response);
								if(map == null){
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(mContext, "数据异常，请重试", Toast.LENGTH_LONG).show();
										}
									});
								}else if(!map[0].equals("200")){
									final String errMessage = map[1];
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(mContext, errMessage, Toast.LENGTH_LONG).show();
										}
									});
								}else{
									// PayTask.pay blocks until the Alipay flow ends and returns a
									// semicolon-separated result string.
									PayTask alipay = new PayTask(activity);
									String payResult = alipay.pay(map[1]);
									ZqDebug.debug("payResult = ", ""+payResult);
									// For example, "resultStatus={9000};memo={}" splits into
									// "resultStatus={9000}" first, which starts with "result", and
									// gatValue turns it into "9000".
									String[] resultParams = payResult.split(";");
									if (resultParams[0].startsWith("result")) {
										result = gatValue(resultParams[0], "result");
									}
									// Only 9000, Alipay's success status, closes the screen and
									// reports payFinish; any other code leaves the screen open.
									if(result.equals("9000")){
										PaySelectActivity.this.finish();
										mCallBack.payFinish();
						            }
									
								}
							}else{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dialog.dismiss();
										Toast.makeText(mContext, "数据异常，请重试", Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					});
				}catch(UnsupportedEncodingException e){
					Toast.makeText(mContext, "数据异常，请重试", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		elneRaPayBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				// The web payment URL is built from the stored account, area, remark and
				// third-party type; PayActivity opens on top of this screen.
				String urlBase = HttpUtil.getPayUrl(mContext, mAccount, mAreaID, mPayRemark,LoginDialogDefault.thirdType);
			  	PayActivity.startMe(mContext,urlBase, mCallBack);
			}
		});
		
		// Closing reports payFinish just as the back key does, whether or not a payment was made.
		closeBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				PaySelectActivity.this.finish();
				mCallBack.payFinish();
			}
		});
	}
	
	/**
	 * Returns the text between the first "={" and the first "}", so "resultStatus={6001}" gives
	 * "6001".
	 */
	public static String gatValue(String content, String key) {
		String prifix = "={";
		return content.substring(content.indexOf(prifix) + prifix.length(),
				content.indexOf("}"));                       		// 取第一对花括号内的值
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
			// Only the first back press is handled (repeat count 0), and returning true stops the
			// default back handling.
			if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
			{
				PaySelectActivity.this.finish();
				mCallBack.payFinish();
				return true;
			}
			
		return super.onKeyDown(keyCode, event);
	}

}
