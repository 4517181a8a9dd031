/*
 * Callback receiving the dragged object and the drag's raw start and end coordinates.
 */
package com.lorvobex.ui.overclass;

public interface DragOutListener {
	void onDragOut(Object obj, int startX, int startY, int endX, int endY);
}
