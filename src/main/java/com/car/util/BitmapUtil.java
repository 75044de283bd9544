/*
 * Rounds a bitmap's corners by drawing a rounded mask first and then drawing the bitmap through
 * it.
 */
package com.car.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {

	/**
	 * Returns a copy of bitmap with corners rounded by radius pixels.
	 */
	public static Bitmap fillet(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// ARGB_8888 keeps an alpha channel, so the cut corners stay transparent.
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, w, h);
		// An opaque rounded rectangle that acts as the mask; radius is used for both x and y.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps source pixels only where the mask was drawn, taking the mask's alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}
}
