package com.lorvobex.group.bean;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.service.download.DownloadResouceBean;

/**
 * 圈子（资源类型 0xB0）。列表中只用到通用字段（orid、名称、缩略图、简介），
 * 打开后由 GroupDetailActivity 按 orid 加载详情。
 */
public class Group extends XbResource {
	private static final long serialVersionUID = -2320524946104355790L;

	public Group() {
		super(XbResourceType.XBRESTYPE_GROUP);
	}

	public Group(int resType) {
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
