package com.lorvobex.bean;

import java.io.Serializable;

/**
 * One file of a data update: the file's name and the address its new content comes from.
 * CheckInInfo fills it from the src and dst attributes of an init reply's file element,
 * VersionInfo from addUpdateFile(fileName, contentUrl).
 */
public class UpdateFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName;
	private String contentUrl;

	public UpdateFile(String fileName, String contentUrl) {
		this.fileName = fileName;
		this.contentUrl = contentUrl;
	}
}
