/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.WXMediaMessage of the old WeChat Android SDK (package
 * com.tencent.mm.sdk, not served by any registry): a message with title, description, thumbnail
 * and one media object.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {

	public interface IMediaObject {
		int TYPE_UNKNOWN = 0;
		int TYPE_APPDATA = 7;

		int type();

		void serialize(Bundle bundle);

		void unserialize(Bundle bundle);
	}

	static final String KEY_TITLE = "_wxobject_title";
	static final String KEY_DESCRIPTION = "_wxobject_description";
	static final String KEY_THUMBDATA = "_wxobject_thumbdata";
	static final String KEY_OBJECT_TYPE = "_wxobject_type";

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void toBundle(Bundle bundle) {
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_DESCRIPTION, description);
		bundle.putByteArray(KEY_THUMBDATA, thumbData);
		if (mediaObject != null) {
			bundle.putInt(KEY_OBJECT_TYPE, mediaObject.type());
			mediaObject.serialize(bundle);
		}
	}

	/** Reads a message written by toBundle; only app-data objects (type 7) are known here. */
	public static WXMediaMessage fromBundle(Bundle bundle) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = bundle.getString(KEY_TITLE);
		msg.description = bundle.getString(KEY_DESCRIPTION);
		msg.thumbData = bundle.getByteArray(KEY_THUMBDATA);
		if (bundle.getInt(KEY_OBJECT_TYPE, IMediaObject.TYPE_UNKNOWN) == IMediaObject.TYPE_APPDATA) {
			WXAppExtendObject obj = new WXAppExtendObject();
			obj.unserialize(bundle);
			msg.mediaObject = obj;
		}
		return msg;
	}
}
