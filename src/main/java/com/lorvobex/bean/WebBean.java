/*
 * A web resource entry that records how it should be opened, in the app shelf or in a browser,
 * taken from the first comma-separated field of its list-13 data. It offers no download bean and
 * ignores list-14 and qita data.
 */
package com.lorvobex.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.service.download.DownloadResouceBean;

public class WebBean extends XbResource {
	private static final long serialVersionUID = -5856712670492272415L;
	public static final int OPEN_TYPE_APPSHELF=0;
	public static final int OPEN_TYPE_BROWSER=1;
	private int openType=OPEN_TYPE_APPSHELF;
	
	public WebBean(int resType) {
		super(resType);
	}

	public int getOpenType() {
		return openType;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}

	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		return null;
	}

	@Override
	public void parserList13Data(String l13Data) {
		if(l13Data!=null){
			String[] l13s = l13Data.split(",");
			// split drops trailing empty strings, so input made only of commas, such as ",,",
			// gives an empty array and leaves openType unchanged.
			if(l13s.length>0){
				// OPEN_TYPE_APPSHELF is passed as the default for toInt, and whatever int comes
				// back is stored without a range check.
				int ot = StringUtil.toInt(l13s[0], OPEN_TYPE_APPSHELF);
				setOpenType(ot);
			}
		}
	}

	@Override
	public void parserList14Data(String l14Data) {
	}

	@Override
	public void parserQita(String qInfo) {
	}

}
