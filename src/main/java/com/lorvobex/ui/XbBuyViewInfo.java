/*
 * Holds each buy-bar slot's id, label and VIP flag; ids at or below zero hide slots.
 */
package com.lorvobex.ui;

public class XbBuyViewInfo {
	public int leftId;
	public int centerId;
	public int rightId;
	public String leftText;
	public String centerText;
	public String rightText;
	public boolean leftVip;
	public boolean centerVip;
	public boolean rightVip;
}
