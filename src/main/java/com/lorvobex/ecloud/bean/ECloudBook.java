package com.lorvobex.ecloud.bean;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.service.download.DownloadResouceBean;
import com.lorvobex.service.download.TaskItem;

/**
 * A story book in course content. The common fields are parsed in the 12-field format of story books
 * (0x30); the download address may be given directly by the server (the url attribute of the course data
 * or the purchase result), otherwise the common resource download address is used. The download task type
 * is course package book (TaskItem.TASK_TYPE_COURSEBOOK).
 */
public class ECloudBook extends XbResource {
	private static final long serialVersionUID = -3650954163297416862L;

	private String downUrl;

	public ECloudBook() {
		super(XbResourceType.XBRESTYPE_XINGBOOK);
	}

	/**
	 * The download address given by the server first, otherwise the common download address (r/xz.do)
	 */
	@Override
	public String getDownUrl() {
		if (downUrl != null && downUrl.length() > 0) {
			return downUrl;
		}
		return super.getDownUrl();
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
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
		return new DownloadResouceBean(getOrid(), getName(), getDownUrl(),
				TaskItem.TASK_TYPE_COURSEBOOK);
	}
}
