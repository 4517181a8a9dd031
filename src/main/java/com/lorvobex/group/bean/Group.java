package com.lorvobex.group.bean;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.service.download.DownloadResouceBean;

/**
 * A group (圈子, resource type 0xB0). Lists use only the common fields (orid, name, thumbnail, summary);
 * once opened, GroupDetailActivity loads the details by orid.
 */
public class Group extends XbResource {
	private static final long serialVersionUID = -2320524946104355790L;

	public Group() {
		super(XbResourceType.XBRESTYPE_GROUP);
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
