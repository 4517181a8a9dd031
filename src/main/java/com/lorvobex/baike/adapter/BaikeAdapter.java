package com.lorvobex.baike.adapter;

import android.app.Activity;

import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.adapter.BaseAllAdapter;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.LoadingMoreUI;
import com.lorvobex.service.download.ViewDownloadListener;
import com.lorvobex.ui.item.BlockItemUI;

import java.lang.ref.WeakReference;

/**
 * Adapter of the encyclopedia "all" list: encyclopedia entries (0xD0) use a square cover cell with a
 * name (BlockItemUI); on a click BlockItemUI opens the encyclopedia detail by resource type. Other
 * types get no view.
 */
public class BaikeAdapter extends BaseAllAdapter {

	private static final int BASE_THUMB_SIZE = 224;

	public BaikeAdapter(Activity aAct, LoadingMoreUI.Callback aloadingMoreCallback) {
		super(aAct, aloadingMoreCallback);
	}

	@Override
	public IXbResUI getXbResUI(int aReserveID, boolean needPaddingH) {
		IXbResUI vResUI = null;
		if (XbResourceType.getBaseType(aReserveID) == XbResourceType.XBRESTYPE_BAIKE) {
			// A block carrying only the size makes the cell show the name and use a uniform cover size
			XbResourceBlock sizeBlock = new XbResourceBlock();
			sizeBlock.imgWidth = BASE_THUMB_SIZE;
			sizeBlock.imgHeight = BASE_THUMB_SIZE;
			sizeBlock.hasName = true;
			vResUI = new BlockItemUI(act, uiScale, needPaddingH, true, sizeBlock);
		}
		if (vResUI != null && vResUI instanceof ViewDownloadListener) {
			downViewRefs.add(new WeakReference<ViewDownloadListener>((ViewDownloadListener) vResUI));
		}
		return vResUI;
	}
}
