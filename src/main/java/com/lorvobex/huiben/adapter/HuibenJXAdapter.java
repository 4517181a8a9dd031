package com.lorvobex.huiben.adapter;

import android.app.Activity;

import com.lorvobex.park.adapter.BaseJXAdapter;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.XbResBlockTitleUI;

/**
 * The picture-book featured page ("精选"): block titles with their "more" link, banners and rows
 * of picture-book tiles.
 */
public class HuibenJXAdapter extends BaseJXAdapter {

	public HuibenJXAdapter(Activity aAct, XbResBlockTitleUI.Callback aBlockTitleCallback) {
		super(aAct, aBlockTitleCallback);
	}

	@Override
	public IXbResUI getXbResUI(int aReserveID, boolean needPaddingH) {
		return HuibenAllAdapter.createHuibenUI(act, uiScale, aReserveID, needPaddingH);
	}
}
