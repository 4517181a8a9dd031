package com.lorvobex.park.adapter;

import android.app.Activity;

import com.lorvobex.bean.XbResource;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.common.ui.LoadingMoreUI;

import java.util.ArrayList;

/**
 * Adapter of a ranking ("排行") or collection list: the objects of XbResourceBlock.getPHData(),
 * i.e. rows of items or single numbered resources. Built with a "load more" callback it ends in a
 * footer that asks for the next page; without one the list is shown whole.
 */
public abstract class BasePHAdapter extends BaseAllAdapter {

	public BasePHAdapter(Activity act) {
		super(act, null, false);
	}

	public BasePHAdapter(Activity act, LoadingMoreUI.Callback loadingMoreCallback) {
		super(act, loadingMoreCallback, true);
	}

	/**
	 * Shows one category of a collection (e.g. "我的收藏" split by catalogue): its resources are
	 * laid out like a ranking of that type (rows of tiles for series, one row per single item).
	 *
	 * @param list the category's resources (null for none)
	 * @param resType the category's resource type, -1 for none
	 * @param title the category's title (not shown here)
	 * @param tag the category's tag (not used here)
	 */
	public void setData(ArrayList<Object> list, int resType, String title, String tag) {
		if (list == null || resType == -1) {
			setData(list);
			return;
		}
		XbResourceBlock block = new XbResourceBlock();
		block.setResType(resType);
		ArrayList<Object> shown = new ArrayList<Object>();
		for (Object o : list) {
			if (o instanceof XbResource) {
				block.addXbResource((XbResource) o);
			} else if (o != null) {
				shown.add(o);
			}
		}
		if (shown.size() == 0) {
			shown = block.getPHData(false);
		} else {
			// Already display objects (rows, titles): shown as they are, items in their place.
			shown = new ArrayList<Object>(list);
		}
		setData(shown);
	}

	/**
	 * Called after the shown data was replaced or extended, e.g. to recount selections.
	 */
	@Override
	public abstract void onDataChange();
}
