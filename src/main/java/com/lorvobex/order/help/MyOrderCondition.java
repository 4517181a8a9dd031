package com.lorvobex.order.help;

/**
 * 我的订购列表的组装条件：多个数据块共用一个条件时，记录“包月订购”“单本订购”
 * 标题是否已经加入，使每类标题只出现一次（见 XbResourceBlock.getOrderData）。
 */
public class MyOrderCondition {

	private boolean hasSpecialTitle = false;
	private boolean hasXingBookTitle = false;

	public boolean getHasSpecialTitle() {
		return hasSpecialTitle;
	}

	public void setHasSpecialTitle(boolean hasSpecialTitle) {
		this.hasSpecialTitle = hasSpecialTitle;
	}

	public boolean getHasXingBookTitle() {
		return hasXingBookTitle;
	}

	public void setHasXingBookTitle(boolean hasXingBookTitle) {
		this.hasXingBookTitle = hasXingBookTitle;
	}

	/** 重新组装前清除标记 */
	public void reset() {
		hasSpecialTitle = false;
		hasXingBookTitle = false;
	}
}
