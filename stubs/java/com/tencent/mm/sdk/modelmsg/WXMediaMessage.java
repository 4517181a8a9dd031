/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.WXMediaMessage of the old WeChat Android SDK (package
 * com.tencent.mm.sdk, not served by any registry): a message with one media object.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {

	public interface IMediaObject {
		int TYPE_APPDATA = 7;

		int type();

		void serialize(Bundle bundle);

		void unserialize(Bundle bundle);
	}

	static final String KEY_OBJECT_TYPE = "_wxobject_type";

	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void toBundle(Bundle bundle) {
		if (mediaObject != null) {
			bundle.putInt(KEY_OBJECT_TYPE, mediaObject.type());
			mediaObject.serialize(bundle);
		}
	}

	/** Reads a message written by toBundle; only app-data objects (type 7) are known here. */
	public static WXMediaMessage fromBundle(Bundle bundle) {
		WXMediaMessage msg = new WXMediaMessage();
		if (bundle.getInt(KEY_OBJECT_TYPE) == IMediaObject.TYPE_APPDATA) {
			WXAppExtendObject obj = new WXAppExtendObject();
			obj.unserialize(bundle);
			msg.mediaObject = obj;
		}
		return msg;
	}
}
