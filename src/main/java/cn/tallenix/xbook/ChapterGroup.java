package cn.tallenix.xbook;

import java.io.Serializable;

/**
 * A chapter of a book: a run of consecutive body pages. The front and back covers are in no
 * chapter; a reading position on them is given as CHAPTERGROUP_ID_FRONTCOVER / CHAPTERGROUP_ID_BACKCOVER.
 */
public class ChapterGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int CHAPTERGROUP_ID_FRONTCOVER = -1;
	public static final int CHAPTERGROUP_ID_BACKCOVER = -2;

	private final int id;
	private final int firstPage;
	private final int pageCount;

	/**
	 * @param firstPage index of the first page among the body pages
	 */
	public ChapterGroup(int id, int firstPage, int pageCount) {
		this.id = id;
		this.firstPage = firstPage;
		this.pageCount = pageCount;
	}

	public int getId() {
		return id;
	}

	/** Whether body page index pageIndex belongs to this chapter. */
	public boolean contains(int pageIndex) {
		return pageIndex >= firstPage && pageIndex < firstPage + pageCount;
	}
}
