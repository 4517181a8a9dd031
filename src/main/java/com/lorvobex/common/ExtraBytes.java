package com.lorvobex.common;

import cn.tallenix.xbook.io.MediaInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Extra data that comes with a media item, such as the gzip-packed lyric LrcParseTool reads,
 * with a tag that names the item in callbacks. The data is either held as bytes or read from a
 * part of a file.
 */
public class ExtraBytes {

	/** Names the item the data belongs to; handed back to every callback. */
	public Object tag;

	private byte[] bytes;
	private File file;
	private long offset;
	private long length;

	/**
	 * Data held in memory; null bytes mean the item has none.
	 */
	public ExtraBytes(Object tag, byte[] bytes) {
		this.tag = tag;
		this.bytes = bytes;
	}

	/**
	 * Data stored in a file, length bytes from offset (a negative length reads to the end).
	 */
	public ExtraBytes(Object tag, File file, long offset, long length) {
		this.tag = tag;
		this.file = file;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * A new stream over the data, or null when there is none (no bytes, or the file is missing
	 * or cannot be read).
	 */
	public InputStream getInputStream() {
		if (bytes != null) {
			return bytes.length > 0 ? new ByteArrayInputStream(bytes) : null;
		}
		return new MediaInfo(file, offset, length < 0 ? Long.MAX_VALUE : length).openStream();
	}
}
