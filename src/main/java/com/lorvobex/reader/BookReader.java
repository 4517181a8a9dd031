package com.lorvobex.reader;

import cn.tallenix.xbook.Book;
import cn.tallenix.xbook.ChapterGroup;
import cn.tallenix.xbook.Setup;
import cn.tallenix.xbook.io.MediaInfo;
import cn.tallenix.xbook.item.AudioItem;
import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.page.BasePage;
import cn.tallenix.xbook.page.ImagePage;
import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.BookMark;
import com.lorvobex.common.AudioPlayManager;
import com.lorvobex.bean.PageBookMark;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.xingbook.bean.XingBookShelfBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The story-book reader: opens a shelf book (Constant.BOOK_SHELF_PATH + orid + ".orf"), holds the
 * open book, the reading position and the bookmark, and gives the book's media by index. Page and
 * chapter changes update the bookmark and tell the BookStateChangeListener (DatabaseHelper by default).
 * openBook answers the codes OpenBookAct reads in arg1: 0 ok, 1 catalogue parse error, 2 content
 * parse error, 3 audio parse error, 4 unsupported version, 5 data parse error, 6 version too old,
 * -1 (other) unknown, such as no file.
 *
 * The .orf file is a plain ZIP whose entries are STORED, so each is read in place at its offset. The
 * entry "book.txt" is the catalogue, UTF-8 lines of key=value, fields split by '|':
 *   orf=1                                 format version (required; only 1 is read)
 *   name=title
 *   size=WxH, orient=0|1|2, hide=levels   the Setup
 *   cover=image                           front cover
 *   page=name|image|thumb|audio           a body page; audio is its narration (may be empty)
 *   group=firstPage|pageCount             a chapter (optional)
 *   back=image|sound                      back cover and its background sound
 * image, thumb, audio and sound name other entries of the file. Unknown keys are skipped.
 */
public class BookReader {

	public static final int OPEN_OK = 0;
	public static final int OPEN_FAILED_CATALOG = 1;
	public static final int OPEN_FAILED_CONTENT = 2;
	public static final int OPEN_FAILED_AUDIO = 3;
	public static final int OPEN_FAILED_UNSUPPORTED_VERSION = 4;
	public static final int OPEN_FAILED_UNKNOWN = -1;

	private Book book;
	private XingBookShelfBean bookInfo;
	private int groupId = ChapterGroup.CHAPTERGROUP_ID_FRONTCOVER;
	private int pageIndex = 0;

	public BookReader() {
	}

	/**
	 * Opens in the locale's language (the locale does not matter when the book has only one
	 * language version), starting at the bookmark.
	 */
	public synchronized int openBook(XingBookShelfBean info, Locale locale) {
		return open(info, -1);
	}

	/**
	 * Opens and starts at body page pageIndex.
	 */
	public synchronized int openBook(XingBookShelfBean info, int pageIndex) {
		return open(info, pageIndex);
	}

