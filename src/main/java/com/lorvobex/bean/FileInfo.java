/*
 * Pairs a file's digest string with its creation time, both plain get/set fields.
 */
package com.lorvobex.bean;

public class FileInfo {
	 
	private String fileDigest;
	private long ctime;//创建时间
	
	public String getFileDigest() {
		return fileDigest;
	}
	public void setFileDigest(String fileDigest) {
		this.fileDigest = fileDigest;
	}
	public long getCtime() {
		return ctime;
	}
	public void setCtime(long ctime) {
		this.ctime = ctime;
	}
	
	
}
