/*
 * Stand-in for com.umeng.message.PushAgent, the Umeng push SDK (not served by any registry; the
 * served com.umeng.analytics:analytics jar has no push). It reaches no push server and delivers
 * no pushes; it only keeps the settings the app gives it (enabled, channel, aliases by type).
 */
package com.umeng.message;

import android.content.Context;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {

	private static PushAgent instance;

	private boolean enabled = false;
	private boolean appStarted = false;
	private String messageChannel;
	private final Map<String, String> aliases = new HashMap<String, String>();

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	/** Called from each activity's onCreate for the SDK's start statistics. */
	public synchronized void onAppStart() {
		appStarted = true;
	}

	public synchronized void setMessageChannel(String channel) {
		this.messageChannel = channel;
	}

	public synchronized void enable() {
		enabled = true;
	}

	/** Binds the alias of the given type (one alias per type); false for an empty alias or type. */
	public synchronized boolean addAlias(String alias, String type) throws JSONException {
		if (alias == null || alias.length() == 0 || type == null || type.length() == 0) {
			return false;
		}
		aliases.put(type, alias);
		return true;
	}
}
