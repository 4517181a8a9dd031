/*
 * Stand-in for com.umeng.message.PushAgent, the Umeng push SDK (not served by any registry; the
 * served com.umeng.analytics:analytics jar has no push). It reaches no push server and delivers
 * no pushes, so the settings the app gives it (enabled, channel, aliases) go nowhere.
 */
package com.umeng.message;

import android.content.Context;

import org.json.JSONException;

public class PushAgent {

	private static PushAgent instance;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	/** Called from each activity's onCreate for the SDK's start statistics. */
	public void onAppStart() {
	}

	public void setMessageChannel(String channel) {
	}

	public void enable() {
	}

	/** No push server is reached, so the alias is not bound. */
	public boolean addAlias(String alias, String type) throws JSONException {
		return false;
	}
}
