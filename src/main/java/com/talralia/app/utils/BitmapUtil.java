package com.talralia.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/** Decodes a drawable resource scaled to the given size (the window's, for backgrounds). */
	public static Bitmap ReadBitmapById(Context context, int resId, int width, int height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel and no alpha: 1080×1920 takes about 4 MB instead of 8.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, opt);
		// Null when decoding fails; a non-positive size returns the unscaled bitmap.
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
