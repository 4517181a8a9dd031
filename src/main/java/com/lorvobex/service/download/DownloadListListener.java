/*
 * Callback that receives the current number of tasks in the download list.
 */
package com.lorvobex.service.download;

public interface DownloadListListener {
	public void updateDownloadListCount(int value);
}
