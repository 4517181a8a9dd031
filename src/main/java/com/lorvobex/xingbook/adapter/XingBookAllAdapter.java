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
		IXbResUI vResUI = createBookUI(act, uiScale, aReserveID, needPaddingH, callback);
		addDownView(vResUI);
		return vResUI;
	}

	/**
	 * A book row when the book fills a list row, a cover icon inside a row block, a series tile
	 * for a series; null for types other than 48 (故事书).
	 */
	public static IXbResUI createBookUI(Activity act, float uiScale, int resType, boolean needPaddingH,
			XingBookListItemUI.Callback callback) {
		if (XbResourceType.getBaseType(resType) != XbResourceType.XBRESTYPE_XINGBOOK) {
			return null;
		}
		if (XbResourceType.isSeriesType(resType)) {
			return new BlockXingBookItemUI_Series(act, uiScale, needPaddingH, true);
		}
		if (needPaddingH) {
			return new XingBookListItemUI(act, uiScale, callback, null);
		}
		return new BlockXingBookItemUI_Icon(act, uiScale);
	}
}