	private int open(XingBookShelfBean info, int startPage) {
		closeBook();
		if (info == null || info.getOrid() == null || info.getOrid().length() == 0) {
			return OPEN_FAILED_UNKNOWN;
		}
		File file = getBookFile(info.getOrid());
		if (!file.isFile() || !file.canRead() || file.length() == 0) {
			return OPEN_FAILED_UNKNOWN;
		}
		Map<String, long[]> entries = new HashMap<String, long[]>();
		String catalog;
		try {
			readEntries(file, entries);
			long[] cat = entries.get("book.txt");
			if (cat == null) {
				return OPEN_FAILED_CATALOG;
			}
			InputStream in = new MediaInfo(file, cat[0], cat[1]).openStream();
			if (in == null) {
				return OPEN_FAILED_CATALOG;
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			try {
				while ((n = in.read(buf)) > 0) {
					bos.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			catalog = bos.toString("UTF-8");
		} catch (IOException e) {
			return OPEN_FAILED_CATALOG;
		}
		Map<String, String> values = new HashMap<String, String>();
		List<String[]> pageLines = new ArrayList<String[]>();
		List<String[]> groupLines = new ArrayList<String[]>();
		for (String line : catalog.split("\n")) {
			int eq = line.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			if ("page".equals(key)) {
				pageLines.add(value.split("\\|", -1));
			} else if ("group".equals(key)) {
				groupLines.add(value.split("\\|", -1));
			} else {
				values.put(key, value);
			}
		}
		if (!values.containsKey("orf")) {
			return OPEN_FAILED_CATALOG;
		}
		if (StringUtil.toInt(values.get("orf"), 0) != 1) {
			return OPEN_FAILED_UNSUPPORTED_VERSION;
		}
		String[] size = values.containsKey("size") ? values.get("size").split("x") : new String[0];
		Setup setup = new Setup(size.length == 2 ? StringUtil.toInt(size[0], 0) : 0,
				size.length == 2 ? StringUtil.toInt(size[1], 0) : 0, StringUtil.toInt(values.get("orient"), 0),
				StringUtil.toInt(values.get("hide"), 0));
		// media indexes follow the order in which entries are first named
		List<long[]> media = new ArrayList<long[]>();
		try {
			ImagePage cover = new ImagePage(0, values.get("name"), -1, null,
					mediaIndex(entries, media, values.get("cover"), OPEN_FAILED_CONTENT), 0);
			BasePage[] pages = new BasePage[pageLines.size()];
			for (int i = 0; i < pages.length; i++) {
				String[] f = pageLines.get(i);
				if (f.length < 4) {
					return OPEN_FAILED_CATALOG;
				}
				int image = mediaIndex(entries, media, f[1], OPEN_FAILED_CONTENT);
				int thumb = mediaIndex(entries, media, f[2], OPEN_FAILED_CONTENT);
				int audio = mediaIndex(entries, media, f[3], OPEN_FAILED_AUDIO);
				BaseItem[] items = audio < 0 ? null : new BaseItem[] { new AudioItem(1, 0, null,
						new BaseItem.ItemOption(BaseItem.ItemOption.FLAG_AUTOPLAY), audio, 0) };
				pages[i] = new ImagePage(i + 1, f[0], thumb, items, image, 0);
			}
			String[] back = values.containsKey("back") ? values.get("back").split("\\|", -1) : new String[] { "" };
			ImagePage backPage = new ImagePage(pages.length + 1, "", -1, null,
					mediaIndex(entries, media, back[0], OPEN_FAILED_CONTENT), 0);
			int sound = back.length > 1 ? mediaIndex(entries, media, back[1], OPEN_FAILED_AUDIO) : -1;
			Book book = new Book(values.get("name"), setup, cover, pages, backPage);
			ChapterGroup[] groups = new ChapterGroup[groupLines.size()];
			for (int i = 0; i < groups.length; i++) {
				String[] f = groupLines.get(i);
				if (f.length < 2) {
					return OPEN_FAILED_CATALOG;
				}
				groups[i] = new ChapterGroup(i + 1, StringUtil.toInt(f[0], 0), StringUtil.toInt(f[1], 0));
			}
			book.setChapterGroups(groups);
			for (long[] m : media) {
				book.addMedia(file, m[0], m[1]);
			}
			setBook(info, book, startPage);
			AudioPlayManager.getInstance().setBgSound(sound < 0 ? null : book.openMedia(sound));
		} catch (OpenException e) {
			return e.code;
		}
		return OPEN_OK;
	}

	/** The index of the named entry among the book's media (added on first use); -1 for no name. */
	private static int mediaIndex(Map<String, long[]> entries, List<long[]> media, String name, int failure)
			throws OpenException {
		if (name == null || name.length() == 0) {
			return -1;
		}
		long[] entry = entries.get(name);
		if (entry == null) {
			throw new OpenException(failure);
		}
		int index = media.indexOf(entry);
		if (index < 0) {
			media.add(entry);
			index = media.size() - 1;
		}
		return index;
	}

	/**
	 * Reads the local headers of the ZIP file: the data offset and length of each STORED entry.
	 * Throws IOException when the file isn't a ZIP.
	 */
	private static void readEntries(File file, Map<String, long[]> entries) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			byte[] head = new byte[30];
			long pos = 0;
			while (pos + 30 <= raf.length()) {
				raf.seek(pos);
				raf.readFully(head);
				int sig = littleEndian(head, 0, 4);
				if (sig != 0x04034b50) {
					if (sig == 0x02014b50 && pos > 0) {
						return;
					}
					throw new IOException("not a zip file");
				}
				int method = littleEndian(head, 8, 2);
				long size = littleEndian(head, 18, 4) & 0xFFFFFFFFL;
				int nameLength = littleEndian(head, 26, 2);
				int extraLength = littleEndian(head, 28, 2);
				byte[] name = new byte[nameLength];
				raf.readFully(name);
				long data = pos + 30 + nameLength + extraLength;
				if (method == 0) {
					entries.put(new String(name, "UTF-8"), new long[] { data, size });
				}
				pos = data + size;
			}
		} finally {
			raf.close();
		}
		throw new IOException("no zip directory");
	}

	private static int littleEndian(byte[] b, int off, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--) {
			v = (v << 8) | (b[off + i] & 0xFF);
		}
		return v;
	}

