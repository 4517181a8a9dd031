/*
 * Plain holder for version fields with getters and setters, where getVer packs three of the fields
 * into one slash-separated string.
 */
package com.lorvobex.common;

public class Version {

	private int versionId;
	private String versionName;
	private int versionCode;
	private String versionLab;
	private String pid;
	private long versionMini;
	private long lastUpdate;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public int getVersionId() {
		return versionId;
	}

	public void setVersionId(int versionId) {
		this.versionId = versionId;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionLab() {
		return versionLab;
	}

	public void setVersionLab(String versionLab) {
		this.versionLab = versionLab;
	}

	public long getVersionMini() {
		return versionMini;
	}

	public void setVersionMini(long versionMini) {
		this.versionMini = versionMini;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	/**
	 * Joins versionId, versionCode and versionMini in that order, so 2, 15 and 3 give "2/15/3".
	 * The versionName, versionLab, pid and lastUpdate fields are not included.
	 */
	public String getVer() {
		return versionId + "/" + versionCode + "/" + versionMini;
	}

}
