/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the old WeChat Android SDK (package
 * com.tencent.mm.sdk, not served by any registry). Made by WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	/** Reads a request WeChat put into the intent and hands it to the handler; false when it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
