/*
 * Decodes image bytes or a drawable resource into Bitmaps and rescales a Bitmap to an exact size.
 * Each decoder runs BitmapFactory twice on the same Options. The first pass has inJustDecodeBounds
 * set and reads only the dimensions; the second decodes the pixels. That is why display and the
 * byte decoder build a fresh ByteArrayInputStream for each pass. Only display uses the first pass
 * to choose a sample size, while the other decoders return full-size images, and every decoder
 * returns null when the input does not decode.
 */
package com.talralia.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayInputStream;

public class ImageDisplayUtil {
	public static Bitmap display(Activity activity, byte[] result) {
		int displayWidth= activity.getWindowManager().getDefaultDisplay().getWidth();
		int displayHeight = activity.getWindowManager().getDefaultDisplay().getHeight()/2;
		

		BitmapFactory.Options factory=new BitmapFactory.Options();
		factory.inJustDecodeBounds=true;
		Bitmap bitmap=BitmapFactory.decodeStream(new ByteArrayInputStream(result), null, factory);
		int realwidth=factory.outWidth;
		int realheight=factory.outHeight;
		System.out.println("图片真实高度"+realheight+"宽度"+realwidth);
		

		// The sample size comes from height alone, measured against half the screen height. A
		// 2400-pixel-tall image on a 1920-pixel display gives ceil(2400 / 960) = 3, which the
		// decoder rounds down to a power of two, here 2. An image at most 960 tall gives 1, full
		// size.
		int heightRatio = (int) Math.ceil(factory.outHeight / (float) displayHeight);
		int widthRatio = (int) Math.ceil(factory.outWidth / (float) displayWidth);
		factory.inSampleSize = heightRatio;
		factory.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(result), null, factory);
		// Bytes that are no image decode to null.
		if (bitmap == null) {
			return null;
		}
		
		int w=bitmap.getWidth();
		int h=bitmap.getHeight();
		System.out.println("图片缩略图高度"+h+"宽度"+w);		
		return bitmap;
	}
	
	public static Bitmap decodeBitmap(Context context, byte[] result) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(new ByteArrayInputStream(result), null, options);
		
		int realwidth=options.outWidth;
		int realheight=options.outHeight;
		System.out.println("图片真实高度"+realheight+"宽度"+realwidth);
		

		int value = realheight > realwidth?realwidth:realheight;
		int n = (int) (value * 1.5);		
		
		options.outWidth = 1080;
		options.outWidth = 100;		
		
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(result), null, options);
		if (bitmap == null) {
			return null;
		}
		int w=bitmap.getWidth();
		int h=bitmap.getHeight();
		System.out.println("图片缩略图高度"+h+"宽度"+w);
		return bitmap;
	}

	public static Bitmap magnify(Bitmap bitmap, float receiverWidth, float receiverHeight) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Scaling is per axis, so the aspect ratio is not kept: 200x100 into 400x300 gives sx 2
		// and sy 3. The last argument turns on filtering.
		float sx = receiverWidth / w;
		float sy = receiverHeight / h;
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		return Bitmap.createBitmap(bitmap,0,0,w,h,matrix,true);
	}
	
	public static Bitmap decodeBitmap(Context context,int resId){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId,options);
		options.inJustDecodeBounds = false; 
		
		return BitmapFactory.decodeResource(context.getResources(), resId,options);
	}
}
