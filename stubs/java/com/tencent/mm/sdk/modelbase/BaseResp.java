/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseResp of the old WeChat Android SDK (package
 * com.tencent.mm.sdk, not served by any registry): WeChat's answer to a request of the app. The app
 * sends WeChat no request, so the stand-in makes none.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
