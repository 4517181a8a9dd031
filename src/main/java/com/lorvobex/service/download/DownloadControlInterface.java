/*
 * Declares the download commands and queries, plus the message codes carried in Message.what
 * between client and service. The seven codes are distinct values from 0 to 6, and the client's
 * handler dispatches on them.
 */
package com.lorvobex.service.download;

import java.util.Collection;

public interface DownloadControlInterface {
	int MSG_TASK_ADD = 1;
	int MSG_TASK_CREATE = 6;
	int MSG_TASK_DELETE = 2;
	int MSG_TASK_ERROR = 5;
	int MSG_TASK_LIST = 0;
	int MSG_TASK_PROGRESS = 4;
	int MSG_TASK_STATECHANGE = 3;

	public void add(TaskItem item);
	
	public void delete(String taskId);
	
	public void start(String taskId);
	
	public void pause(String taskId);
	
	public void clearAll();
	
	public void pauseAll();

	public void startAll();
	
	public TaskItem getTask(String taskId);
	
	public Collection<TaskItem> getTasks();
	
	public Collection<TaskItem> getShelfBookTasks();
	
	public Collection<TaskItem> getCourseBookTasks();
	
	public Collection<TaskItem> getTingStoryTasks();
	
	public Collection<TaskItem> getTingMusicTasks();
	
	public Collection<TaskItem> getTingTasks();
	
}
