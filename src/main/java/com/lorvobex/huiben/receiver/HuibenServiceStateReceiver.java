package com.lorvobex.huiben.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.lorvobex.huiben.playitem.HuibenPlayService;

/**
 * Forwards the state broadcasts of HuibenPlayService to the callback.
 */
public class HuibenServiceStateReceiver extends BroadcastReceiver {

	private CallBack callBack = null;

	public static interface CallBack {
		public void onStateChange(HuibenPlayService.State state);
	}

	public HuibenServiceStateReceiver(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (callBack == null || intent == null
				|| !HuibenPlayService.ACTION_STATE_CHANGE.equals(intent.getAction())) {
			return;
		}
		String name = intent.getStringExtra(HuibenPlayService.EXTRA_STATE);
		if (name == null) {
			return;
		}
		HuibenPlayService.State state;
		try {
			state = HuibenPlayService.State.valueOf(name);
		} catch (IllegalArgumentException e) {
			return;
		}
		callBack.onStateChange(state);
	}

	public void register(Context context) {
		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction(HuibenPlayService.ACTION_STATE_CHANGE);
		// The service sends its broadcasts to this package only, so the receiver need not be
		// exported (Android 13+ asks for the flag).
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(this, actionFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(this, actionFilter);
		}
	}

	/**
	 * Pair with exactly one register on the same context.
	 */
	public void unRegister(Context context) {
		try {
			context.unregisterReceiver(this);
		} catch (IllegalArgumentException e) {
			// never registered (the reader closed before it was set up)
		}
	}
}
