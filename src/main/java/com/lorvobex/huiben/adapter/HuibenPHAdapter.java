package com.lorvobex.huiben.adapter;

import android.app.Activity;

import com.lorvobex.park.adapter.BasePHAdapter;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.LoadingMoreUI;

import java.util.ArrayList;

/**
 * Picture-book ranking ("排行") and collection lists: one book per row.
 */
public class HuibenPHAdapter extends BasePHAdapter {

	private String curDataTag;

	public HuibenPHAdapter(Activity aAct) {
		super(aAct);
	}

	/**
	 * With a footer that ends the list (its tap goes to the callback).
	 */
	public HuibenPHAdapter(Activity aAct, LoadingMoreUI.Callback aloadingMoreCallback) {
		super(aAct, aloadingMoreCallback);
	}

	/**
	 * Shows one category's objects (a collection list grouped by category).
	 */
	public void setData(ArrayList<Object> list, int resType, String title, String tag) {
		curDataTag = tag;
		super.setData(list);
	}

	@Override
	public void onDataChange() {
	}

	@Override
	public IXbResUI getXbResUI(int aReserveID, boolean needPaddingH) {
		return HuibenAllAdapter.createHuibenUI(act, uiScale, aReserveID, needPaddingH);
	}
}
