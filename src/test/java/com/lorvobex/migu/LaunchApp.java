package com.lorvobex.migu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a user would (its launcher activity, or the activity named in the system property
 * app.activity with string extras from app.extras "k=v;k=v"), follows the activities it opens for
 * app.seconds seconds, then prints where it landed with the visible texts and writes a screenshot
 * (app.screenshot). Run through AppRunner; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void run() throws Exception {
		if (Boolean.getBoolean("app.log")) {
			ShadowLog.stream = System.out;
		}
		System.out.println("Server: " + System.getProperty("migu.server"));
		// The native graphics look up their NIO buffer classes on first use; doing that here, before
		// pool threads decode pictures, keeps two threads from doing it at once (which can abort).
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		String name = System.getProperty("app.activity", "com.lorvobex.park.activity.StartAct");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
		if (name.endsWith(".StartAct")) {
			intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		}
		for (String kv : System.getProperty("app.extras", "").split(";")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
			}
		}
		Activity current = start(intent);
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("app.seconds", 10);
		while (System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				System.out.println("-> " + next.getComponent().getClassName());
				current = start(next);
			}
		}
		System.out.println("Activity reached: " + current.getClass().getName()
				+ (current.isFinishing() ? " (finishing)" : ""));
		View root = current.getWindow().getDecorView();
		System.out.println("Visible texts: " + ScreenHelp.texts(root));
		System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String png = System.getProperty("app.screenshot", "target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png);
	}

	private static Activity start(Intent intent) throws Exception {
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().windowFocusChanged(true).get();
		return activity;
	}
}
