/*
 * Resource that groups child items ordered by their od value. The constructor adds the series flag
 * to the type, parserList13Data reads a declared total from the record, and getTotal falls back to
 * the child count when no total was given. checkItemDownstate refreshes the download state of
 * every child resource, including those inside XbResourceBlock items, from the database.
 */
package com.lorvobex.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.service.download.DownloadResouceBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 
 * [经典资源系列，用于非系统包装的系列，用于保存系列资源、主题、专辑、频道类的视频和容器里的内容]<br/>
 */
public class XbResourceSeries extends XbResource {
    private static final long serialVersionUID = -6866786485289473039L;
	private int total = 0;
	private ArrayList<Object> items = new ArrayList<Object>();

	public XbResourceSeries(int resType) {
		// The series flag is ORed in before the base constructor normalises the type, so every
		// series carries it.
		super(resType | XbResourceType.XBRESTYPE_MARK_SERIES);
	}

	/**
	 * 本系列的完整个数，未设置时返回当前子项个数
	 * 
	 * @return
	 */
	public int getTotal() {
		// A total of 0 means none was set, so the current item count is returned instead.
		return total == 0 ? items.size() : total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<Object> getItems() {
		return items;
	}

	/**
	 * 调用完addItem方法后，请一定调用一次sortItems确保顺序
	 * 
	 * @param item
	 */
	public void addItem(Object item) {
		// Does not sort; addItems sorts once after adding its whole batch.
		items.add(item);
	}

	public void addItems(ArrayList<Object> items) {
		for (Object item : items) {
			addItem(item);
		}
		sortItems();
	}

	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		return null;
	}

	@Override
	public void parserList13Data(String info) {
		if (info != null) {
			String[] infos = info.split(",");
			if (infos.length >0) {
				// Only the first comma-separated value is used; an empty or absent segment leaves
				// total at 0.
				setTotal(StringUtil.toInt(infos[0], 0));
			}
		}
	}
	
	@Override
	public void parserList14Data(String info) {
		
	}

	/**
	 * 用对象里面的od来排顺序
	 */
	public void sortItems() {
		try {
			Collections.sort(items, new Comparator<Object>() {
				public int compare(Object o1, Object o2) {
					// Ascending by od; an item that is not an XbResource throws
					// ClassCastException, which is caught and printed below.
					return ((XbResource) o1).getOd() - ((XbResource) o2).getOd();

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void parserQita(String qInfo) {
		super.filterParserData(qInfo);
	}

	/**
	 * 检查联系下子项的下载状态，作用：某些界面（如视频展示时）有获取子项的时候，联系出来的对象的下载状态需要手动检查一下
	 */
	public void checkItemDownstate(DatabaseHelper dbHelper) {
		XbResource resource = null;
		// Plain XbResource items and the contents of XbResourceBlock items are looked up by type
		// and orid; items of any other class are skipped.
		if (getItems().size() > 0) {
			for (Object object : getItems()) {
				if (object instanceof XbResource) {
					resource = (XbResource) object;
					resource.setDownstate(XbResourceType.getDownstate(dbHelper, resource.getResType(), resource.getOrid()));
				} else if (object instanceof XbResourceBlock) {
					for (XbResource xbResource : ((XbResourceBlock)object).getContents()) {
						xbResource.setDownstate(XbResourceType.getDownstate(dbHelper, xbResource.getResType(), xbResource.getOrid()));
					}
				}
			}
		}
	}
}
