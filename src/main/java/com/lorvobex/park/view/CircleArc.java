/*
 * Draws a circular progress ring with a centred percent label and animates it between values. A
 * call to startAnimation(int) runs an accelerating phase up to 100. onAnimationEnd, which receives
 * the events because this class is its own listener, then chains a decelerating phase from 100 to
 * the stored target. Each frame of CircleArcAnimation calls setPercent, which redraws the arc and
 * the text. An optional CircleArcInterface is told when the first phase starts, when the second
 * one ends and, on every draw, which percent is shown.
 */
package com.lorvobex.park.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.lorvobex.park.common.HardwareAccUtils;

public class CircleArc extends View implements Animation.AnimationListener {

    /* 控件宽高 */
    private int mWidth, mHeight;

    /* 圆环百分比 */
    private int mCurrentPercent = 0;
    /**
     * Target of the second phase, kept between startAnimation(int) and onAnimationEnd.
     */
    private int mTargetPercent = 100;

    /* 圆环宽度 */
    private float mStrokeWidth;

    /* 文字大小 */
    private float mTextSize = 0;
    private int mTextColor = 0xff000000;

    /* 圆环背景颜色 */
    private int mProgressBgColor;

    /* 圆环进度颜色 */
    private int mProgressColor;

    /* 绘图工具 */
    private Paint mPaint = new Paint();
    /**
     * Bounds of the progress arc, recomputed on each draw.
     */
    private RectF mRectF;

