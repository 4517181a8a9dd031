/*
 * Holds a message box's title, text, two button labels and an int, what.
 */
package com.lorvobex.ui;

public class XbMessageInfo
{
	public String title, message, btn1Label, btn2Label;
	public int what;

}
