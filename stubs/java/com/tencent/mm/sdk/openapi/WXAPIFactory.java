/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the old WeChat Android SDK (package
 * com.tencent.mm.sdk, not served by any registry). The API it makes talks to no WeChat app:
 * it does not reach WeChat; handleIntent reads the extras that the stand-in's
 * toBundle methods write (command type 4 becomes a ShowMessageFromWX.Req, an intent with an
 * error code becomes a response).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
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
			if (intent == null || handler == null) {
				return false;
			}
			Bundle extras = intent.getExtras();
			if (extras == null || !extras.containsKey(BaseReq.KEY_COMMAND_TYPE)) {
				return false;
			}
			int type = extras.getInt(BaseReq.KEY_COMMAND_TYPE);
			if (extras.containsKey(BaseResp.KEY_ERRCODE)) {
				final int commandType = type;
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return commandType;
					}
				};
				resp.fromBundle(extras);
				handler.onResp(resp);
				return true;
			}
			if (type == ShowMessageFromWX.COMMAND_TYPE) {
				handler.onReq(new ShowMessageFromWX.Req(extras));
				return true;
			}
			return false;
		}
	}
}
