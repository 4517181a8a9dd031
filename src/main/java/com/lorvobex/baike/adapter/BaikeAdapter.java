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
 * 百科“全部”列表的适配器：百科条目（0xD0）用带名称的方形封面格（BlockItemUI），
 * 点击由 BlockItemUI 按资源类型打开百科详情。其他类型不生成视图。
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
			// 用一个只带尺寸的数据块让格子显示名称并使用统一的封面大小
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
