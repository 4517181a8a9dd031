/*
 * Supplies the view for one resource in a block row, chosen by resource type and optionally by
 * block style, resource and block.
 */
package com.lorvobex.park.common.ui;

import com.lorvobex.bean.XbResource;
import com.lorvobex.park.bean.XbResourceBlock;

public interface IXbResBlockLineUICallback {
	public IXbResUI getXbResUI(int resType);
	public IXbResUI getXbResUI(int resType, int blockStyle, XbResource xbResource, XbResourceBlock xbResourceBlock);		//包含资源块信息，索引信息等
}
