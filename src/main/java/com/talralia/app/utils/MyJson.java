/*
 * Extends JSONObject so that getString never throws and returns trimmed text, giving an empty
 * string for a missing key.
 */
package com.talralia.app.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJson extends JSONObject {
	private final String TAG = MyJson.class.getSimpleName();
	
	public MyJson(String rs) throws JSONException {
		super(rs);
	}

	@Override
	public String getString(String name) {
		String result = " ";
		try {
			if (super.has(name)) {
				result = super.getString(name);
			}
		} catch (JSONException e) {
			Log.w("MyJson", "getString() ex = " + e.getMessage());
			e.printStackTrace();
		}
		return Utils.isEmpty(result) ? "" : result.trim();
	}
}
