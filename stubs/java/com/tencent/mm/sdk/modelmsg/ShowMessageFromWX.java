/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.ShowMessageFromWX of the old WeChat Android SDK (package
 * com.tencent.mm.sdk, not served by any registry): WeChat asks the app to show a message
 * (command type 4).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class ShowMessageFromWX {

	public static final int COMMAND_TYPE = 4;

	private ShowMessageFromWX() {
	}

	public static class Req extends BaseReq {

		public WXMediaMessage message;

		public Req() {
		}

		public Req(Bundle bundle) {
			message = WXMediaMessage.fromBundle(bundle);
		}

		@Override
		public int getType() {
			return COMMAND_TYPE;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			if (message != null) {
				message.toBundle(bundle);
			}
		}
	}
}
