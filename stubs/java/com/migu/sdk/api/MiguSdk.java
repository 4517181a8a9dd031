/*
 * Stand-in for com.migu.sdk.api.MiguSdk, the Migu billing SDK (not served by any registry).
 * Only its start and stop calls are used; it keeps whether it is started and reaches no server.
 */
package com.migu.sdk.api;

import android.app.Activity;

public class MiguSdk {

	private static boolean initialized = false;

	private MiguSdk() {
	}

	public static void initializeApp(Activity activity) {
		initialized = activity != null;
	}

	public static void exitApp() {
		initialized = false;
	}
}
