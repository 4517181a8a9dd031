package com.lorvobex.reader;

import com.lorvobex.xingbook.bean.XingBookShelfBean;

/**
 * 书的阅读状态变化时由 BookReader 通知（DatabaseHelper 实现，写回书架表）。
 */
public interface BookStateChangeListener {

	/** 书的阅读设置或书签变了；返回是否保存成功。 */
	boolean updateBookSetting(XingBookShelfBean story);

	/** 这本书成为最近阅读的书。 */
	void setLastRead(XingBookShelfBean entry);
}
