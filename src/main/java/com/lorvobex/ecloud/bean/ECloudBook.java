package com.lorvobex.ecloud.bean;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.service.download.DownloadResouceBean;
import com.lorvobex.service.download.TaskItem;

/**
 * 课程内容中的故事书。通用字段按故事书（0x30）的12项格式解析；下载地址可由服务器直接给出
 * （课程数据的 url 属性或购买结果），未给出时使用资源通用的下载地址。
 * 下载任务类型为课程包图书（TaskItem.TASK_TYPE_COURSEBOOK）。
 */
public class ECloudBook extends XbResource {
	private static final long serialVersionUID = -3650954163297416862L;

	private String downUrl;

	public ECloudBook() {
		super(XbResourceType.XBRESTYPE_XINGBOOK);
	}

	public ECloudBook(String orid, String name) {
		this();
		setOrid(orid);
		setName(name);
	}

	/**
	 * 服务器给出的下载地址优先，否则为通用下载地址（r/xz.do）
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
