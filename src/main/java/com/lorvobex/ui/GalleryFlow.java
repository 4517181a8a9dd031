package com.lorvobex.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Cover flow: a Gallery whose middle item faces the viewer, while the items at the sides turn away
 * by their distance from the center (at most maxRotationAngle degrees) and move back, like a row of
 * opened books. CoverFlowAct shows the pages' thumbnails with it.
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {

	private final Camera camera = new Camera();
	/** The largest angle by which the side items turn away. */
	private int maxRotationAngle = 60;
	/** How far the middle item moves forward (negative is forward). */
	private int maxZoom = -120;
	private int coveflowCenter;

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setStaticTransformationsEnabled(true);
		// Draw the items in an order that lets those near the center cover those farther away
		setChildrenDrawingOrderEnabled(true);
	}

	private int getCenterOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		coveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childCenter = getCenterOfView(child);
		int childWidth = child.getWidth();
		int rotationAngle = 0;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		if (childWidth > 0 && childCenter != coveflowCenter) {
			rotationAngle = (int) (((float) (coveflowCenter - childCenter) / childWidth) * maxRotationAngle);
			if (Math.abs(rotationAngle) > maxRotationAngle) {
				rotationAngle = rotationAngle < 0 ? -maxRotationAngle : maxRotationAngle;
			}
		}
		transformImage(child, t, rotationAngle);
		return true;
	}

	private void transformImage(View child, Transformation t, int rotationAngle) {
		camera.save();
		Matrix matrix = t.getMatrix();
		int height = child.getHeight();
		int width = child.getWidth();
		int rotation = Math.abs(rotationAngle);
		// The nearer the middle, the further forward
		camera.translate(0f, 0f, 100f);
		if (rotation < maxRotationAngle) {
			float zoom = (float) (maxZoom + rotation * 1.5);
			camera.translate(0f, 0f, zoom);
		}
		camera.rotateY(rotationAngle);
		camera.getMatrix(matrix);
		matrix.preTranslate(-(width / 2f), -(height / 2f));
		matrix.postTranslate(width / 2f, height / 2f);
		camera.restore();
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The selected item is drawn last; the others by distance from it, farthest first
		int selected = getSelectedItemPosition() - getFirstVisiblePosition();
		if (selected < 0 || selected >= childCount) {
			return i;
		}
		if (i == childCount - 1) {
			return selected;
		}
		if (i < selected) {
			return i;
		}
		// i >= selected: the items on the right, from the farthest back
		return childCount - 1 - (i - selected);
	}
}
