package com.lorvobex.reader;

import com.lorvobex.xingbook.bean.XingBookShelfBean;

/**
 * Notified by BookReader when a book's reading state changes (implemented by DatabaseHelper, which
 * writes it back to the bookshelf table).
 */
public interface BookStateChangeListener {

	/** The book's reading settings or bookmarks changed; returns whether saving succeeded. */
	boolean updateBookSetting(XingBookShelfBean story);

	/** This book becomes the most recently read book. */
	void setLastRead(XingBookShelfBean entry);
}
