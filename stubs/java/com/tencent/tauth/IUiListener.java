/*
 * STAND-IN for the QQ SDK's IUiListener (com.tencent.tauth), which can't be had here: the answer of
 * a QQ sign-in.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
