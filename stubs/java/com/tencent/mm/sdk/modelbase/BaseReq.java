/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseReq of the old WeChat Android SDK (package
 * com.tencent.mm.sdk, not served by any registry): a request WeChat sends to the app, carried in an
 * Intent's extras (see toBundle).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

	public static final String KEY_COMMAND_TYPE = "_wxapi_command_type";

	/** The command type, e.g. 4 for ShowMessageFromWX. */
	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_COMMAND_TYPE, getType());
	}
}
