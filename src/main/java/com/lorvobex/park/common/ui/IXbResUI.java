package com.lorvobex.park.common.ui;

import com.lorvobex.bean.XbResource;

public interface IXbResUI {
	/**
	 * Resource type this item view renders.
	 */
	public int getResType();
	/**
	 * 为元素设置资源
	 * @param xbResource 资源
	 * @param indexInBlock 资源在块中的位置:0开始
	 * @param hasMore 是否还有更多资源
	 */
	public void setData(XbResource xbResource, int indexInBlock, boolean hasMore);
}
