/*
 * Draws one line of text itself and, when the text is wider than the view, scrolls it left in a
 * loop. onDraw measures the text and either draws it once at the gravity position, or draws it
 * twice with a gap at titleOffset and switches marquee mode on. Switching it on starts a thread
 * running run, which moves titleOffset and requests redraws until the mode is switched off. Waits
 * on syncObj make the pauses, and notify wakes that thread early when the mode ends.
 */
package com.lorvobex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.view.Gravity;
import android.view.View;

@SuppressLint("ViewConstructor")
public class MarqueeTextView extends View implements Runnable {
	
	/**
	 * Static, so all instances share one Paint; onDraw therefore sets size and colour on every
	 * draw.
	 */
	private static Paint paint = null;
	/* 显示的字符串 */
	private String title;
	private int height = 0, width = 0;
	/* 线程同步锁 */
	private Object syncObj = new Object();
	private float textsize = 20;
	private int textcolor = 0xFFFFFFFF;
	private int gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	
	public boolean useMarquee = true;
	/** 是否需要滚动显示文字字符串 */
	private boolean needMarquee = false;
	/** 当前滚动的位移量 */
	private int titleOffset = 0;
	private float mTextWidth, addWidth;

	public MarqueeTextView(Context context) {
		super(context);
		if (paint == null) {
			paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFFFFFFFF);
			paint.setTextAlign(Paint.Align.LEFT);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		width = right - left;
		height = bottom - top;
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDetachedFromWindow() {
		// onDraw starts the marquee again once the view is attached and drawn.
		setNeedMarquee(false);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setTextSize(textsize);
		paint.setColor(textcolor);
		if ((null == title) || ("".equals(title))) {
			return;	
		}
		mTextWidth = paint.measureText(title);
		FontMetrics fm = paint.getFontMetrics();
		// Baseline that centres the glyphs vertically. Ascent is negative, so (height - descent -
		// ascent) / 2 puts the middle of the text box at height / 2.
		float textY = (height - fm.descent - fm.ascent) / 2;
		if (mTextWidth > width && useMarquee) {// 文本内容宽度大于view宽度，则使它跑马灯。
			addWidth = paint.measureText("        ");
			// The second copy follows after the gap. Once the offset has moved left by the text
			// width plus the gap, the second copy sits where the first began.
			canvas.drawText(title + "        " + title, titleOffset, textY, paint);
			setNeedMarquee(true);
		} else {
			float textX = 0;
			if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
				textX = 0;
			} else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
				textX = width - mTextWidth;
			} else {
				textX = (width - mTextWidth) / 2;
			}
			setNeedMarquee(false);
			canvas.drawText(title, textX, textY, paint);
		}
	}

	@Override
	public void run() {
		// 刚开始暂停 2s，让用户阅读文字
		try {
			synchronized (syncObj) {
				syncObj.wait(2000);
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Each pass moves the text one pixel left and requests a redraw from this background
		// thread. Passes are 20 ms apart, and the thread exits once marquee mode is off.
		while (getNeedMarquee()) {
			try {
				if (0 == titleOffset) {
					// 位移处于开始位置，停留 1.5s，让用户阅读文字。
					postInvalidate();
					titleOffset--;

					synchronized (syncObj) {
						syncObj.wait(1500);
					}
				} else {
					postInvalidate();
					titleOffset--;
					// For example, with text 300 px wide and a 40 px gap, the offset returns to 0
					// after reaching -340.
					if (Math.abs(titleOffset) >= (mTextWidth + addWidth)) {
						// 已经完全在左侧消失。使位移重新归零。
						titleOffset = 0;
					}

					synchronized (syncObj) {
						syncObj.wait(20);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private synchronized boolean getNeedMarquee() {
		return needMarquee;
	}

	/**
	 * Acts only on a real change, so at most one thread is started per off-to-on switch. Switching
	 * off wakes a waiting thread so it rechecks the flag and exits.
	 */
	private synchronized void setNeedMarquee(boolean need) {
		if (needMarquee != need) {
			titleOffset = 0;
			if (need) {
				needMarquee = true;
				new Thread(this).start();
			} else {
				needMarquee = false;
				synchronized (syncObj) {
					syncObj.notify();// 唤醒线程
				}
			}
		}
	}

	/**
	 * 设置显示的文字。
	 * @param title
	 */
	public void setTitle(String title) {
		// Clears the offset and the cached width so new text starts at the left edge. The next
		// onDraw decides again whether to scroll.
		titleOffset = 0;
		mTextWidth = 0;
		this.title = title;
		invalidate();
	}
	
	/**
	 * 获得文字大小。
	 */
	public float getTextsize() {
		return textsize;
	}

	/**
	 * This setter and the colour and gravity setters do not invalidate, so a change shows only on
	 * the next draw.
	 */
	public void setTextsize(float textsize) {
		this.textsize = textsize;
	}

	public int getTextcolor() {
		return textcolor;
	}

	public void setTextcolor(int textcolor) {
		this.textcolor = textcolor;
	}
	
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}
}
