package com.lorvobex.park.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Drawables the park's block and list items build in code instead of from resources.
 */
public class ParkUIUtils {

	/** Corner radius of a book icon, in base pixels before scaling. */
	private static final int BASE_ICON_RADIUS = 10;
	/** Corner radius of the download state label on a book icon. */
	private static final int BASE_STATE_RADIUS = 8;

	private static final int COLOR_ICON_BG = 0xffcccccc;
	private static final int COLOR_PROGRESS_BG = 0x99000000;
	private static final int COLOR_STATE_BG = 0x99000000;

	/**
	 * A rectangle with rounded corners.
	 *
	 * @param strokeWidth border width in pixels; 0 draws no border
	 * @param strokeColor border colour
	 * @param radius      corner radius in pixels
	 * @param fillColor   fill colour
	 */
	public static GradientDrawable getGradientDrawable(int strokeWidth, int strokeColor, int radius, int fillColor) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.RECTANGLE);
		d.setColor(fillColor);
		d.setCornerRadius(radius);
		if (strokeWidth > 0) {
			d.setStroke(strokeWidth, strokeColor);
		}
		return d;
	}

	/**
	 * A rectangle with its own radius for each corner.
	 *
	 * @param radii eight values, an x and a y radius for each corner from top-left clockwise
	 *              (top-left, top-right, bottom-right, bottom-left), as
	 *              GradientDrawable.setCornerRadii takes them
	 */
	public static GradientDrawable getGradientDrawable(int strokeWidth, int strokeColor, float[] radii, int fillColor) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.RECTANGLE);
		d.setColor(fillColor);
		if (radii != null && radii.length >= 8) {
			d.setCornerRadii(radii);
		}
		if (strokeWidth > 0) {
			d.setStroke(strokeWidth, strokeColor);
		}
		return d;
	}

	/** Grey rounded background behind a book's cover while it loads. */
	public static Drawable getXingbookIconBg(float uiScale) {
		return getGradientDrawable(0, 0, Math.round(BASE_ICON_RADIUS * uiScale), COLOR_ICON_BG);
	}

	/** Dark veil over the part of a book's cover not yet downloaded. */
	public static Drawable getXingbookIconProgressBg(float uiScale) {
		return getGradientDrawable(0, 0, Math.round(BASE_ICON_RADIUS * uiScale), COLOR_PROGRESS_BG);
	}

	/** Dark rounded label behind the download state text on a book's cover. */
	public static Drawable getXingbookIconStateBg(float uiScale) {
		return getGradientDrawable(0, 0, Math.round(BASE_STATE_RADIUS * uiScale), COLOR_STATE_BG);
	}
}
