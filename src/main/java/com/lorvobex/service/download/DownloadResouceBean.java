package com.lorvobex.service.download;

import java.io.Serializable;

/**
 * What a download task needs of a resource: its id (also the task id and local file name), its
 * name, the download address and the task type (TaskItem.TASK_TYPE_*: 1 book, 2 course book,
 * 3 story audio, 4 music audio). Made by XbResource.getDownloadResouceBean; XingBookBean and
 * AudioBean can be rebuilt from one.
 */
public class DownloadResouceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String url;
	private int taskType;

	public DownloadResouceBean(String id, String name, String url, int taskType) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.taskType = taskType;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getTaskType() {
		return taskType;
	}
}
