/*
 * Holds an integer tag and a rectangle built from position and size, with right = x + w and bottom
 * = y + h.
 */
package com.lorvobex.ui;

import android.graphics.RectF;

public class GroupInfo {
	private RectF initRect;
	private int tag;
	
	public GroupInfo(float x,float y,float w,float h)
	{
		this.initRect=new RectF(x, y, x+w, y+h);
	}
	
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	
	public RectF getInitRect()
	{
		return initRect;
	}
}
