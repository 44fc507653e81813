/*
 * Reads a raw resource as text through the platform default charset, either whole or as non-blank
 * lines. On a read error, both methods show a toast and return what they had gathered so far.
 */
package com.talralia.app.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	public static String loadLocalRawFile(Context cxt, int resId) {
		StringBuilder result = new StringBuilder();
		try {
			InputStream is = cxt.getResources().openRawResource(resId);
			InputStreamReader inputReader = new InputStreamReader(is);
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				// readLine strips line endings and nothing puts them back, so the lines "a" and
				// "b" come out as "ab".
				result.append(line);
			}
		} catch (IOException e) {
			Toast.makeText(cxt, "解析本地数据出错", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return result.toString();
	}

	public static List<String> loadLocalRawFileToList(Context cxt, int resId) {
		List<String> result = new ArrayList<String>();
		try {
			InputStream is = cxt.getResources().openRawResource(resId);
			InputStreamReader inputReader = new InputStreamReader(is);
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				// Whitespace-only lines are dropped, but kept lines are added untrimmed, so "  x "
				// stays as is.
				if (line != null && !"".equals(line.trim())) {
					result.add(line);
				}
			}
		} catch (IOException e) {
			Toast.makeText(cxt, "解析本地数据出错", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return result;
	}
}
