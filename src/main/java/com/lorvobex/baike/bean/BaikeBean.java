package com.lorvobex.baike.bean;

import com.lorvobex.bean.XbResource;
import com.lorvobex.service.download.DownloadResouceBean;

/**
 * An encyclopedia (baike) entry (resource type 0xD0). A list row carries only the 12 common fields; the
 * entry text is loaded separately by orid in the detail screen (BaikeDetailActivity), so no extended
 * fields are parsed and there is nothing to download.
 */
public class BaikeBean extends XbResource {
	private static final long serialVersionUID = 4127730318649562311L;

	public BaikeBean(int resType) {
		super(resType);
	}

	@Override
	public void parserList13Data(String info) {
	}

	@Override
	public void parserList14Data(String cInfo) {
	}

	@Override
	public void parserQita(String qInfo) {
	}

	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		return null;
	}
}
