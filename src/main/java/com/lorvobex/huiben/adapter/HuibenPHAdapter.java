package com.lorvobex.huiben.adapter;

import android.app.Activity;

import com.lorvobex.park.adapter.BasePHAdapter;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.LoadingMoreUI;

/**
 * Picture-book ranking ("排行") and collection lists: one book per row.
 */
public class HuibenPHAdapter extends BasePHAdapter {

	public HuibenPHAdapter(Activity aAct) {
		super(aAct);
	}

	/**
	 * With a footer that ends the list (its tap goes to the callback).
	 */
	public HuibenPHAdapter(Activity aAct, LoadingMoreUI.Callback aloadingMoreCallback) {
		super(aAct, aloadingMoreCallback);
	}

	@Override
	public void onDataChange() {
	}

	@Override
	public IXbResUI getXbResUI(int aReserveID, boolean needPaddingH) {
		return HuibenAllAdapter.createHuibenUI(act, uiScale, aReserveID, needPaddingH);
	}
}
