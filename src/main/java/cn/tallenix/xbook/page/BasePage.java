package cn.tallenix.xbook.page;

import cn.tallenix.xbook.item.BaseItem;

/**
 * 书的一页：id、名称（目录中显示）、缩略图媒体下标（-1 表示没有）和页上的条目。
 */
public class BasePage {

	private final int pageId;
	private final String name;
	private final int thumbIndex;
	private final BaseItem[] items;

	public BasePage(int pageId, String name, int thumbIndex, BaseItem[] items) {
		this.pageId = pageId;
		this.name = name;
		this.thumbIndex = thumbIndex;
		this.items = items == null ? new BaseItem[0] : items;
	}

	public int getPageId() {
		return pageId;
	}

	public String getName() {
		return name;
	}

	public int getThumbIndex() {
		return thumbIndex;
	}

	public BaseItem[] getItems() {
		return items;
	}

	/** 页上是否有 type 类的条目（BaseItem.TYPE_*）。 */
	public boolean hasItemOfType(int type) {
		for (BaseItem item : items) {
			if (item.getType() == type) {
				return true;
			}
		}
		return false;
	}
}
