package com.lorvobex.special.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Blurring: box-blurs a picture horizontally and vertically several times (close to a Gaussian
 * blur), used as the header background of detail pages.
 */
public class GaussUtils {

	/** Horizontal blur radius */
	private static final int H_RADIUS = 6;
	/** Vertical blur radius */
	private static final int V_RADIUS = 6;
	/** Number of blur passes */
	private static final int ITERATIONS = 3;
	/** Scaled down to this width before blurring: faster and softer */
	private static final int WORK_WIDTH = 240;

	/**
	 * Returns the blurred picture; null when bmp is null. The original is not changed.
	 */
	public static Drawable BoxBlurFilter(Bitmap bmp) {
		Bitmap blurred = blur(bmp);
		if (blurred == null) {
			return null;
		}
		return new BitmapDrawable(blurred);
	}

	/**
	 * Returns a new, blurred bitmap.
	 */
	public static Bitmap blur(Bitmap bmp) {
		if (bmp == null || bmp.getWidth() <= 0 || bmp.getHeight() <= 0) {
			return null;
		}
		Bitmap src = bmp;
		if (bmp.getWidth() > WORK_WIDTH) {
			int h = Math.max(1, bmp.getHeight() * WORK_WIDTH / bmp.getWidth());
			src = Bitmap.createScaledBitmap(bmp, WORK_WIDTH, h, true);
		}
		int width = src.getWidth();
		int height = src.getHeight();
		int[] inPixels = new int[width * height];
		int[] outPixels = new int[width * height];
		src.getPixels(inPixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < ITERATIONS; i++) {
			// Each pass blurs horizontally and transposes, then blurs the transposed result
			// horizontally and transposes it back, which is the vertical blur
			blur(inPixels, outPixels, width, height, H_RADIUS);
			blur(outPixels, inPixels, height, width, V_RADIUS);
		}
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		out.setPixels(inPixels, 0, width, 0, 0, width, height);
		if (src != bmp) {
			src.recycle();
		}
		return out;
	}

	/**
	 * Box-blurs in (width x height) row by row with the given radius and writes the result
	 * transposed to out (height x width).
	 */
	public static void blur(int[] in, int[] out, int width, int height, int radius) {
		int widthMinus1 = width - 1;
		int tableSize = 2 * radius + 1;
		int inIndex = 0;
		for (int y = 0; y < height; y++) {
			int outIndex = y;
			int ta = 0, tr = 0, tg = 0, tb = 0;
			for (int i = -radius; i <= radius; i++) {
				int rgb = in[inIndex + clamp(i, 0, widthMinus1)];
				ta += (rgb >>> 24) & 0xff;
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}
			for (int x = 0; x < width; x++) {
				out[outIndex] = ((ta / tableSize) << 24) | ((tr / tableSize) << 16)
						| ((tg / tableSize) << 8) | (tb / tableSize);
				int i1 = x + radius + 1;
				if (i1 > widthMinus1)
					i1 = widthMinus1;
				int i2 = x - radius;
				if (i2 < 0)
					i2 = 0;
				int rgb1 = in[inIndex + i1];
				int rgb2 = in[inIndex + i2];
				ta += ((rgb1 >>> 24) & 0xff) - ((rgb2 >>> 24) & 0xff);
				tr += ((rgb1 >> 16) & 0xff) - ((rgb2 >> 16) & 0xff);
				tg += ((rgb1 >> 8) & 0xff) - ((rgb2 >> 8) & 0xff);
				tb += (rgb1 & 0xff) - (rgb2 & 0xff);
				outIndex += height;
			}
			inIndex += width;
		}
	}

	private static int clamp(int x, int a, int b) {
		return (x < a) ? a : (x > b) ? b : x;
	}
}
