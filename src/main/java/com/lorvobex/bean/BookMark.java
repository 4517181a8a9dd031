/*
 * A serializable base for reading marks; subclasses report whether a mark is set and clear it.
 */
package com.lorvobex.bean;

import java.io.Serializable;

public abstract class BookMark implements Serializable {
	
	private static final long serialVersionUID = -3630885106699616831L;

	public abstract boolean hasMark();
	
	public abstract void clear();

}
