package cn.tallenix.xbook.io;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A media item of a book: length bytes from offset in file, for MediaPlayer.setDataSource(fd, offset, length)
 * and image decoding. The file is opened only on getFd and closed by close.
 */
public class MediaInfo {

	private final File file;
	private final long offset;
	private final long length;
	private FileInputStream fdStream;

	public MediaInfo(File file, long offset, long length) {
		this.file = file;
		this.offset = offset;
		this.length = length;
	}

	/** Descriptor of the file holding the media (the file is opened once and stays valid until close). */
	public synchronized FileDescriptor getFd() throws IOException {
		if (fdStream == null) {
			if (file == null) {
				throw new FileNotFoundException("no media file");
			}
			fdStream = new FileInputStream(file);
		}
		return fdStream.getFD();
	}

	public long getOffset() {
		return offset;
	}

	public long getLength() {
		return length;
	}

	/** A new stream reading only this media; null when the file is missing or unreadable. */
	public InputStream openStream() {
		if (file == null || !file.isFile()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			long skipped = 0;
			while (skipped < offset) {
				long n = in.skip(offset - skipped);
				if (n <= 0) {
					in.close();
					return null;
				}
				skipped += n;
			}
			return new RangeInputStream(in, length);
		} catch (IOException e) {
			e.printStackTrace();
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
			return null;
		}
	}

	public synchronized void close() {
		if (fdStream != null) {
			try {
				fdStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fdStream = null;
		}
	}

	/** Reads at most limit bytes. */
	private static class RangeInputStream extends InputStream {
		private final InputStream in;
		private long left;

		RangeInputStream(InputStream in, long limit) {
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
		public int available() throws IOException {
			return (int) Math.min(in.available(), left);
		}

		@Override
		public void close() throws IOException {
			in.close();
		}
	}
}
