/*
 * Extends the book bean with store-page helpers that build image URLs from the thumb name and
 * format the like count.
 */
package com.lorvobex.xingbook.bean;

import cn.tallenix.xbook.util.StringUtil;

public class XingBookStoreBean extends XingBookBean {	
	private static final long serialVersionUID = 3884192219466439760L;
	private static final int CONTENTIMG_SIZE = 3;

	public XingBookStoreBean(){
	}

	public XingBookStoreBean(int resType) {
		super(resType);
	}

	public int getContentImgSize(){
		return CONTENTIMG_SIZE;
	}
	
	/**
	 * Indexes 0 to 2 map to preview images numbered 1 to 3; index 0 gives the prefix followed by
	 * xb/yl/<thumb>-1.jpg, and index 3 or above returns null.
	 */
	public String getContentImg(int index){
		if(index < CONTENTIMG_SIZE)
			return new StringBuilder(IMG_URL_PREFIX)
				.append("xb/").append("yl/").append(getThumb()).append("-").append(index+1).append(".jpg").toString();
		else
			return null;
	}
	
	public String getIconImg(){
		return new StringBuilder(IMG_URL_PREFIX).append("s/").append(getThumb()).append(".jpg").toString();
	}
	
	public boolean isMember(){
		return this.getSprice() > 0;
	}

	public String getLikeNumStr() {
		return StringUtil.getViewNumString(getPoint());
	}
}
