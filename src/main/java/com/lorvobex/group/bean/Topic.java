package com.lorvobex.group.bean;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.service.download.DownloadResouceBean;

/**
 * A topic (resource type 0xC0). XbResourceType also uses it for picture book series.
 */
public class Topic extends XbResource {
	private static final long serialVersionUID = 6203795316412840871L;

	public Topic() {
		super(XbResourceType.XBRESTYPE_TOPIC);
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
