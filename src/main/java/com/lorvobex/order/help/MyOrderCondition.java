package com.lorvobex.order.help;

/**
 * Assembly condition of the "my orders" list: when several data blocks share one condition, it records whether
 * the "monthly subscription" (包月订购) and "single book" (单本订购) titles have been added, so that each
 * kind of title appears only once (see XbResourceBlock.getOrderData).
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

	/** Clears the flags before assembling again */
	public void reset() {
		hasSpecialTitle = false;
		hasXingBookTitle = false;
	}
}
