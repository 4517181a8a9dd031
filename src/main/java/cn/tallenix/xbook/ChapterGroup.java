package cn.tallenix.xbook;

import java.io.Serializable;

/**
 * 书的一个章节：一段连续的正文页。封面、封底不在章节里，阅读位置在它们上面时用
 * CHAPTERGROUP_ID_FRONTCOVER / CHAPTERGROUP_ID_BACKCOVER 表示。
 */
public class ChapterGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int CHAPTERGROUP_ID_FRONTCOVER = -1;
	public static final int CHAPTERGROUP_ID_BACKCOVER = -2;

	private final int id;
	private final String name;
	private final int firstPage;
	private final int pageCount;

	/**
	 * @param firstPage 第一页在正文页中的下标
	 */
	public ChapterGroup(int id, String name, int firstPage, int pageCount) {
		this.id = id;
		this.name = name;
		this.firstPage = firstPage;
		this.pageCount = pageCount;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPageCount() {
		return pageCount;
	}

	/** 正文页下标 pageIndex 是否属于本章。 */
	public boolean contains(int pageIndex) {
		return pageIndex >= firstPage && pageIndex < firstPage + pageCount;
	}
}
