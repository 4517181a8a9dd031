/*
 * Plain data holder pairing the value, event and bg strings and an int size with a Bound for text
 * and a list of ViewItem entries. It does no work of its own: every field has a plain getter and
 * setter, and setViewItems keeps the given list itself.
 */
package com.lorvobex.bean;

import cn.tallenix.xbook.util.Bound;

import java.util.ArrayList;

public class Series {
	private String value;
	private String event;
	private String bg;
	private int size;
	private Bound textBound;
	private ArrayList<ViewItem> viewItems;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public Bound getTextBound() {
		return textBound;
	}

	public void setTextBound(Bound textBound) {
		this.textBound = textBound;
	}

	public ArrayList<ViewItem> getViewItems() {
		return viewItems;
	}

	public void setViewItems(ArrayList<ViewItem> viewItems) {
		this.viewItems = viewItems;
	}
}
