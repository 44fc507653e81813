package com.talralia.app.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Files of the app on external storage (its own folder there, or its private files without one). */
public class SDCardFileUtils {

	private final File dir;

	public SDCardFileUtils(Context context) {
		File external = context.getExternalFilesDir(null);
		// getExternalFilesDir gives null when external storage is not available. The app's
		// internal files folder is used then.
		dir = external != null ? external : context.getFilesDir();
	}

	/** The file's bytes, or null when it is absent or unreadable. */
	public byte[] readToSDCard(String fileName) {
		File file = new File(dir, fileName);
		if (!file.isFile()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				// Closed in finally, so a failed read still releases the file.
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean writeToSDCard(String fileName, byte[] data) {
		try {
			// Creates the folder when it is missing. Its result is not checked; a failure surfaces
			// as the IOException below.
			dir.mkdirs();
			// Replaces any existing file of that name.
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
