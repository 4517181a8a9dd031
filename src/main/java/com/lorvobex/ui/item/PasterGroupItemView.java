package com.lorvobex.ui.item;

/**
 * The sticker item of a page, whose scroll views (PasterScrollView, PasterHorizontalScrollView)
 * hand it each touch-up. No page of the books read here has one, so a touch-up does nothing.
 */
public class PasterGroupItemView {

	public void doUp(int x, int y, boolean moveToTarget) {
	}
}
