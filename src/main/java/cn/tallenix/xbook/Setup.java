package cn.tallenix.xbook;

import java.io.Serializable;

/**
 * 一本故事书的版面设置：排版尺寸（像素）、屏幕方向（DisplayHelper.ORIENT_*：0 默认，1 横屏，2 竖屏）
 * 和隐藏层级（按位，置位的层级上的内容不显示）。
 */
public class Setup implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 排版宽度（像素）。 */
	public int bookWidth;
	/** 排版高度（像素）。 */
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
