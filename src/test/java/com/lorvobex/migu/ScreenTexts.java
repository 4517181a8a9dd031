package com.lorvobex.migu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a user sees on a screen: the texts of its shown views, and the view showing a text. */
public class ScreenTexts {

	/** The texts of all shown text views of the activity's window, in view order. */
	public static List<String> of(Activity act) {
		List<String> texts = new ArrayList<String>();
		collect(act.getWindow().getDecorView(), texts);
		return texts;
	}

	/** The joined texts of the activity's window (to look for a part of a text). */
	public static String joined(Activity act) {
		return String.join("|", of(act));
	}

	/** The shown text view whose text equals text, or null. */
	public static TextView find(Activity act, String text) {
		return find(act.getWindow().getDecorView(), text);
	}

	public static TextView find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = find(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Taps the shown text as a user would: the nearest view from it upwards that takes clicks. */
	public static boolean tap(Activity act, String text) {
		return tap(act.getWindow().getDecorView(), text);
	}

	public static boolean tap(View root, String text) {
		View v = find(root, text);
		while (v != null && !v.hasOnClickListeners()) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		return v != null && v.performClick();
	}

	/** The first view of the class in the activity's window, shown or not, or null. */
	public static <T extends View> T first(Activity act, Class<T> cls) {
		return first(act.getWindow().getDecorView(), cls);
	}

	public static <T extends View> T first(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = first(g.getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), texts);
			}
		}
	}
}
