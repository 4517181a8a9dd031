package com.lorvobex.group.bean;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.service.download.DownloadResouceBean;

/**
 * A topic (resource type 0xC0). XbResourceType also uses it for picture book series. Field 13 is
 * "a,b,group name", as XBResourceInfo parses it for type 192; only the group name (third part) is kept.
 */
public class Topic extends XbResource {
	private static final long serialVersionUID = 6203795316412840871L;

	private String groupName;

	public Topic() {
		super(XbResourceType.XBRESTYPE_TOPIC);
	}

	@Override
	public void parserList13Data(String info) {
		if (info != null) {
			String[] infos = info.split(",");
			if (infos.length > 2) {
				groupName = infos[2];
			}
		}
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
