package com.lorvobex.anima;

import java.io.Serializable;

/**
 * A point in pixels, used as an animation end point and to move a book item.
 */
public class Point implements Serializable {

	private static final long serialVersionUID = 1L;

	public float x;
	public float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "Point(" + x + "," + y + ")";
	}
}
