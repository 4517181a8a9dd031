package com.lorvobex.ecloud.bean;

import java.io.Serializable;

/**
 * One content item of a course: a story book, plus an optional linked topic, group and encyclopedia
 * entry, and a completed flag. od is the item's number within the course, sent to the server when it
 * is marked completed (ECloudService.modifyState).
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

	/** Never null */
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
