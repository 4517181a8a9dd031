package com.lorvobex.migu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvobex.ui.TitleBarView;
import com.lorvobex.ui.XbLabelView;

import java.util.ArrayList;
import java.util.List;

/** Reads what a screen shows (TextViews and the app's own drawn labels) and taps at a point. */
public final class UiProbe {

	private UiProbe() {
	}

	/** The visible texts under root: TextView texts, XbLabelView text and option text, title bar titles. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	public static List<String> texts(Activity act) {
		return texts(act.getWindow().getDecorView());
	}

	/** True when some visible text of the activity contains part. */
	public static boolean shows(Activity act, String part) {
		for (String s : texts(act)) {
			if (s.contains(part)) {
				return true;
			}
		}
		return false;
	}

	/** The visible label whose text equals text, or null. */
	public static XbLabelView label(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof XbLabelView && text.equals(((XbLabelView) root).text)) {
			return (XbLabelView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				XbLabelView v = label(g.getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	public static XbLabelView label(Activity act, String text) {
		return label(act.getWindow().getDecorView(), text);
	}

	/** The first view of the class under root, or null. */
	public static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T v = find(g.getChildAt(i), cls);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** A finger down and up at (x, y) in the view's own coordinates, after a frame is drawn. */
	public static void tap(View v, float x, float y) {
		v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
				Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof XbLabelView) {
			XbLabelView l = (XbLabelView) v;
			if (l.text != null) {
				out.add(l.text);
			}
			if (l.optionText != null) {
				out.add(l.optionText);
			}
		}
		if (v instanceof TitleBarView && ((TitleBarView) v).title != null) {
			out.add(((TitleBarView) v).title);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
