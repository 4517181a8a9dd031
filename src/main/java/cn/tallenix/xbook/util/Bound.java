package cn.tallenix.xbook.util;

import java.io.Serializable;

/**
 * A rectangle in pixels: left x, top y, width w and height h.
 */
public class Bound implements Serializable {

	private static final long serialVersionUID = 1L;

	public int x;
	public int y;
	public int w;
	public int h;

	public Bound(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	@Override
	public String toString() {
		return "Bound[" + x + "," + y + "," + w + "x" + h + "]";
	}
}
