package cn.tallenix.xbook;

import cn.tallenix.xbook.page.BasePage;

/**
 * 书中的一个游戏：名称和它的若干页。游戏书签（GameBookMark）按页记录是否完成。
 */
public class Game {

	private final String name;
	private final BasePage[] pages;

	public Game(String name, BasePage[] pages) {
		this.name = name;
		this.pages = pages == null ? new BasePage[0] : pages;
	}

	public String getName() {
		return name;
	}

	public BasePage[] getPages() {
		return pages;
	}
}
