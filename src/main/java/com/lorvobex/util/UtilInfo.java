package com.lorvobex.util;

import com.lorvobex.xingbook.bean.XingBookBean;

/**
 * Holds the book being paid for on the Migu web pay page, so XbWebView can report the pay
 * result for it once the page answers.
 */
public class UtilInfo {

	private static UtilInfo instance;

	private XingBookBean book;

	private UtilInfo() {
	}

	public static synchronized UtilInfo getInstance() {
		if (instance == null) {
			instance = new UtilInfo();
		}
		return instance;
	}

	/** The book of the running web payment; null when none was set. */
	public XingBookBean getBook() {
		return book;
	}
}
