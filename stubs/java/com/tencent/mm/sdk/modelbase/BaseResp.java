/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseResp of the old WeChat Android SDK (package
 * com.tencent.mm.sdk, not served by any registry): WeChat's answer to a request of the app,
 * read from an Intent's extras (fromBundle).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";
	public static final String KEY_ERRSTR = "_wxapi_baseresp_errstr";
	public static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";
	public static final String KEY_OPENID = "_wxapi_baseresp_openId";

	public int errCode;
	public String errStr;
	public String transaction;
	public String openId;

	/** The command type of the request this answers. */
	public abstract int getType();

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERRCODE);
		errStr = bundle.getString(KEY_ERRSTR);
		transaction = bundle.getString(KEY_TRANSACTION);
		openId = bundle.getString(KEY_OPENID);
	}
}
