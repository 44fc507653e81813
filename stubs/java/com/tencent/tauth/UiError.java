/*
 * STAND-IN for the QQ SDK's UiError (com.tencent.tauth), which can't be had here: a failed QQ
 * sign-in, with the text the SDK shows.
 */
package com.tencent.tauth;

public class UiError {

	public String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
