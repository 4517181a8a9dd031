package com.lorvobex.migu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.ui.XbLabelView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Reads what a screen shows (texts of shown views, list rows) for the tests. */
public final class ScreenProbe {

	private ScreenProbe() {
	}

	/** Texts of the shown TextViews and XbLabelViews under root, in tree order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	public static List<String> texts(Activity act) {
		return texts(act.getWindow().getDecorView());
	}

	/** Whether a shown text of the screen contains part. */
	public static boolean shows(Activity act, String part) {
		for (String t : texts(act)) {
			if (t.contains(part)) {
				return true;
			}
		}
		return false;
	}

	private static void collect(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof XbLabelView && ((XbLabelView) v).text != null) {
			out.add(((XbLabelView) v).text);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** All views of a class under root, in tree order. */
	public static <T> List<T> findAll(View root, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		findAll(root, cls, out);
		return out;
	}

	public static <T> T find(View root, Class<T> cls) {
		List<T> all = findAll(root, cls);
		return all.isEmpty() ? null : all.get(0);
	}

	private static <T> void findAll(View v, Class<T> cls, List<T> out) {
		if (cls.isInstance(v)) {
			out.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				findAll(g.getChildAt(i), cls, out);
			}
		}
	}

	/** The resources in list data (single resources and the items of row blocks). */
	public static List<XbResource> resources(List<?> data) {
		List<XbResource> out = new ArrayList<XbResource>();
		if (data != null) {
			for (Object o : data) {
				if (o instanceof XbResource) {
					out.add((XbResource) o);
				} else if (o instanceof XbResourceBlock) {
					out.addAll(((XbResourceBlock) o).getContents());
				}
			}
		}
		return out;
	}

	public static List<String> names(List<?> data) {
		List<String> out = new ArrayList<String>();
		for (XbResource r : resources(data)) {
			out.add(r.getName());
		}
		return out;
	}

	/** A private field of obj (or of its superclasses). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object obj, String name) {
		try {
			for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return (T) f.get(obj);
				} catch (NoSuchFieldException e) {
					// look in the superclass
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no field " + name);
	}
}
