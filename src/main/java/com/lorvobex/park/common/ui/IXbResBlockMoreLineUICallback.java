/*
 * Supplies the view for one resource, chosen by resource type and block.
 */
package com.lorvobex.park.common.ui;

import com.lorvobex.park.bean.XbResourceBlock;

public interface IXbResBlockMoreLineUICallback {
	public IXbResUI getXbResUI(int resType, XbResourceBlock xbResourceBlock); //包含资源块信息，索引信息等
}
