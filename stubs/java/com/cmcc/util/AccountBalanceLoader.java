/*
 * Stand-in for com.cmcc.util.AccountBalanceLoader of the Migu pay SDK (not served by any
 * registry). Billing: the Migu coin balance lives on Migu's server, which is never contacted, so
 * every load ends in Callback.onFailure(), posted to the main thread.
 */
package com.cmcc.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AccountBalanceLoader {

	public interface Callback {
		/** Total, charged, gifted and the fourth ("25") balance, in Migu coins. */
		void onSuccess(Long balance, Long chargeBalance, Long sendBalance, Long _25Balance);

		void onFailure();
	}

	public AccountBalanceLoader(Context context, String passId) {
	}

	public void load(final Callback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure();
			}
		});
	}
}
