/*
 * Stand-in for com.migu.sdk.api.MiguSdk, the Migu billing SDK (not served by any registry).
 * Only its start and stop calls are used; it reaches no server, so they do nothing.
 */
package com.migu.sdk.api;

import android.app.Activity;

public class MiguSdk {

	private MiguSdk() {
	}

	public static void initializeApp(Activity activity) {
	}

	public static void exitApp() {
	}
}
