/*
 * Draws a string one character at a time, wrapping by hand at a fixed line width and at each '\n',
 * with rows spaced exactly textSize apart. getTextHeight runs the same wrapping loop without
 * drawing, so callers can size the view to fit. setWidth and setPadding together keep
 * textShowWidth equal to the given width minus the horizontal paddings. The Paint is reconfigured
 * from the public fields on every draw or measure, so those fields can be changed freely before
 * the next invalidate.
 */
package com.lorvobex.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.lorvobex.common.Manager;

public class XbTextView extends View {
	public String text;
	public float textSize;
	public int textColor = 0xFFAAAAAA;
	public Typeface textTypeface = Typeface.DEFAULT;

	/**
	 * Width available on one line. Until setWidth is called it is zero or negative, so each
	 * visible character starts a new row.
	 */
	private float textShowWidth;
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	private Paint paint = new Paint();

	public XbTextView(Activity act) {
		super(act.getApplicationContext());
		// Default size is 40 units times the horizontal UI scale.
		this.textSize = 40f * Manager.getUiScaleX(act);
	}

	public XbTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.textSize = 40f * Manager.getUiScaleX(null);
	}

	public XbTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.textSize = 40f * Manager.getUiScaleX(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTypeface(textTypeface);
		paint.setAntiAlias(true);

		int line = 0;
		if (text != null) {
			char[] textCharArray = text.toCharArray();
			float drawedWidth = 0;
			float charWidth;
			for (int i = 0; i < textCharArray.length; i++) {
				charWidth = paint.measureText(textCharArray, i, 1);

				// 换行处理
				if (textCharArray[i] == '\n') {
					line++;
					drawedWidth = 0;
					continue;
				}

				// 这一行已经写不下了
				if (textShowWidth - drawedWidth < charWidth) {
					line++;
					drawedWidth = 0;
				}

				// Rows are textSize apart, and subtracting the negative ascent lowers the baseline
				// so glyph tops sit at paddingTop; textSize 40, paddingTop 10, row 2 and ascent
				// -37 give 80 + 10 + 37 = 127.
				canvas.drawText(textCharArray, i, 1, paddingLeft + drawedWidth,
						line * textSize + paddingTop
								- paint.getFontMetrics().ascent, paint);

				drawedWidth += charWidth;
			}
		}
	}

	public void setWidth(int width) {
		// Uses the paddings already set; setPadding adjusts afterwards, so order does not matter.
		// setWidth(200) with paddings 10/10 gives 180, then setPadding(20, 0, 20, 0) gives 160.
		textShowWidth = width - paddingLeft - paddingRight;
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Adds back the old horizontal paddings before subtracting the new ones. The values are
		// not passed to View's own padding, so they only affect this class's drawing.
		textShowWidth += paddingLeft + paddingRight;
		paddingLeft = left;
		paddingRight = right;
		paddingTop = top;
		paddingBottom = bottom;
		textShowWidth = textShowWidth - paddingLeft - paddingRight;
	}

	/**
	 * Width of the whole text as one line, ignoring wrapping and newlines; 0 for null.
	 */
	public float getTextWidth() {
		paint.setColor(textColor);
		paint.setTextSize(textSize); // 字体大小
		paint.setTypeface(textTypeface);
		if (text == null) {
			return 0f;
		}
		return paint.measureText(text);
	}

	/**
	 * Repeats onDraw's wrapping so the height matches what is drawn; both loops must change
	 * together. Two line breaks with textSize 40 and paddings 10 + 10 give 3 × 40 + 20 = 140.
	 */
	public int getTextHeight() {
		int height;

		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTypeface(textTypeface);
		paint.setAntiAlias(true);

		int line = 0;
		if (text == null) {
			height = paddingTop + paddingBottom;
		} else {
			char[] textCharArray = text.toCharArray();
			float drawedWidth = 0;
			float charWidth;
			for (int i = 0; i < textCharArray.length; i++) {
				charWidth = paint.measureText(textCharArray, i, 1);

				if (textCharArray[i] == '\n') {
					line++;
					drawedWidth = 0;
					continue;
				}

				if (textShowWidth - drawedWidth < charWidth) {
					line++;
					drawedWidth = 0;
				}

				drawedWidth += charWidth;
			}
			height = (int) ((line + 1) * textSize + paddingBottom + paddingTop);
		}
		return height;
	}
}
