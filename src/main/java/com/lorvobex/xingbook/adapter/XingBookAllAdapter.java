package com.lorvobex.xingbook.adapter;

import android.app.Activity;

import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.adapter.BaseAllAdapter;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.LoadingMoreUI;
import com.lorvobex.xingbook.ui.BlockXingBookItemUI_Icon;
import com.lorvobex.xingbook.ui.BlockXingBookItemUI_Series;
import com.lorvobex.xingbook.ui.XingBookListItemUI;

/**
 * Story-book list (a series' books, the book catalogue): one XingBookListItemUI row per book,
 * whose read, download and detail taps go to the callback. Books inside row blocks are shown as
 * cover icons, series as series tiles.
 */
public class XingBookAllAdapter extends BaseAllAdapter {

	private XingBookListItemUI.Callback callback;

	public XingBookAllAdapter(Activity aAct, XingBookListItemUI.Callback callback,
			LoadingMoreUI.Callback aloadingMoreCallback) {
		super(aAct, aloadingMoreCallback);
		this.callback = callback;
	}

	@Override
	public IXbResUI getXbResUI(int aReserveID, boolean needPaddingH) {
		IXbResUI vResUI = null;
		int vBaseType = XbResourceType.getBaseType(aReserveID);
		boolean vIsSeries = XbResourceType.isSeriesType(aReserveID);
		// 48: 故事书
		if (vBaseType == 48) {
			if (vIsSeries) {
				vResUI = new BlockXingBookItemUI_Series(act, uiScale, needPaddingH, true);
			} else if (needPaddingH) {
				vResUI = new XingBookListItemUI(act, uiScale, callback, null);
			} else {
				vResUI = new BlockXingBookItemUI_Icon(act, uiScale);
			}
		}
		addDownView(vResUI);
		return vResUI;
	}
}
