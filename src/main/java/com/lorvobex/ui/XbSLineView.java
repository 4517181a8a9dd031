/*
 * Draws one line of text, with an optional icon, and horizontal rules filling the space beside it,
 * like a titled separator. Style comes from the public fields and setLineData, and onDraw reads
 * its size from rect, which onLayout or setSize fills in. Gravity aligns the text left, right or
 * centre, and the rule is drawn on the opposite side, or on both sides when centred.
 */
package com.lorvobex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;

public class XbSLineView extends View
{
	public String text = null;
	public int textColor = 0xffffffff;
	public float textSize = DEFAULT_TEXTSIZE;
	public int gravity = Gravity.CENTER;
	public Typeface textTypeface = Typeface.DEFAULT;
	public int padding = 0;
	public Bitmap icon = null;
	public Paint paint = null;

	private static final int DEFAULT_TEXTSIZE = 16;
	private int lineColor = 0xff888888;
	private float lineStroke = 1;
	private RectF rect;
	private float linePLeft, linePRight;

	public XbSLineView(Context context)
	{
		super(context);

		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		rect = new RectF();
	}

	/**
	 * plLeft and plRight inset the rule ends from the view's left and right edges.
	 */
	public void setLineData(int lineColor, float plLeft, float plRight)
	{
		this.lineColor = lineColor;
		this.linePLeft = plLeft;
		this.linePRight = plRight;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float x = -1;
		float textRight = -1;
		if (text != null && !"".equals(text))
		{
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTypeface(textTypeface);
			Paint.FontMetrics fm = paint.getFontMetrics();

			float textWidth = paint.measureText(text);
			// With left gravity and an icon, the text starts after the icon and two paddings; the
			// icon step below then puts the icon at x = padding.
			if ((gravity & Gravity.LEFT) == Gravity.LEFT)
			{
				if (icon != null)
					x = padding * 2 + icon.getWidth();
				else
					x = padding;
			}
			else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT)
				x = rect.right - textWidth - padding;
			else
				x = (rect.right - textWidth - (icon == null ? 0 : icon.getWidth()) - padding) / 2;

			// Centres the text vertically, since ascent is negative: height 40, ascent -12 and
			// descent 3 give a baseline of (40 - 3 + 12) / 2 = 24.5.
			float y = (rect.bottom - fm.descent - fm.ascent) / 2;
			canvas.drawText(text, x, y, paint);
			textRight = x + textWidth;
		}
		// With no text, x and textRight stay -1, and the icon and rules are positioned from that
		// value.
		float imgX = x;
		if (icon != null)
		{
			float y = ( rect.bottom - icon.getHeight()) / 2;
			// The icon is always drawn to the left of the text, one padding away.
			imgX -= (icon.getWidth() + padding);
			paint.setTypeface(Typeface.DEFAULT);
			canvas.drawBitmap(icon, imgX, y, null);
		}

		paint.setStrokeWidth(lineStroke);
		paint.setColor(lineColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStyle(Paint.Style.FILL);

		// The cast truncates, e.g. height 40 and stroke 1 give a line at y = 19.
		int lineY = (int) ((rect.bottom - lineStroke) / 2);
		if ((gravity & Gravity.LEFT) == Gravity.LEFT)
			canvas.drawLine(textRight + padding, lineY, rect.right - linePRight, lineY, paint);
		else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT)
			canvas.drawLine(linePLeft, lineY, x - padding, lineY, paint);
		else
		{
			canvas.drawLine(linePLeft, lineY, x - padding, lineY, paint);
			canvas.drawLine(textRight + padding, lineY, rect.right - linePRight, lineY, paint);
		}
	}

	/**
	 * Sets the drawing size without a layout pass; the next onLayout overwrites it with the real
	 * bounds.
	 */
	public void setSize(int width, int height)
	{
		rect.right = width;
		rect.bottom = height;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		rect.right = right - left;
		rect.bottom = bottom - top;
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Applies the same paint settings as onDraw so the width matches what is drawn, and leaves the
	 * shared paint in that state.
	 */
	public float getTextWidth()
	{
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(textTypeface);
		return paint.measureText(text);
	}
}
