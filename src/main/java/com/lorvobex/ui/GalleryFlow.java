package com.lorvobex.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流：一个 Gallery，中间的一项正对着看，两侧的项按离中心的远近转开（最多 maxRotationAngle 度）
 * 并往后退，像翻开的一排书。CoverFlowAct 用它显示各页的缩略图。
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {

	private final Camera camera = new Camera();
	/** 两侧的项最多转开的角度。 */
	private int maxRotationAngle = 60;
	/** 中间的项往前凑的距离（负数往前）。 */
	private int maxZoom = -120;
	private int coveflowCenter;

	public GalleryFlow(Context context) {
		super(context);
		init();
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setStaticTransformationsEnabled(true);
		// 各项按顺序画，让离中心近的盖住远的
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
		// 越靠中间越往前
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
		// 选中项最后画；其余按离它的远近，从远到近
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
		// i >= selected：右边的从最远往回画
		return childCount - 1 - (i - selected);
	}
}
