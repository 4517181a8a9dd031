package com.lorvobex.migu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvobex.common.Manager;
import com.lorvobex.huiben.playitem.HuibenPlayService;
import com.lorvobex.park.helper.CollectedRes;
import com.lorvobex.service.download.DownloadClient;
import com.lorvobex.ting.play.MusicService;
import com.lorvobex.ting.play.TingRetriever;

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

import stubserver.State;

/**
 * Test-side host helpers: looking at what a screen shows, and playing the part of the system for
 * started services (intents resolved through the manifest, delivered to one live instance per
 * service class, destroyed after stopSelf) and for media (a source plays when the stand-in serves
 * audio for it or the file exists).
 */
public final class ScreenHelp {

	private static final Map<Class<?>, ServiceController<? extends Service>> running = new LinkedHashMap<Class<?>, ServiceController<? extends Service>>();
	private static int startId;

	private ScreenHelp() {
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
					return playable((String) ScreenHelp.get(ds, "dataSource")) ? new ShadowMediaPlayer.MediaInfo(60000, 0) : null;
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

	/** The server's account of this device's session (the account signed in, else the anonymous one). */
	public static State.User serverUser() {
		State s = AppHost.server.state();
		synchronized (s) {
			State.Session session = s.sessions.get(Manager.getIdentify().getSid());
			return s.user(session != null ? session.uid : s.devices.get(Manager.getIdentify().getDid()).uid);
		}
	}

	/** Visible texts under root, in tree order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				collect(((ViewGroup) v).getChildAt(k), out);
			}
		}
	}

	/** The first visible TextView showing exactly text, or null. */
	public static TextView text(View root, String text) {
		for (TextView t : views(root, TextView.class)) {
			if (t.isShown() && text.equals(t.getText().toString())) {
				return t;
			}
		}
		return null;
	}

	/** Taps the text as a user would: the nearest clickable view holding it. */
	public static void tap(View root, String text) {
		View v = text(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in " + texts(root));
		}
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** All views of a class under root. */
	public static <T> List<T> views(View root, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		find(root, cls, out);
		return out;
	}

	private static <T> void find(View v, Class<T> cls, List<T> out) {
		if (cls.isInstance(v)) {
			out.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				find(((ViewGroup) v).getChildAt(k), cls, out);
			}
		}
	}

	/** A field of o (private ones too), looked up through its superclasses. */
	public static Object get(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		throw new NoSuchFieldException(name);
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
