/*
 * Callback that receives a task's id, its type and its new state code.
 */
package com.lorvobex.service.download;

public interface DownStateChangeListener {
	
	public void onStateChanged(String taskId, int taskType, int state);
	
}
