package com.lorvobex.migu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.huiben.playitem.HuibenPlayService;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.helper.CollectedRes;
import com.lorvobex.service.download.DownloadClient;
import com.lorvobex.ting.play.MusicService;
import com.lorvobex.ting.play.TingRetriever;
import com.lorvobex.ui.TitleBarView;
import com.lorvobex.ui.XbLabelView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Test-side helpers: what a screen shows (the texts of its shown views, the app's own drawn labels
 * included), finding and tapping what it shows, list data and private fields; and playing the part of
 * the system for started services (intents resolved through the manifest, delivered to one live
 * instance per service class, destroyed after stopSelf) and for media (a source plays when the
 * stand-in serves audio for it or the file exists).
 */
public final class ScreenHelp {

	private static final Map<Class<?>, ServiceController<? extends Service>> running = new LinkedHashMap<Class<?>, ServiceController<? extends Service>>();
	private static int startId;

	private ScreenHelp() {
	}

	/**
	 * The visible texts under root, in tree order: TextView texts, XbLabelView text and option text,
	 * title bar titles. A view counts when it and its parents up to root are VISIBLE.
	 */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	public static List<String> texts(Activity act) {
		return texts(act.getWindow().getDecorView());
	}

	/** The visible texts of the activity joined by "|" (to look for a part of a text). */
	public static String joined(Activity act) {
		return String.join("|", texts(act));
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

	private static void collect(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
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

	/** The first visible TextView under root showing exactly text, or null. */
	public static TextView text(View root, String text) {
		return shown(root, TextView.class, text);
	}

	public static TextView text(Activity act, String text) {
		return text(act.getWindow().getDecorView(), text);
	}

	/** The first visible XbLabelView under root whose text equals text, or null. */
	public static XbLabelView label(View root, String text) {
		return shown(root, XbLabelView.class, text);
	}

	public static XbLabelView label(Activity act, String text) {
		return label(act.getWindow().getDecorView(), text);
	}

	/** The first visible view of the class under v showing exactly text (a TextView's text or a label's; View: either). */
	private static <T extends View> T shown(View v, Class<T> cls, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (cls.isInstance(v) && (v instanceof TextView && text.equals(((TextView) v).getText().toString())
				|| v instanceof XbLabelView && text.equals(((XbLabelView) v).text))) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = shown(g.getChildAt(i), cls, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Taps the shown text (a TextView's or a label's) as a user would: clicks the nearest view from it
	 * upwards that takes clicks. Fails when the screen does not show the text; true when a click
	 * listener ran.
	 */
	public static boolean tap(View root, String text) {
		View v = shown(root, View.class, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in " + texts(root));
		}
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		return v.performClick();
	}

	public static boolean tap(Activity act, String text) {
		return tap(act.getWindow().getDecorView(), text);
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

	/** The first view of the class under root (root included), shown or not, or null. */
	public static <T> T view(View root, Class<T> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = view(g.getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	public static <T> T view(Activity act, Class<T> cls) {
		return view(act.getWindow().getDecorView(), cls);
	}

	/** All views of the class under root (root included), shown or not, in tree order. */
	public static <T> List<T> views(View root, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		views(root, cls, out);
		return out;
	}

	private static <T> void views(View v, Class<T> cls, List<T> out) {
		if (cls.isInstance(v)) {
			out.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				views(g.getChildAt(i), cls, out);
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

	/** The names of the resources in list data. */
	public static List<String> names(List<?> data) {
		List<String> out = new ArrayList<String>();
		for (XbResource r : resources(data)) {
			out.add(r.getName());
		}
		return out;
	}

	/** A field of obj (private ones too), looked up through its superclasses. */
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

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Clears what a fresh process would not hold (the sandbox keeps statics between tests). */
	public static void freshProcess() throws Exception {
		running.clear();
		setStatic(TingRetriever.class, "instance", null);
		setStatic(DownloadClient.class, "instance", null);
		MusicService.instance = null;
		HuibenPlayService.instance = null;
		CollectedRes.clear();
		com.lorvobex.park.helper.RecommendedRes.clear();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource ds) {
				try {
					return playable(ScreenHelp.<String>field(ds, "dataSource")) ? new ShadowMediaPlayer.MediaInfo(60000, 0) : null;
				} catch (Exception e) {
					return null;
				}
			}
		});
	}

	/** Destroys the services still running (as the system does when the process ends). */
	public static void endServices() {
		for (ServiceController<? extends Service> c : new ArrayList<ServiceController<? extends Service>>(running.values())) {
			c.destroy();
		}
		running.clear();
	}

	static boolean playable(String src) throws Exception {
		if (src.startsWith("http")) {
			HttpURLConnection c = (HttpURLConnection) new URL(src).openConnection();
			try {
				return c.getResponseCode() == 200 && String.valueOf(c.getContentType()).startsWith("audio/");
			} finally {
				c.disconnect();
			}
		}
		return new File(src).isFile();
	}

	/** Delivers the services started so far; returns the last intent delivered (null: none). */
	public static Intent runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent last = null;
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			ResolveInfo ri = app.getPackageManager().resolveService(i, 0);
			if (ri == null) {
				throw new AssertionError("no service takes " + i);
			}
			Class<? extends Service> cls = Class.forName(ri.serviceInfo.name).asSubclass(Service.class);
			ServiceController<? extends Service> c = running.get(cls);
			if (c == null) {
				c = Robolectric.buildService(cls, i).create();
				running.put(cls, c);
			}
			c.get().onStartCommand(i, 0, ++startId);
			if (shadowOf(c.get()).isStoppedBySelf()) {
				c.destroy();
				running.remove(cls);
			}
			last = i;
		}
		return last;
	}
}
