package com.lorvobex.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import cn.tallenix.xbook.util.Bound;

/**
 * Screen metrics for the book reader: the display size, the "scr" text sent at check-in, touch
 * distances, the hide levels of book items, and the mapping of a book's own coordinates onto the
 * screen (books are laid out for a fixed size and are scaled to fit, centred).
 */
public class DisplayHelper {

	/**
	 * Orientation values of a book (Setup.getScreenOrient) and of a page
	 * (getScrDirection). A page with ORIENT_DEFAULT follows its book; a book with ORIENT_DEFAULT
	 * reads in landscape.
	 */
	public static final int ORIENT_DEFAULT = 0;
	public static final int ORIENT_PORTRAIT = 2;

	/** Hide-level bit of the items meant only for the teacher's view of a course book. */
	public static final int FORCE_HIDELEVEL_TEACHERGUI = 0x01;

	/** Size in pixels of the screen as the reader uses it (after setBookInfo: in the book's orientation). */
	public static int displayWidth;
	public static int displayHeight;

	/** The screen as "widthxheight" in portrait, e.g. "720x1280"; sent at check-in. */
	public static String scr;

	/** Touch distances in pixels for a landscape screen; only [6] is used: the span of a page-turn swipe. */
	public static int[] TOUCH_RULE_LANDSCAPE = new int[7];

	static {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		setDisplay(dm.widthPixels, dm.heightPixels);
	}

	private float scale = 1f;
	private int offsetX;
	private int offsetY;
	private boolean needScale = false;

	/**
	 * Measures the activity's screen.
	 */
	public DisplayHelper(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		if (act != null && act.getWindowManager() != null) {
			act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		} else {
			dm = Resources.getSystem().getDisplayMetrics();
		}
		setDisplay(dm.widthPixels, dm.heightPixels);
	}

	private static synchronized void setDisplay(int w, int h) {
		if (w <= 0 || h <= 0) {
			w = 720;
			h = 1280;
		}
		int shortSide = Math.min(w, h);
		int longSide = Math.max(w, h);
		displayWidth = w;
		displayHeight = h;
		scr = shortSide + "x" + longSide;
		TOUCH_RULE_LANDSCAPE[6] = longSide / 4;
	}

	/**
	 * Takes the size a book is laid out for and its orientation, and works out the scale and
	 * offset that fit it, centred, on the screen turned to that orientation.
	 */
	public synchronized void setBookInfo(int bookWidth, int bookHeight, int screenOrient) {
		int shortSide = Math.min(displayWidth, displayHeight);
		int longSide = Math.max(displayWidth, displayHeight);
		if (screenOrient == ORIENT_PORTRAIT) {
			displayWidth = shortSide;
			displayHeight = longSide;
		} else {
			displayWidth = longSide;
			displayHeight = shortSide;
		}
		if (bookWidth <= 0 || bookHeight <= 0) {
			scale = 1f;
			offsetX = 0;
			offsetY = 0;
			needScale = false;
			return;
		}
		scale = Math.min((float) displayWidth / bookWidth, (float) displayHeight / bookHeight);
		offsetX = Math.round((displayWidth - bookWidth * scale) / 2f);
		offsetY = Math.round((displayHeight - bookHeight * scale) / 2f);
		needScale = scale != 1f || offsetX != 0 || offsetY != 0;
	}

	/** True when book coordinates must go through getBound to land on the screen. */
	public boolean isNeedScale() {
		return needScale;
	}

	/**
	 * The screen rectangle of a rectangle in book coordinates: scaled by the fitting scale and
	 * moved by the centring offset. A book of 1024x768 on a 1280x720 screen has scale 0.9375 and
	 * x offset 160, so (0,0,1024,768) becomes (160,0,960,720).
	 */
	public Bound getBound(Bound b) {
		if (b == null) {
			return null;
		}
		return new Bound(Math.round(b.x * scale) + offsetX, Math.round(b.y * scale) + offsetY,
				Math.round(b.w * scale), Math.round(b.h * scale));
	}

	/** Hide levels of the open book; nothing reads them. */
	public static void setHideLevels(int levels) {
	}

	public static void setForceHideLevels(int levels) {
	}

	/** Sets an image view's picture alpha, 0 (clear) to 255 (opaque); used for pressed buttons. */
	public static void setImageAlpha(ImageView view, int alpha) {
		if (view != null) {
			view.setImageAlpha(Math.max(0, Math.min(255, alpha)));
		}
	}

	/**
	 * Turns the activity to the page's orientation, or the book's when the page says
	 * ORIENT_DEFAULT: portrait for ORIENT_PORTRAIT, otherwise landscape.
	 */
	public static void changeScreenOrientation(Activity act, int pageDirection, int bookOrient) {
		if (act == null) {
			return;
		}
		int orient = pageDirection != ORIENT_DEFAULT ? pageDirection : bookOrient;
		act.setRequestedOrientation(orient == ORIENT_PORTRAIT
				? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
}
