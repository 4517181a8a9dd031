package cn.tallenix.xbook.page;

import cn.tallenix.xbook.item.BaseItem;

/**
 * One page of a book: id, name (shown in the catalogue), media index of the thumbnail (-1 for
 * none) and the items on the page.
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

	/** Whether the page has an item of the given type (BaseItem.TYPE_*). */
	public boolean hasItemOfType(int type) {
		for (BaseItem item : items) {
			if (item.getType() == type) {
				return true;
			}
		}
		return false;
	}
}
