package cn.tallenix.xbook.page;

import cn.tallenix.xbook.item.BaseItem;

/**
 * 以一张图片为底的页：底图媒体下标（-1 表示没有）和本页的屏幕方向（DisplayHelper.ORIENT_*，0 表示随书）。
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
