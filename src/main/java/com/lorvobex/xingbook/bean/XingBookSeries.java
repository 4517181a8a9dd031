/*
 * Groups book resources into a series whose type is derived from the book type, and refreshes each
 * item's download state from the local database.
 */
package com.lorvobex.xingbook.bean;

import com.lorvobex.bean.XbResource;
import com.lorvobex.bean.XbResourceSeries;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.service.download.DownloadResouceBean;

import java.util.ArrayList;

public class XingBookSeries extends XbResourceSeries {
	private static final long serialVersionUID = -7119358382582789814L;

	public XingBookSeries(){
		super(XbResourceType.getSeriesType(XbResourceType.XBRESTYPE_XINGBOOK));
	}

	public void clearXingbooks(){
		this.getItems().clear();
	}

	public void checkXingbookDownState(){
		ArrayList<Object> items = this.getItems();
		// Returns early when there are no items or no database helper, leaving every state as it
		// was.
		if(items == null || items.size() <= 0)return;
		DatabaseHelper databaseHelper = Manager.getInstance().getDatabaseHelper();
		if(databaseHelper == null)return;
		// Each item must be an XbResource; its state is looked up by its resource type and id.
		for(Object item : items){
			((XbResource)item).setDownstate(XbResourceType.getDownstate(
					databaseHelper, ((XbResource)item).getResType(), ((XbResource)item).getOrid()));
		}
	}

	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		return null;
	}
}