	private static class OpenException extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		OpenException(int code) {
			this.code = code;
		}
	}

	/** Keeps the parsed book as the open one; startPage -1 starts at the bookmark. */
	private void setBook(XingBookShelfBean info, Book book, int startPage) {
		closeBook();
		this.bookInfo = info;
		this.book = book;
		this.groupId = ChapterGroup.CHAPTERGROUP_ID_FRONTCOVER;
		int start = startPage;
		if (start < 0) {
			BookMark mark = getBookmark();
			start = mark instanceof PageBookMark && mark.hasMark() ? ((PageBookMark) mark).getMark() : 0;
		}
		this.pageIndex = book == null ? 0 : Math.max(0, Math.min(start, book.getPageCount() - 1));
	}

	/** The book file on the shelf. */
	public static File getBookFile(String orid) {
		return new File(Constant.BOOK_SHELF_PATH + orid + ".orf");
	}

	/** The open book; null when there is none. */
	public synchronized Book getBook() {
		return book;
	}

	/** Shelf info of the open book (with its reading settings); null when there is none. */
	public synchronized XingBookShelfBean getBookInfo() {
		return bookInfo;
	}

	/** The bookmark; when the shelf info has none yet, it gets an empty page bookmark. */
	public synchronized BookMark getBookmark() {
		if (bookInfo == null) {
			return null;
		}
		if (bookInfo.getBookMark() == null) {
			bookInfo.setBookMark(new PageBookMark(""));
		}
		return bookInfo.getBookMark();
	}

	/** Index of the current body page. */
	public synchronized int getPageIndex() {
		return pageIndex;
	}

	/** Data stream of the book's media at index; null when there is none. The caller closes it. */
	public synchronized InputStream getMedia(int index) {
		MediaInfo info = book == null ? null : book.openMedia(index);
		return info == null ? null : info.openStream();
	}

	/** The book's media at index; an empty one when there is none (its getFd throws IOException). */
	public synchronized MediaInfo getMediaInfo(int index) {
		MediaInfo info = book == null ? null : book.openMedia(index);
		return info != null ? info : new MediaInfo(null, 0, 0);
	}

	/** Enters chapter groupId (or the front or back cover). */
	public synchronized void onGroupChange(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * Enters page index of the current chapter. A body page becomes the bookmark; reaching the back
	 * cover means the book was read through: the bookmark is cleared and the finish time recorded.
	 * Then tells the state listener.
	 */
	public void onPageChange(int index) {
		XingBookShelfBean info;
		synchronized (this) {
			if (book == null || bookInfo == null) {
				return;
			}
			info = bookInfo;
			BookMark mark = getBookmark();
			if (groupId == ChapterGroup.CHAPTERGROUP_ID_BACKCOVER) {
				if (mark instanceof PageBookMark) {
					mark.clear();
				}
				info.setRtime(System.currentTimeMillis());
			} else if (groupId != ChapterGroup.CHAPTERGROUP_ID_FRONTCOVER) {
				pageIndex = index;
				if (mark instanceof PageBookMark) {
					((PageBookMark) mark).setValue(index);
				}
			}
		}
		notifyStateChanged(info);
	}

	/** Id of the chapter that body page index belongs to; 0 when the book has no chapters. */
	public synchronized int getGroupIdOfPage(int index) {
		if (book == null) {
			return 0;
		}
		ChapterGroup group = book.getChapterGroupOfPage(index);
		return group == null ? 0 : group.getId();
	}

	private void notifyStateChanged(final XingBookShelfBean info) {
		final BookStateChangeListener listener = getStateChangeListener();
		if (listener == null) {
			return;
		}
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				listener.updateBookSetting(info);
			}
		});
	}

	private synchronized BookStateChangeListener getStateChangeListener() {
		Manager manager = Manager.getInstance();
		return manager == null ? null : manager.getDatabaseHelper();
	}

	/** Closes the open book. */
	public synchronized void closeBook() {
		AudioPlayManager.getInstance().setBgSound(null);
		book = null;
		bookInfo = null;
		groupId = ChapterGroup.CHAPTERGROUP_ID_FRONTCOVER;
		pageIndex = 0;
	}
}
