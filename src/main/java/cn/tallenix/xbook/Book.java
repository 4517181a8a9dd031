package cn.tallenix.xbook;

import cn.tallenix.xbook.io.MediaInfo;
import cn.tallenix.xbook.page.BasePage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An opened story book: name, layout setup, front cover, content pages, back cover, chapters, games, and the
 * location table of the book's media (images, sounds). Pages and items refer to media by index; each media item
 * is the length bytes starting at offset in some file.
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

	/** Front cover, null if there is none. */
	public BasePage getFrontPage() {
		return frontPage;
	}

	/** Back cover, null if there is none. */
	public BasePage getBackPage() {
		return backPage;
	}

	/** Content pages (without front and back cover). */
	public BasePage[] getPages() {
		return pages;
	}

	/** Content page number index, null if out of range. */
	public BasePage getPage(int index) {
		return index >= 0 && index < pages.length ? pages[index] : null;
	}

	public int getPageCount() {
		return pages.length;
	}

	public void setChapterGroups(ChapterGroup[] chapterGroups) {
		this.chapterGroups = chapterGroups == null ? new ChapterGroup[0] : chapterGroups;
	}

	/** The chapter containing content page pageIndex, null if none. */
	public ChapterGroup getChapterGroupOfPage(int pageIndex) {
		for (ChapterGroup group : chapterGroups) {
			if (group.contains(pageIndex)) {
				return group;
			}
		}
		return null;
	}

	/** Games, null if this is not a game book. */
	public Game[] getGames() {
		return games;
	}

	/**
	 * Registers a media item: length bytes from offset in file. Returns its index.
	 */
	public int addMedia(File file, long offset, long length) {
		media.add(new Media(file, offset, length));
		return media.size() - 1;
	}

	/** The media item at index, null if out of range. The caller must close it when done. */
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
