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
	 * @param blockResType 资源所在块的资源类型
	 * @param needTopPadding 是否显示顶部间距
	 */
	public void setData(XbResource xbResource, int blockResType, boolean needTopPadding);
}
