package com.lorvobex.park.bean;

import java.io.Serializable;

/**
 * Header of a resource block: its title text, the block's resource type, whether a "more" link
 * shows and the parameters that link opens with (see TitleMore). XbResourceBlock fills it while
 * parsing. Titles are map keys by identity, so two blocks with equal texts stay apart.
 */
public class XbResourceBlockTitle implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private int resType;
	private boolean showMore;
	private String moreParams;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	public boolean isShowMore() {
		return showMore;
	}

	public void setShowMore(boolean showMore) {
		this.showMore = showMore;
	}

	public String getMoreParams() {
		return moreParams;
	}

	public void setMoreParams(String moreParams) {
		this.moreParams = moreParams;
	}
}
