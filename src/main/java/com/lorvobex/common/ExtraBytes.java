package com.lorvobex.common;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			final FileInputStream in = new FileInputStream(file);
			long skipped = 0;
			while (skipped < offset) {
				long n = in.skip(offset - skipped);
				if (n <= 0) {
					in.close();
					return null;
				}
				skipped += n;
			}
			if (length < 0) {
				return in;
			}
			return new BoundedInputStream(in, length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Reads at most limit bytes of the wrapped stream. */
	private static class BoundedInputStream extends InputStream {
		private final InputStream in;
		private long left;

		BoundedInputStream(InputStream in, long limit) {
			this.in = in;
			this.left = limit;
		}

		@Override
		public int read() throws IOException {
			if (left <= 0) {
				return -1;
			}
			int b = in.read();
			if (b >= 0) {
				left--;
			}
			return b;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (left <= 0) {
				return -1;
			}
			int n = in.read(b, off, (int) Math.min(len, left));
			if (n > 0) {
				left -= n;
			}
			return n;
		}

		@Override
		public void close() throws IOException {
			in.close();
		}
	}
}
