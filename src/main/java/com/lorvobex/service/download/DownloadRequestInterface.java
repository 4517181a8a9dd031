/*
 * Declares the single entry point for requesting a download by id, name, url and type.
 */
package com.lorvobex.service.download;

public interface DownloadRequestInterface {
	public void requestDownload(String id, String name, String url, int type);
}
