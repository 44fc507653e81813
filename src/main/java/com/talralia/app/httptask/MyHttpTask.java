/*
 * Starts an AsyncTask only when NetUtil reports a network; otherwise executeProxy shows the
 * no-network prompt and returns null instead of the task, so callers must check for null.
 */
package com.talralia.app.httptask;

import android.app.Activity;
import android.os.AsyncTask;

import com.talralia.app.utils.NetUtil;
import com.talralia.app.utils.PromptManager;

/**
 * 网络请求
 * */
public abstract class MyHttpTask<Params, Result> extends AsyncTask<Params, Integer, Result> {

	Activity cxt;

	public MyHttpTask(Activity cxt) {
		super();
		this.cxt = cxt;
	}

	public final AsyncTask<Params, Integer, Result> executeProxy(Params... params) {
		if (NetUtil.checkNet(cxt)) {
			return super.execute(params);
		} else {
			PromptManager.showNoNetWork(cxt);
			return null;
		}
	}
}
