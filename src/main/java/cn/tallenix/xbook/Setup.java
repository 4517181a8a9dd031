package cn.tallenix.xbook;

import java.io.Serializable;

/**
 * Layout setup of a story book: layout size (pixels), screen orientation (DisplayHelper.ORIENT_*: 0 default,
 * 1 landscape, 2 portrait) and hidden levels (bit mask; content on levels whose bit is set is not shown).
 */
public class Setup implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Layout width (pixels). */
	public int bookWidth;
	/** Layout height (pixels). */
	public int bookHeigth;

	private int screenOrient;
	private int hideLevels;

	public Setup(int bookWidth, int bookHeigth, int screenOrient, int hideLevels) {
		this.bookWidth = bookWidth;
		this.bookHeigth = bookHeigth;
		this.screenOrient = screenOrient;
		this.hideLevels = hideLevels;
	}

	public int getScreenOrient() {
		return screenOrient;
	}

	public int getHideLevels() {
		return hideLevels;
	}
}
