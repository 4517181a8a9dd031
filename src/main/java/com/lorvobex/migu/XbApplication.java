package com.lorvobex.migu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbUtils;

/**
 * The application: keeps the application context for code without one of its own, remembers
 * the main (home) activity while it lives, and sets up Manager on the main thread.
 */
public class XbApplication extends Application {

	private static Context mainContext;
	private static Activity mainActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		mainContext = getApplicationContext();
		// The channel must be known before Identify is made, because its version takes the PID.
		Constant.PID = XbUtils.getChannel(mainContext);
		Constant.makeDirs();
		Manager.init(mainContext);
	}

	/** The application context; null only before the application is created. */
	public static Context getMainContext() {
		return mainContext;
	}

	/** The home activity while it exists, else null. */
	public static Activity getMainActivity() {
		return mainActivity;
	}

	public static void setMainActivity(Activity activity) {
		mainActivity = activity;
	}
}
