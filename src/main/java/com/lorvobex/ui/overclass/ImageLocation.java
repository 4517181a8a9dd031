/*
 * Mutable pair of integer x and y coordinates held in public fields.
 */
package com.lorvobex.ui.overclass;

public class ImageLocation {

	public ImageLocation(int xpos, int ypos) {
		x = xpos;
		y = ypos;
	}

	public int x;

	public int y;

}
