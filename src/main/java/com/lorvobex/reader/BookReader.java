package com.lorvobex.reader;

import cn.tallenix.xbook.Book;
import cn.tallenix.xbook.ChapterGroup;
import cn.tallenix.xbook.io.MediaInfo;

import com.lorvobex.bean.BookMark;
import com.lorvobex.bean.PageBookMark;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.xingbook.bean.XingBookShelfBean;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

/**
 * 故事书阅读器：打开书架上的书（Constant.BOOK_SHELF_PATH 下的 &lt;orid&gt;.orf），持有打开的书、阅读位置和书签，
 * 按下标给出书中的媒体。翻页、换章时更新书签并通知 BookStateChangeListener（默认是 DatabaseHelper）。
 * <p>
 * openBook 的返回码即 OpenBookAct 读到的 arg1：0 成功；1 目录解析失败；2 内容解析失败；3 音频解析失败；
 * 4 版本不支持；5 数据解析失败；6 书的版本过旧；其它（-1）未知错误（如文件不存在）。
 * .orf 文件的格式在这里无从得知，所以存在的书文件都以“目录解析失败”（1）报告；
 * 在代码里组装好的书用 setBook 交给阅读器。
 */
public class BookReader {

	public static final int OPEN_OK = 0;
	public static final int OPEN_FAILED_CATALOG = 1;
	public static final int OPEN_FAILED_CONTENT = 2;
	public static final int OPEN_FAILED_AUDIO = 3;
	public static final int OPEN_FAILED_UNSUPPORTED_VERSION = 4;
	public static final int OPEN_FAILED_DATA = 5;
	public static final int OPEN_FAILED_OLD_VERSION = 6;
	public static final int OPEN_FAILED_UNKNOWN = -1;

	private Book book;
	private XingBookShelfBean bookInfo;
	private int groupId = ChapterGroup.CHAPTERGROUP_ID_FRONTCOVER;
	private int pageIndex = 0;
	private BookStateChangeListener stateChangeListener;

	public BookReader() {
	}

	/**
	 * 按语言打开（书只有一种语言版本时与 locale 无关），从书签处开始。
	 */
	public synchronized int openBook(XingBookShelfBean info, Locale locale) {
		return open(info, -1);
	}

	/**
	 * 打开并从正文第 pageIndex 页开始。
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
		// The layout of .orf files is not known here, so the catalogue of the file cannot be read.
		return OPEN_FAILED_CATALOG;
	}

	/**
	 * 把一本已组装好的书交给阅读器，作为打开的书；startPage 为 -1 时从书签处开始。
	 */
	public synchronized void setBook(XingBookShelfBean info, Book book, int startPage) {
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

	/** 书架上的书文件。 */
	public static File getBookFile(String orid) {
		return new File(Constant.BOOK_SHELF_PATH + orid + ".orf");
	}

	/** 打开的书，没有时为 null。 */
	public synchronized Book getBook() {
		return book;
	}

	/** 打开的书在书架上的信息（含阅读设置），没有时为 null。 */
	public synchronized XingBookShelfBean getBookInfo() {
		return bookInfo;
	}

	/** 书签；书架信息还没有书签时给它一个空的页书签。 */
	public synchronized BookMark getBookmark() {
		if (bookInfo == null) {
			return null;
		}
		if (bookInfo.getBookMark() == null) {
			bookInfo.setBookMark(new PageBookMark(""));
		}
		return bookInfo.getBookMark();
	}

	/** 当前正文页下标。 */
	public synchronized int getPageIndex() {
		return pageIndex;
	}

	/** 书中下标为 index 的媒体的数据流，没有时为 null。调用方负责关闭。 */
	public synchronized InputStream getMedia(int index) {
		MediaInfo info = book == null ? null : book.openMedia(index);
		return info == null ? null : info.openStream();
	}

	/** 书中下标为 index 的媒体；没有时给一个空的（getFd 抛 IOException）。 */
	public synchronized MediaInfo getMediaInfo(int index) {
		MediaInfo info = book == null ? null : book.openMedia(index);
		return info != null ? info : new MediaInfo(null, 0, 0);
	}

	/** 进入章节 groupId（或封面、封底）。 */
	public synchronized void onGroupChange(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * 进入当前章节的第 index 页。正文页记为书签；到封底说明读完了，书签清空并记下读完的时间。
	 * 然后通知状态监听。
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

	/** 正文页 index 所属章节的 id；书没有章节时为 0。 */
	public synchronized int getGroupIdOfPage(int index) {
		if (book == null) {
			return 0;
		}
		ChapterGroup group = book.getChapterGroupOfPage(index);
		return group == null ? 0 : group.getId();
	}

	public synchronized void setBookStateChangeListener(BookStateChangeListener listener) {
		this.stateChangeListener = listener;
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
		if (stateChangeListener != null) {
			return stateChangeListener;
		}
		Manager manager = Manager.getInstance();
		return manager == null ? null : manager.getDatabaseHelper();
	}

	/** 关掉打开的书。 */
	public synchronized void closeBook() {
		book = null;
		bookInfo = null;
		groupId = ChapterGroup.CHAPTERGROUP_ID_FRONTCOVER;
		pageIndex = 0;
	}
}
