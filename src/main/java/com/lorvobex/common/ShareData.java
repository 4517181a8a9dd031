/*
 * Holds the fields of one shareable resource and builds the two addresses used to share it.
 * getWebpageUrl returns the stored shareUrl only for web and external-link types. Otherwise it
 * composes a page address from a server base, the resource type, the id and optional extra query
 * text taken from the current Identify. getExtInfo composes a custom-scheme address that carries
 * the type, resource type, id and identity values.
 */
package com.lorvobex.common;

import android.graphics.Bitmap;

import com.lorvobex.park.common.NewConstant;

import java.util.ArrayList;

public class ShareData {

	private int resType;
	private String id;
	private String title;
	private String description;
	private String thumbImgUrl; // 朋友圈分享缩略图路径
	private ArrayList<String> imgUrlList; // 图片集合
	private String shareUrl;

	/**
	 * This constructor leaves shareUrl null, so getWebpageUrl always builds the address for
	 * objects made with it.
	 */
	public ShareData(int type, String id, String title, String description,
			String thumbImgUrl) {
		this.resType = type;
		this.id = id;
		this.title = title;
		// A null description becomes an empty string, so getDescription never returns null.
		this.description = description == null ? "" : description;
		this.thumbImgUrl = thumbImgUrl;
		imgUrlList = new ArrayList<>();
		// The list starts with the thumbnail address as its only element, and that element is
		// added even when the address is null.
		imgUrlList.add(thumbImgUrl);
	}

	public ShareData(int type, String id, String title, String description,
			String thumbImgUrl, String shareUrl) {
		this.shareUrl = shareUrl;
		this.resType = type;
		this.id = id;
		this.title = title;
		this.description = description == null ? "" : description;
		this.thumbImgUrl = thumbImgUrl;
		imgUrlList = new ArrayList<>();
		imgUrlList.add(thumbImgUrl);
	}

	public Bitmap getThumbBitmap() {
		return ImageHelper.getCacheBitmap(null, thumbImgUrl, 0.0F, 0,
				null, false);
	}

	/**
	 *
	 * @return 分享页面地址
	 */
	public String getWebpageUrl() {
		Identify identify = Manager.getIdentify();
		String addInfo = null;
		if (identify != null) {
			addInfo = identify.getUrlAddInfo();
		}

		String shareUrl;
		// A stored shareUrl is used only when it is not null and the type is web or external link;
		// every other type ignores it.
		if ( (resType == XbResourceType.XBRESTYPE_WEB || resType == XbResourceType.XBRESTYPE_EXTERN_LINK)
				&& this.shareUrl!=null) {
			shareUrl = this.shareUrl;
		} else {
			// With type 3, id "42" and extra info "a=b", the result is the base followed by
			// "?t=3&i=42&a=b". With no extra info, the "&" before it is left out too.
			shareUrl = new StringBuilder(NewConstant.SERVER_PARK_SP_PAGEURL)
					.append("?t=").append(getResType()).append("&i=")
					.append(getId()).append(addInfo != null ? "&" : "")
					.append(addInfo == null ? "" : addInfo).toString();
		}

		return shareUrl;
	}

	public String getExtInfo(String type) {

		Identify identify = Manager.getIdentify();
		StringBuilder extInfo = new StringBuilder();

		// Requires Manager.getIdentify() to return a non-null value, since uid, version and mid
		// are read from it directly.
		extInfo.append("xbmg").append("://").append(type).append('/')
				.append(resType).append('/').append(id).append("?yhc=")
				.append(identify.getUid()).append("&ver=")
				.append(identify.getVersion().getVer()).append("&mid=")
				.append(identify.getMid()).append("&aid=")
				.append(Constant.APP_TYPE).append("&pid=").append(Constant.PID);

		return extInfo.toString();
	}

	public int getResType() {
		return resType;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getThumbImgUrl() {
		return thumbImgUrl;
	}

	public ArrayList<String> getImgUrlList() {
		return imgUrlList;
	}

}
