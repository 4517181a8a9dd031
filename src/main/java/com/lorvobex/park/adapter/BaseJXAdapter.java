package com.lorvobex.park.adapter;

import android.app.Activity;

import com.lorvobex.park.common.ui.XbResBlockTitleUI;

/**
 * Adapter of a channel's "精选" (featured) page: the objects of XbResourceBlock.getJXDatas(), i.e.
 * block titles with their "more" link, banners and rows of items. The page is loaded at once, so
 * there is no "load more" footer.
 */
public abstract class BaseJXAdapter extends BaseAllAdapter {

	public BaseJXAdapter(Activity act, XbResBlockTitleUI.Callback blockTitleCallback) {
		super(act, null, false);
		this.blockTitleCallback = blockTitleCallback;
	}
}