    /**
     * Set on the canvas in onDraw; it clears no flags and turns on anti-aliasing and bitmap
     * filtering for every draw call.
     */
    private PaintFlagsDrawFilter mPaintDrawFilter = new PaintFlagsDrawFilter(
            0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /* 百分比变化动画 */
    private CircleArcAnimation mSrcAnimation;

    /* 回调函数接口 */
    private CircleArcInterface mCallback;

    /*锁定位置，无动画时长*/
    public static final int FLAG_INIT = 0x0000;

    /*到 100 的加速运动 */
    public final static int FLAG_ACCELERATION = 0x0001;

    /*从 100 到目标进度的减速运动 */
    public final static int FLAG_DECELERATION = 0x0002;

    /*默认的动画时间*/
    public final static long CONSATANT_INIT_DURATION_TIME = 0;
    public final static long CONSATANT_COMMON_DURATION_TIME = 1000;

    public CircleArc(Context context, float roundWidth, float textSize, int textColor, int progressBgColor,int progressColor) {
        super(context);
        this.mStrokeWidth = roundWidth;
        this.mTextSize = textSize;
        this.mProgressBgColor=progressBgColor;
        this.mProgressColor=progressColor;
        this.mTextColor = textColor;
        mRectF = new RectF();

        // The initial object has flag 0, which is FLAG_INIT.
        mSrcAnimation = new CircleArcAnimation();
    }

    public void setCallback(CircleArcInterface callback) {
        this.mCallback = callback;
    }

    /**
     * These setters do not invalidate, so a new value shows on the next redraw.
     */
    public void setCircleProgressColor(int color) {
        mProgressColor = color;
    }

    public void setCircleBgColor(int color) {
        mProgressBgColor = color;
    }

    public void setCircleArcRound(int roundWidth) {
        this.mStrokeWidth = roundWidth;
    }

    /**
     * 启动动画
     */
    private void startAnimation() {
        if (mSrcAnimation != null) {
            // Each of the three flags sets the duration here; the accelerating and decelerating
            // phases also replace the interpolator set by the constructor.
            if (mSrcAnimation.flag == FLAG_INIT) {
                mSrcAnimation.setDuration(CONSATANT_INIT_DURATION_TIME);
            } else if (mSrcAnimation.flag == FLAG_ACCELERATION) {
                mSrcAnimation.setDuration(CONSATANT_COMMON_DURATION_TIME);
                mSrcAnimation
                        .setInterpolator(new AccelerateInterpolator());
            } else if (mSrcAnimation.flag == FLAG_DECELERATION) {
                mSrcAnimation.setDuration(CONSATANT_COMMON_DURATION_TIME);
                mSrcAnimation
                        .setInterpolator(new DecelerateInterpolator());
            }
            // mCurrentPercent holds the end value the caller just set, and the object's stored
            // percent becomes the start.
            mSrcAnimation.setTargetPercent(mCurrentPercent);
            // This listener drives onAnimationStart and onAnimationEnd, which start the second
            // phase and fire the callbacks.
            mSrcAnimation.setAnimationListener(this);
            startAnimation(mSrcAnimation);
        }
    }

    /**
     * 设置初始百分比
     *
     * @param percent
     */
    public void init(final int percent) {
        // A new object is built on every call and gets no listener, so the jump fires no callbacks
        // and chains nothing.
        if (mSrcAnimation != null) {
            if (mSrcAnimation.flag != FLAG_INIT) {
                this.clearAnimation();
            }
        }
        mSrcAnimation = new CircleArcAnimation();
        mSrcAnimation.flag = FLAG_INIT;
        // Start and target are the same clamped value, so every frame draws that value; for
        // example init(-10) shows 0.
        mSrcAnimation.initAnimation(percent);
        startAnimation(mSrcAnimation);
    }

    public void startAnimation(final int percent) {
        // Stored without clamping, so animationStart receives the raw value. setTargetPercent
        // clamps it later, when the decelerating phase starts.
        mTargetPercent = percent;

        if (mSrcAnimation != null) {
            if (mSrcAnimation.flag != FLAG_ACCELERATION) {
                this.clearAnimation();
            }
        }

        // The constructor captures mCurrentPercent before setPercent(100) below, so the first
        // phase runs from the value on screen up to 100.
        mSrcAnimation = new CircleArcAnimation();
        mSrcAnimation.flag = FLAG_ACCELERATION;
        setPercent(100);
        startAnimation();
    }

    /**
     * 设置进度百分比
     *
     * @param percent
     */
    public void setPercent(int percent) {
        this.mCurrentPercent = percent;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HardwareAccUtils.setLayerTypeAsHardware(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HardwareAccUtils.setLayerTypeAsNone(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mPaintDrawFilter);
        // The layer is a square with the width as its side; the height is not used, so the ring is
        // drawn within the width.
        int layer = canvas.saveLayer(0, 0, mWidth, mWidth, null,
                Canvas.ALL_SAVE_FLAG);

        /* 中心点 */
        int centre = mWidth / 2;
        // The radius is inset by half the stroke so the ring's outer edge touches the bounds; for
        // example width 200 and stroke 20 give centre 100 and radius 90.
        int radius = (int) (centre - mStrokeWidth / 2);

        /* 画背景原始环 */
        mPaint.setColor(mProgressBgColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setStrokeWidth(mStrokeWidth);
        canvas.drawCircle(centre, centre, radius, mPaint);

        mRectF.left = centre - radius;
        mRectF.top = centre - radius;
        mRectF.right = centre + radius;
        mRectF.bottom = centre + radius;

        mPaint.setColor(mProgressColor);
        // The arc starts at -90 degrees, the top, and sweeps clockwise; for example 25 percent
        // gives 90 degrees.
        canvas.drawArc(mRectF, -90, (float) mCurrentPercent * 360 / 100, false,
                mPaint);
        // Called on every draw, so the callback sees each intermediate value.
        if (mCallback != null) {
            mCallback.setTextView(mCurrentPercent);
        }

        /* 画文字 */
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mTextColor);
        // The stroke style and cap from the ring stay set on the paint; only the width is reset.
        mPaint.setStrokeWidth(0);
        mPaint.setTypeface(Typeface.DEFAULT); // 设置字体
        String textStr = mCurrentPercent + "%";
        float textWidth = mPaint.measureText(textStr);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Ascent is negative, so this centers the text box vertically in the ring. For example,
        // width 200, ascent -30 and descent 8 give a baseline at 111.
        float textY = (mWidth - fm.descent - fm.ascent) / 2;
        canvas.drawText(textStr, (mWidth - textWidth) / 2, textY, mPaint);

        // Restores the state saved with the layer, which composites the layer onto the view.
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only the width mode decides; otherwise both sizes are computed from 320 and 480 by
        // pixelToDip.
        if (widthModel == MeasureSpec.EXACTLY) { // 精确尺寸
            mWidth = width;
            mHeight = height;
        } else {
            mWidth = pixelToDip(320);
            mHeight = pixelToDip(480);
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The cast holds because this listener is attached only to CircleArcAnimation objects.
        int flag = ((CircleArcAnimation) animation).flag;
        switch (flag) {
            case FLAG_ACCELERATION:
                if (mCallback != null) {
                    // Reports mCurrentPercent as it stands when the start is dispatched, together
                    // with the unclamped target.
                    mCallback.animationStart(mCurrentPercent,
                            mTargetPercent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        int flag = ((CircleArcAnimation) animation).flag;
        switch (flag) {
            // The end of the climb to 100 chains the decelerating phase; for example target 65
            // then runs from 100 to 65, and a target of 130 is clamped, so the ring stays at 100.
            case FLAG_ACCELERATION:
                if (mSrcAnimation != null) {
                    this.clearAnimation();
                }

                // The new animation takes the current value, 100, as its start. setPercent then
                // sets the target that setTargetPercent reads.
                mSrcAnimation = new CircleArcAnimation();
                mSrcAnimation.flag = FLAG_DECELERATION;

                setPercent(mTargetPercent);
                startAnimation();
                break;
            case FLAG_DECELERATION:
                // Completion is reported only when the second phase ends.
                if (mCallback != null) {
                    mCallback.animationEnd();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public class CircleArcAnimation extends Animation {
        public int flag;
        private int percent = 0;
        private int startPercent = 0;

        public CircleArcAnimation() {
            super();
            // Reads the ring's current percent as the starting point; the default interpolator set
            // next is kept only for FLAG_INIT objects.
            percent = mCurrentPercent;
            setInterpolator(new AccelerateDecelerateInterpolator());
        }

        public void setTargetPercent(int percent) {
            if (percent < 0) {
                percent = 0;
            }
            if (percent > 100) {
                percent = 100;
            }
            // The previous target becomes the start, so a fresh object animates from the percent
            // it captured at creation.
            startPercent = this.percent;
            this.percent = percent;
        }

        public void initAnimation(int percent) {
            if (percent < 0) {
                percent = 0;
            }
            if (percent > 100) {
                percent = 100;
            }
            startPercent = percent;
            this.percent = percent;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Blends start and target linearly and truncates to int; for example start 40 and
            // target 100 at time 0.25 give 55.
            setPercent((int) (startPercent + (percent - startPercent)
                    * interpolatedTime));
        }
    }

    /**
     * CircleArcInterface
     */
    public interface CircleArcInterface {
        /**
         * Called when the accelerating phase starts, with the current percent and the unclamped
         * target.
         */
        public void animationStart(int currentPercent, int targetPercent);

        public void animationEnd();

        /**
         * Called from onDraw with the percent being drawn.
         */
        public void setTextView(int percent);
    }

    /**
     * pixelToDip(像素转换成dip)
     *
     * @param pixel
     */
    public static int pixelToDip(int pixel) {
        // Subtracts 0.5 from the magnitude, divides by the system display density and truncates
        // toward zero; for example density 2 turns 320 into 159 and -320 into -159.
        final float DENSITY = Resources.getSystem().getDisplayMetrics().density;
        if (pixel < 0) {
            return -(int) ((-pixel - 0.5f) / DENSITY);
        } else {
            return (int) ((pixel - 0.5f) / DENSITY);
        }
    }
}
