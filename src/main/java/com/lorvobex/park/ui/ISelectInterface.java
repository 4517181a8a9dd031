/*
 * Declares a selection contract: select mode, per-id changes and queries, and bulk select, clear
 * and delete.
 */
package com.lorvobex.park.ui;

public interface ISelectInterface {

	boolean hasSeleted();

	boolean selectAll();
	
	boolean clearSelected();

	boolean deleteSelected();
	
	boolean hasData();
	
	void setSelectMode(boolean isSelectMode);
	
	boolean isSelectMode();
	
	boolean changeSelected(String id);

	boolean isAllSelected();

	boolean isSelected(String id);
}
