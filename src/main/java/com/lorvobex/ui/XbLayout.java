/*
 * A ViewGroup whose onLayout places no children. With inScrollView set, layout re-measures the
 * group, and onMeasure reports the current frame size instead of using the incoming specs.
 */
package com.lorvobex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class XbLayout extends ViewGroup {
    /**
     * 该控件在scrollView中使用时设为true，布局时强制重新测量。
     */
    public boolean inScrollView = false;

    public boolean holdTouchEvent = false;

    public XbLayout(Context context) {
        super(context);
    }

    public XbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XbLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (inScrollView) {
            // Raw pixel sizes are passed as measure specs. onMeasure ignores them in this mode and
            // keeps the frame size.
            measure(r - l, b - t);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (inScrollView) {
            setMeasuredDimension(getRight() - getLeft(), getBottom() - getTop());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
