package cn.tallenix.xbook;

import cn.tallenix.xbook.io.MediaInfo;
import cn.tallenix.xbook.page.BasePage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一本打开的故事书：名称、版面设置、封面、正文页、封底、章节、游戏，以及书中媒体（图片、声音）的位置表。
 * 页面和条目按下标引用媒体；每个媒体是某个文件中从 offset 起 length 字节的一段。
 */
public class Book {

	private final String name;
	private final Setup setup;
	private final BasePage frontPage;
	private final BasePage[] pages;
	private final BasePage backPage;
	private ChapterGroup[] chapterGroups = new ChapterGroup[0];
	private Game[] games;
	private final List<Media> media = new ArrayList<Media>();

	public Book(String name, Setup setup, BasePage frontPage, BasePage[] pages, BasePage backPage) {
		this.name = name;
		this.setup = setup;
		this.frontPage = frontPage;
		this.pages = pages == null ? new BasePage[0] : pages;
		this.backPage = backPage;
	}

	public String getName() {
		return name;
	}

	public Setup getSetup() {
		return setup;
	}

	/** 封面，没有时为 null。 */
	public BasePage getFrontPage() {
		return frontPage;
	}

	/** 封底，没有时为 null。 */
	public BasePage getBackPage() {
		return backPage;
	}

	/** 正文页（不含封面、封底）。 */
	public BasePage[] getPages() {
		return pages;
	}

	/** 第 index 个正文页，超出范围时为 null。 */
	public BasePage getPage(int index) {
		return index >= 0 && index < pages.length ? pages[index] : null;
	}

	public int getPageCount() {
		return pages.length;
	}

	public void setChapterGroups(ChapterGroup[] chapterGroups) {
		this.chapterGroups = chapterGroups == null ? new ChapterGroup[0] : chapterGroups;
	}

	/** 正文页 pageIndex 所在的章节，没有时为 null。 */
	public ChapterGroup getChapterGroupOfPage(int pageIndex) {
		for (ChapterGroup group : chapterGroups) {
			if (group.contains(pageIndex)) {
				return group;
			}
		}
		return null;
	}

	/** 游戏，不是游戏书时为 null。 */
	public Game[] getGames() {
		return games;
	}

	/**
	 * 登记一个媒体：文件 file 中从 offset 起 length 字节。返回它的下标。
	 */
	public int addMedia(File file, long offset, long length) {
		media.add(new Media(file, offset, length));
		return media.size() - 1;
	}

	/** 下标为 index 的媒体，超出范围时为 null。调用方用完要 close。 */
	public MediaInfo openMedia(int index) {
		if (index < 0 || index >= media.size()) {
			return null;
		}
		Media m = media.get(index);
		return new MediaInfo(m.file, m.offset, m.length);
	}

	private static class Media {
		final File file;
		final long offset;
		final long length;

		Media(File file, long offset, long length) {
			this.file = file;
			this.offset = offset;
			this.length = length;
		}
	}
}
