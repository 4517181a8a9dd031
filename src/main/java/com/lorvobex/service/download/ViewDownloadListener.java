/*
 * Callbacks for listing, creating and deleting download tasks and reporting each task's state,
 * progress and errors.
 */
package com.lorvobex.service.download;

public interface ViewDownloadListener{
	
	/**
	 * 列举当前所有的任务
	 */
	void onList();
	void onCreateDownloadTask(String url);
	void onDelete(String taskId);
	void onState(String taskId, int state);
	void onProgress(String taskId, int progress);
	void onError(String taskId, int error);
}
