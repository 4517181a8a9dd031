package com.lorvobex.util;

import java.io.Serializable;

/**
 * An external link page as ResourceService.moreLink fills it, handed to WebAct in the
 * "linkUtils" extra: the page address, the share settings ("1" in isShare turns sharing on), the
 * resource orid, request headers for the page ("k=v&k=v") and parameters appended to every URL
 * it loads.
 */
public class ExternalLinkUtils implements Serializable {

	private static final long serialVersionUID = 1L;

	private String linkUrl;
	private String shareTitle;
	/** "1" shares; never null, so callers can compare it directly. */
	private String isShare = "0";
	private String shareIcon;
	private String shareUrl;
	private String shareDes;
	private String orid;
	private String head;
	private String urlParams;

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getIsShare() {
		return isShare;
	}

	/** Null is kept as "0". */
	public void setIsShare(String isShare) {
		this.isShare = isShare == null ? "0" : isShare;
	}

	public String getShareIcon() {
		return shareIcon;
	}

	public void setShareIcon(String shareIcon) {
		this.shareIcon = shareIcon;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareDes() {
		return shareDes;
	}

	public void setShareDes(String shareDes) {
		this.shareDes = shareDes;
	}

	public String getOrid() {
		return orid;
	}

	public void setOrid(String orid) {
		this.orid = orid;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getUrlParams() {
		return urlParams;
	}

	public void setUrlParams(String urlParams) {
		this.urlParams = urlParams;
	}
}
