package com.lorvobex.group.bean;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.service.download.DownloadResouceBean;

/**
 * 话题（资源类型 0xC0）。XbResourceType 也用它表示绘本系列。
 * 第13项为 "a,b,圈子名称"，与 XBResourceInfo 对类型 192 的解析一致，只取第三段的圈子名称。
 */
public class Topic extends XbResource {
	private static final long serialVersionUID = 6203795316412840871L;

	private String groupName;

	public Topic() {
		super(XbResourceType.XBRESTYPE_TOPIC);
	}

	public Topic(int resType) {
		super(resType);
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
