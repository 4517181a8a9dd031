package com.lorvobex.bean;

import cn.tallenix.xbook.util.Bound;

/**
 * One item of a Series: its value, the event it fires and where it is drawn. Every field stays
 * null until set.
 */
public class ViewItem {
	private String value;
	private String event;
	private Bound bound;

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

	public Bound getBound() {
		return bound;
	}

	public void setBound(Bound bound) {
		this.bound = bound;
	}
}
