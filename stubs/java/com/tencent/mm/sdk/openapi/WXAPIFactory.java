/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the old WeChat Android SDK (package
 * com.tencent.mm.sdk, not served by any registry). The API it makes talks to no WeChat app:
 * handleIntent reads the extras that the stand-in's toBundle methods write (command type 4 becomes
 * a ShowMessageFromWX.Req).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi();
	}

	private static class StandInApi implements IWXAPI {

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent.getExtras();
			if (extras == null || extras.getInt(BaseReq.KEY_COMMAND_TYPE) != ShowMessageFromWX.COMMAND_TYPE) {
				return false;
			}
			handler.onReq(new ShowMessageFromWX.Req(extras));
			return true;
		}
	}
}
