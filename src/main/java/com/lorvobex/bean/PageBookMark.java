/*
 * Stores one page index as a bookmark, where NOMARK (-1) means none. Null, empty or non-numeric
 * strings parse to NOMARK, and toString gives an empty string for that case, so the two
 * round-trip.
 */
package com.lorvobex.bean;

public class PageBookMark extends BookMark {
	
	public static final int NOMARK = -1;

	private static final long serialVersionUID = 8847252569621158756L;

	private int mark;

	public PageBookMark(String str) {
		if (str == null || "".equals(str)) {
			mark = NOMARK;
		} else {
			try {
				mark = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				mark = NOMARK;
			}
		}
	}

	public void setValue(int mark) {
		this.mark = mark;
	}

	public int getMark() {
		return mark;
	}

	public boolean hasMark() {
		return mark > NOMARK;
	}

	public String toString() {
		return (mark > NOMARK) ? String.valueOf(mark) : "";
	}

	@Override
	public void clear() {
		mark = NOMARK;
	}

}
