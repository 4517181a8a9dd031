/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseReq of the old WeChat Android SDK (package
 * com.tencent.mm.sdk, not served by any registry): a request WeChat sends to the app, carried in an
 * Intent's extras (see toBundle / fromBundle).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

	public static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
	public static final String KEY_TRANSACTION = "_wxapi_basereq_transaction";
	public static final String KEY_OPENID = "_wxapi_basereq_openid";

	public String transaction;
	public String openId;

	/** The command type, e.g. 4 for ShowMessageFromWX. */
	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_COMMAND_TYPE, getType());
		bundle.putString(KEY_TRANSACTION, transaction);
		bundle.putString(KEY_OPENID, openId);
	}

	public void fromBundle(Bundle bundle) {
		transaction = bundle.getString(KEY_TRANSACTION);
		openId = bundle.getString(KEY_OPENID);
	}
}
