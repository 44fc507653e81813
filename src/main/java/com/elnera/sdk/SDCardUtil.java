package com.elnera.sdk;

import android.os.Environment;
import android.widget.TextView;

import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * The last account on external storage (ElneRaFile.bin: the name, then the 3DES password), which
 * outlives a reinstall of the game.
 */
public class SDCardUtil {

	private static File file() {
		return new File(Environment.getExternalStorageDirectory().getPath() + "/" + "ElneRaFile.bin");
	}

	public static void writeFile(String name, String password) {
		try {
			file().getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file());
			out.write((name + "\n" + ZQSDK_3DesKey.DES3_encrypt(password) + "\n").getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void readFile(TextView name, TextView password) {
		if (!file().exists()) {
			return;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file()), "UTF-8"));
			String n = in.readLine();
			String p = in.readLine();
			in.close();
			name.setText(n == null ? "" : n);
			password.setText(ZQSDK_3DesKey.DES3_Decrypt(p));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void delFile() {
		file().delete();
	}
}
