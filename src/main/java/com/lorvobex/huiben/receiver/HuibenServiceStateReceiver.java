package com.lorvobex.huiben.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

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
		callBack.onStateChange(HuibenPlayService.State.valueOf(intent.getStringExtra(HuibenPlayService.EXTRA_STATE)));
	}

	public void register(Context context) {
		context.registerReceiver(this, new IntentFilter(HuibenPlayService.ACTION_STATE_CHANGE));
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
