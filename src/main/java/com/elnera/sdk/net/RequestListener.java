package com.elnera.sdk.net;

import com.elnera.sdk.ZQException;

import java.io.IOException;

/**
 * The answer to a request that HttpUtil.elneRa_DoGet sends: the HTTP status and the body, or the error.
 */
public interface RequestListener {

	void onComplete(int networkStatus, String response);

	void onIOException(IOException e);

	void onError(ZQException e);
}
