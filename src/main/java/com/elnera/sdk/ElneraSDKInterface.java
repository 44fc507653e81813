/*
 * Callback interface through which the SDK reports login, payment, update, animation, web view,
 * exit, logout and back-to-game events; it extends Serializable.
 */
package com.elnera.sdk;

import java.io.Serializable;

public interface ElneraSDKInterface extends Serializable {

	public abstract void loginFinish(Boolean result, String passId, String name, String token);
	public abstract void payFinish();
	public abstract void versionReqFinish();
	public abstract void animationFinish();
	public abstract void webviewFinish();
	public abstract void exitGameCancel();
	public abstract void exitGameFinish();
	public abstract void loginOutFinish();
	//用户账户中心，选择返回按钮回调
	public abstract void backToGame();
	

}
