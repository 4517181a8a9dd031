package com.lorvobex.baike.bean;

import com.lorvobex.bean.XbResource;
import com.lorvobex.service.download.DownloadResouceBean;

/**
 * 百科条目（资源类型 0xD0）。列表行只带通用的12项字段，条目正文由详情界面
 * （BaikeDetailActivity）按 orid 另行加载，因此扩展字段都不解析，也没有下载内容。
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
