package cn.tallenix.xbook.page;

import cn.tallenix.xbook.item.BaseItem;

/**
 * A page with an image as background: media index of the background image (-1 means none) and the
 * screen orientation of this page (DisplayHelper.ORIENT_*, 0 means as the book).
 */
public class ImagePage extends BasePage {

	private final int imageIndex;
	private final int scrDirection;

	public ImagePage(int pageId, String name, int thumbIndex, BaseItem[] items, int imageIndex, int scrDirection) {
		super(pageId, name, thumbIndex, items);
		this.imageIndex = imageIndex;
		this.scrDirection = scrDirection;
	}

	public int getImageIndex() {
		return imageIndex;
	}

	public int getScrDirection() {
		return scrDirection;
	}
}
