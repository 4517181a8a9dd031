package cn.tallenix.xbook;

import cn.tallenix.xbook.page.BasePage;

/**
 * A game in a book: its pages. The game bookmark (GameBookMark) records per page whether it is done.
 */
public class Game {

	private final BasePage[] pages;

	public Game(BasePage[] pages) {
		this.pages = pages == null ? new BasePage[0] : pages;
	}

	public BasePage[] getPages() {
		return pages;
	}
}
