package com.lorvobex.ecloud.bean;

import java.io.Serializable;

/**
 * 课程中的一项内容：一本故事书，加上可选的关联话题、圈子和百科，以及完成标记。
 * od 是内容在课程中的序号，标记完成时提交给服务器（ECloudService.modifyState）。
 */
public class ECloudContent implements Serializable {
	private static final long serialVersionUID = 5546262207806130514L;

	private int od = -1;
	private boolean complete = false;
	private ECloudBook book;
	private String topicId;
	private String groupId;
	private String baikeId;

	public ECloudContent(ECloudBook book) {
		this.book = book != null ? book : new ECloudBook();
	}

	public int getOd() {
		return od;
	}

	public void setOd(int od) {
		this.od = od;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	/** 从不为 null */
	public ECloudBook getBook() {
		return book;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getBaikeId() {
		return baikeId;
	}

	public void setBaikeId(String baikeId) {
		this.baikeId = baikeId;
	}

	public boolean hasTopic() {
		return isSet(topicId);
	}

	public boolean hasGroup() {
		return isSet(groupId);
	}

	public boolean hasBaike() {
		return isSet(baikeId);
	}

	private static boolean isSet(String id) {
		return id != null && id.length() > 0 && !"-".equals(id);
	}
}
