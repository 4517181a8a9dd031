/*
 * Finger-painting view that builds each stroke in a Path and commits it to an offscreen bitmap,
 * which onDraw paints before the stroke still in progress. Callers drive a stroke with
 * touch_start, then touch_move for each sample, then touch_up. changedBrushMode sets width, cap
 * and effects per mode. In erase mode the paint uses CLEAR, and strokes are committed on every
 * move instead of on release. clearAll wipes the bitmap but leaves the redraw to the caller.
 */
package com.lorvobex.ui.overclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorvobex.common.DisplayHelper;

public class DrawImageView extends ImageView {

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath;
	private Paint mBitmapPaint;
	private Paint mPaint;
	private MaskFilter mBlur;
	boolean eraseMode = false;

	public static final int BRUSH_MODE_QIANBI = 0;
	public static final int BRUSH_MODE_LABI = 1;
	public static final int BRUSH_MODE_MAKEBI = 2;
	public static final int BRUSH_MODE_SHUIBI = 3;
	public static final int BRUSH_MODE_SHUIFENBI = 4;
	public static final int BRUSH_MODE_ERASE = 5;

	public DrawImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDrawing();
	}

	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawing();
	}

	private void initDrawing() {
		// The bitmap is sized from DisplayHelper's static display dimensions, not the view's;
		// createBitmap throws if either is zero, and onSizeChanged never resizes it.
		mBitmap = Bitmap.createBitmap(DisplayHelper.displayWidth,
				DisplayHelper.displayHeight, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFFFF0000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);

		// Blur radius 8, attached to the paint only in BRUSH_MODE_SHUIBI.
		mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
	}

	public DrawImageView(Context context, DisplayHelper dHelper) {
		super(context);
		initDrawing();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		// The live path is not drawn in erase mode; erasing shows up only through the bitmap,
		// which touch_move updates.
		if (!eraseMode) {
			canvas.drawPath(mPath, mPaint);
		}
	}

	private static final float TOUCH_TOLERANCE = 4;
	private float mX, mY;

	public void touch_start(float x, float y) {
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	public void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// Samples closer than 4 px on both axes are skipped; otherwise a quadratic segment ends at
		// the midpoint, e.g. last (0,0) and new (10,2) give control (0,0) and end (5,1), which
		// smooths the line.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
		// The path is not reset here, so each move redraws the whole erase path so far onto the
		// bitmap.
		if (eraseMode) {
			mPath.lineTo(mX, mY);
			mCanvas.drawPath(mPath, mPaint);
		}
	}

	public void touch_up() {
		// Normal strokes are committed once here; erase strokes were already committed during the
		// moves.
		if (!eraseMode) {
			mPath.lineTo(mX, mY);
			mCanvas.drawPath(mPath, mPaint);
		}

		mPath.reset();
	}

	public void changedColor(int color) {
		mPaint.setColor(color);
	}

	public void changedBrushMode(int mode) {
		// Clearing the shared flags and effects first keeps blur or CLEAR from carrying over; an
		// unknown mode leaves the previous width and cap in place.
		eraseMode = false;
		mPaint.setMaskFilter(null);
		mPaint.setXfermode(null);
		switch (mode) {
		case BRUSH_MODE_QIANBI:
			mPaint.setStrokeWidth(4);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			break;
		case BRUSH_MODE_LABI:
			mPaint.setStrokeWidth(8);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			break;
		case BRUSH_MODE_MAKEBI:
			mPaint.setStrokeWidth(12);
			mPaint.setStrokeCap(Paint.Cap.SQUARE);
			break;
		case BRUSH_MODE_SHUIBI:
			mPaint.setStrokeWidth(20);
			mPaint.setMaskFilter(mBlur);
			mPaint.setStrokeCap(Paint.Cap.SQUARE);
			break;
		case BRUSH_MODE_SHUIFENBI:
			mPaint.setStrokeWidth(50);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			break;
		case BRUSH_MODE_ERASE:
			eraseMode = true;
			mPaint.setStrokeWidth(20);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setXfermode(new PorterDuffXfermode(
					android.graphics.PorterDuff.Mode.CLEAR));
			break;
		default:
			break;
		}
	}

	public void clearAll() {
		// Clears the backing bitmap to transparent without invalidating, so the erased result
		// appears only after the next redraw.
		mCanvas.drawColor(Color.TRANSPARENT,
				android.graphics.PorterDuff.Mode.CLEAR);
	}
}
