/*
 * Holds shared base spacing and color values in unscaled units, and picks an item's left margin
 * from its position and resource base type.
 */
package com.lorvobex.park.common.ui;

import com.lorvobex.common.XbResourceType;

public class XbResBlockUIData {
	public  static final int BASE_RECOMMEND_ICON_SIZE = 28;
	public  static int BASE_VIDEO_SPACINGH = 28;
	public  static final int BASE_BANNER_IMGHEIGHT = 380;
	public  static int BASE_MARGINH = 26;
	/**
	 * Copied once at class initialization, so assigning BASE_MARGINH later does not change it.
	 */
	public  static int BASE_MARGINV = BASE_MARGINH;
	
	public static int COLOR_MORE_PRESSED_TEXTCOLOR = 0xffcccccc;
	
	/**
	 * The first item always gets BASE_MARGINH. Other items get BASE_VIDEO_SPACINGH for video, erge
	 * and tingting base types, 24 for huiben, xingbook and class, and 0 for any other type.
	 * Callers multiply the result by their own scale.
	 */
	public static int getLeft(int restype, boolean isfirst) {
		int left=0;
        if (isfirst){
    		left = BASE_MARGINH;
    		return left;
    	}
        int basetype = XbResourceType.getBaseType(restype);
        if (basetype == XbResourceType.XBRESTYPE_VIDEO){
    		left = BASE_VIDEO_SPACINGH;
		} else if (basetype == XbResourceType.XBRESTYPE_ERGE){
    		left = BASE_VIDEO_SPACINGH;
		} else if (basetype == XbResourceType.XBRESTYPE_TINGTING){
    		left = BASE_VIDEO_SPACINGH;
		} else if (basetype == XbResourceType.XBRESTYPE_HUIBEN){
            left = 24;
        } else if (basetype == XbResourceType.XBRESTYPE_XINGBOOK){
            if (XbResourceType.isSeriesType(restype))
                left = 24;
            else
                left = 24;
        } else if (basetype == XbResourceType.XBRESTYPE_CLASS){
            left = 24;
        }
		return left;
	}
}
