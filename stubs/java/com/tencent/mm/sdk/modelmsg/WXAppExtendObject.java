/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.WXAppExtendObject of the old WeChat Android SDK (package
 * com.tencent.mm.sdk, not served by any registry): app data (type 7) with the extInfo string the app
 * reads.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	static final String KEY_EXTINFO = "_wxappextendobject_extInfo";

	public String extInfo;

	public WXAppExtendObject() {
	}

	public WXAppExtendObject(String extInfo) {
		this.extInfo = extInfo;
	}

	@Override
	public int type() {
		return TYPE_APPDATA;
	}

	@Override
	public void serialize(Bundle bundle) {
		bundle.putString(KEY_EXTINFO, extInfo);
	}

	@Override
	public void unserialize(Bundle bundle) {
		extInfo = bundle.getString(KEY_EXTINFO);
	}
}
