package com.elnera.sdk.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a properties file from the app's assets (empty when there is none).
 */
public class PropertiesUtil {

	public static Properties getProperties(Context context, String fileName) {
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open(fileName);
			properties.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}
}
