/*
 * Stand-in for com.cmcc.util.HttpUtil of the Migu pay SDK (not served by any registry).
 * Billing: no Migu server is ever contacted. Every request answers as an unreachable network:
 * the handler gets message what = 9999 (NETWORK_ERROR), arg1 = the request type, arg2 = the tag,
 * obj = null, posted after the call returns.
 */
package com.cmcc.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class HttpUtil {

	/** what of a reply message: 1 carries the reply text, 9999 a network error, 9998 a system error. */
	public static final int RESULT_OK = 1;
	public static final int NETWORK_ERROR = 9999;
	public static final int SYSTEM_ERROR = 9998;

	private HttpUtil() {
	}

	public static void request(Context context, int requestType, String data, String url, int tag,
			Handler handler) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(NETWORK_ERROR, requestType, tag);
		handler.sendMessage(msg);
	}
}
