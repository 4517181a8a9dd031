/*
 * A contract for a view that shows one resource block, optionally with inverted background
 * colours, and reports its resource type.
 */
package com.lorvobex.park.common.ui;

import com.lorvobex.park.bean.XbResourceBlock;

public interface IBlockUI {
	public void setData(XbResourceBlock resourceBlock);
	public void setData(XbResourceBlock resourceBlock, boolean colorInverse);	//colorInverse: 背景色是否要颠倒
	
	public int getResType();
}
