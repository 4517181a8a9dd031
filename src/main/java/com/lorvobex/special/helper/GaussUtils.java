package com.lorvobex.special.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Blurring for the header background of detail pages: the picture is halved with filtering (each
 * step averages 2 x 2 pixels) until it is at most SMALL_WIDTH pixels across, then scaled back up
 * with filtering, which spreads each pixel over its neighbours like a blur.
 */
public class GaussUtils {

	/** Halving stops at this width or less; the smaller, the stronger the blur */
	private static final int SMALL_WIDTH = 16;
	/** Width of the result */
	private static final int OUT_WIDTH = 240;

	/**
	 * Returns the blurred picture; null when bmp is null. The original is not changed.
	 */
	public static Drawable BoxBlurFilter(Bitmap bmp) {
		if (bmp == null || bmp.getWidth() <= 0 || bmp.getHeight() <= 0) {
			return null;
		}
		Bitmap small = bmp;
		while (small.getWidth() > SMALL_WIDTH) {
			Bitmap half = Bitmap.createScaledBitmap(small, small.getWidth() / 2, Math.max(1, small.getHeight() / 2), true);
			if (small != bmp) {
				small.recycle();
			}
			small = half;
		}
		Bitmap out = Bitmap.createScaledBitmap(small, OUT_WIDTH,
				Math.max(1, bmp.getHeight() * OUT_WIDTH / bmp.getWidth()), true);
		if (small != bmp && small != out) {
			small.recycle();
		}
		return new BitmapDrawable(out);
	}
}
