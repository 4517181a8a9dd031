/*
 * Callback reporting a touched object and a position; PinItemImageView passes null on release.
 */
package com.lorvobex.ui.overclass;

public interface ObjectTouchedListener {
	void onObjectTouched(Object obj, int posX, int posY);
}
