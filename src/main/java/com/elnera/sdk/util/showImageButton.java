package com.elnera.sdk.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import java.io.InputStream;

/**
 * Puts a picture from the app's assets behind a button.
 */
public class showImageButton {

	public void showButton(Context context, ImageButton button, String assetFile) {
		try {
			InputStream in = context.getAssets().open(assetFile);
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
			in.close();
			button.setBackgroundDrawable(drawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
