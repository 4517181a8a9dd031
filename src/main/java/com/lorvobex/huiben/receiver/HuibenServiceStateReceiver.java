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
		callBack.onStateChange(HuibenPlayService.State.valueOf(intent.getStringExtra(HuibenPlayService.EXTRA_STATE)));
	}

	public void register(Context context) {
		IntentFilter filter = new IntentFilter(HuibenPlayService.ACTION_STATE_CHANGE);
		// The service broadcasts to this package only; Android 13+ asks for the flag.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(this, filter);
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
