package com.elnera.sdk.role;

/**
 * The answer to a statistics request that elneraSDKUtil sends.
 */
public interface UtilRequestListener {

	void onComplete(int statusCode, String response);

	void onError(Exception e);
}
