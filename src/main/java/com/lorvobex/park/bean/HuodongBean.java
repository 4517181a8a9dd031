/*
 * Resource subtype whose parser hooks do nothing and whose getDownloadResouceBean returns null, so
 * it carries only the state set up by the superclass from resType.
 */
package com.lorvobex.park.bean;

import com.lorvobex.bean.XbResource;
import com.lorvobex.service.download.DownloadResouceBean;

public class HuodongBean extends XbResource {
	private static final long serialVersionUID = -1438844196881914583L;
	

	public HuodongBean(int resType) {
		super(resType);
	}

	@Override
	public void parserList13Data(String info) {
	}

	@Override
	public void parserList14Data(String info) {

	}

	@Override
	public void parserQita(String qInfo) {

	}


	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		return null;
	}

}
