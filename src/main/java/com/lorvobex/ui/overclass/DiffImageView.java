/*
 * Stamps a marker bitmap at the top-left corner of each rectangle added through drawMyOval, on top
 * of the normal image. Every constructor loads the marker from the package's drawable resource
 * looked up by name. The rectangle list is locked on its own monitor in onDraw, drawMyOval and
 * clear. drawMyOval requests a redraw with postInvalidate, but clear does not, so cleared markers
 * stay visible until something else redraws the view.
 */
package com.lorvobex.ui.overclass;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class DiffImageView extends ImageView {
	Bitmap bitmapQuan;
	public ArrayList<RectF> rectFs = new ArrayList<RectF>();

	public DiffImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = context.getResources();
		bitmapQuan = ((BitmapDrawable) res.getDrawable(res.getIdentifier(
				context.getPackageName() + ":drawable/diffgame_quan", null,
				null))).getBitmap();
	}
	public DiffImageView(Context context) {
		super(context);
		Resources res = context.getResources();
		bitmapQuan = ((BitmapDrawable) res.getDrawable(res.getIdentifier(
				context.getPackageName() + ":drawable/diffgame_quan", null,
				null))).getBitmap();
	}
	public DiffImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		bitmapQuan = ((BitmapDrawable) res.getDrawable(res.getIdentifier(
				context.getPackageName() + ":drawable/diffgame_quan", null,
				null))).getBitmap();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized (rectFs) {
			int len = rectFs.size();

			for (int i = 0; i < len; i++) {
				// Only left and top are read, so a rectangle's width and height have no effect on
				// where or how big the marker is.
				canvas.drawBitmap(bitmapQuan, rectFs.get(i).left,
						rectFs.get(i).top, null);
			}
		}
	}

	public void drawMyOval(RectF rectF) {
		synchronized (rectFs) {
			rectFs.add(rectF);
		}
		postInvalidate();
	}

	public void clear() {
		synchronized (rectFs) {
			rectFs.clear();
		}
	}
}
