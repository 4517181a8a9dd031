/*
 * Draws a horizontal rounded-rectangle progress bar and animates its fill between percent values.
 * A ProgressSrcAnimation attached to the view calls setPercent on every frame. Each setPercent
 * invalidates the view, so onDraw repaints a fill whose width is mPercent percent of the measured
 * width. startAnimation(int) runs in two phases: an accelerating run up to 100, then, from its end
 * listener, a decelerating run from 100 to the requested value. init jumps to a value without that
 * run, and stop makes onDraw leave all painting to the base View.
 */
package com.lorvobex.park.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.lorvobex.park.common.HardwareAccUtils;

@SuppressLint("DrawAllocation")
public class AniProgressBar extends View {

    /* 进度条颜色 */
    private int mProgressColor;

    /* 进度条背景颜色 */
    private int mBgColor;

    /**
     * Set by onMeasure and read by onDraw, so a draw before the first measure uses zero width and
     * height.
     */
    private int mWidth;

    private int mHeight;

    private int mPadding;

    /* 文字大小 */
    private int mTextSize;

    /* 进度 */
    private int mPercent;

    /* 最大值 */
    private int mMaxValue;

    /* 最小值 */
    private int mMinValue;

    /* 单位 */
    private String mUnit;

    /*锁定位置，无动画时长*/
    public static final int FLAG_INIT = 0x0000;

    /*到 100 的加速运动 */
    public final static int FLAG_ACCELERATION = 0x0001;

    /*从 100 到目标进度的减速运动 */
    public final static int FLAG_DECELERATION = 0x0002;

    /*默认的动画时间*/
    public final static long CONSATANT_INIT_DURATION_TIME = 0;
    public final static long CONSATANT_COMMON_DURATION_TIME = 1000;

    /* 最小值的字符串表示 */
    private String mMinStr;

    /* 最大值的字符串表示 */
    private String mMaxStr;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 进度条圆角半径
     */
    private float mProgressRadius;

    /**
     * SrcAnimation
     */
    private ProgressSrcAnimation mSrcAnimation;

    /**
     * Shared by the background and fill draws; left and top stay 0 from the constructor, and
     * onDraw moves only right and bottom.
     */
    private RectF mRect;

    /**
     * Set by stop() and never cleared in this class; while true, onDraw skips all of its own
     * painting.
     */
    private boolean isStop;

    /**
     * 数据：进度值,进度条颜色,进度条背景颜色
     * 显示样式； 圆角矩形进度条 变化是有动画效果
     *
     * @param context          上下文
     * @param progressRadius   进度条圆角半径
     * @param progressBgColor  进度条的背景颜色
     * @param progressColor    进度条的颜色
     */
    public AniProgressBar(Context context, int progressRadius, int progressBgColor, int progressColor) {
        super(context);
        this.mProgressColor = progressColor;
        this.mBgColor = progressBgColor;
        this.mMinStr = mMinValue + mUnit;
        this.mMaxStr = mMaxValue + mUnit;
        this.mProgressRadius = progressRadius;
        mRect = new RectF();
        mRect.left = 0;
        mRect.top = 0;
        // The first animation object has flag 0, which is FLAG_INIT, so a later init call can
        // reuse it.
        mSrcAnimation = new ProgressSrcAnimation();
    }

    /**
     * 进度刷新方法
     * <p>
     * 更新角度值，并进行重绘
     */
    public void updatePercent(int percent) {
        // Clamps to 0..100, unlike setPercent, which stores any value; for example 130 becomes 100
        // and -5 becomes 0.
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 100) {
            percent = 100;
        }
        this.mPercent = percent;
        invalidate();
    }

    /**
     * 停止进度
     */
    public void stop() {
        isStop = true;
    }

    /**
     * 启动动画
     */
    private void startAnimation() {
        if (mSrcAnimation != null) {
            // Each of the three flags sets a duration here, so a value given through setDuration
            // is overwritten; any other flag keeps the object's current duration and interpolator.
            if (mSrcAnimation.flag == FLAG_INIT) {
                mSrcAnimation.setDuration(CONSATANT_INIT_DURATION_TIME);
            } else if (mSrcAnimation.flag == FLAG_ACCELERATION) {
                mSrcAnimation.setDuration(CONSATANT_COMMON_DURATION_TIME);
                mSrcAnimation.setInterpolator(new AccelerateInterpolator());
            } else if (mSrcAnimation.flag == FLAG_DECELERATION) {
                mSrcAnimation.setDuration(CONSATANT_COMMON_DURATION_TIME);
                mSrcAnimation.setInterpolator(new DecelerateInterpolator());
            }
            // mPercent already holds the end value the caller set, and the animation's previous
            // target becomes its start.
            mSrcAnimation.setTargetPercent(mPercent);
            startAnimation(mSrcAnimation);
        }
    }

    /**
     * Applies only to the current animation object, which init and startAnimation(int) may
     * replace.
     */
    public void setDuration(long duration) {
        mSrcAnimation.setDuration(duration);
    }

    /**
     * 设置初始百分比
     *
     * @param percent
     */
    public void init(final int percent) {
        if (mSrcAnimation != null) {
            // An object already in FLAG_INIT mode is reused; any other is cleared from the view
            // and dropped.
            if (mSrcAnimation.flag != FLAG_INIT) {
                this.clearAnimation();
                mSrcAnimation = null;
            }
        }
        if (mSrcAnimation == null) {
            mSrcAnimation = new ProgressSrcAnimation();
            mSrcAnimation.flag = FLAG_INIT;
        }
        // Start and target are both the clamped value, so every frame sets the same percent and
        // the bar jumps straight there; for example init(150) shows 100.
        mSrcAnimation.initAnimation(percent);
        startAnimation(mSrcAnimation);
    }

    public void startAnimation(final int percent) {
        if (mSrcAnimation != null) {
            // An object already in accelerating mode is reused; otherwise a new one is built, and
            // its constructor captures the current mPercent as the starting point.
            if (mSrcAnimation.flag != FLAG_ACCELERATION) {
                this.clearAnimation();
                mSrcAnimation = null;
            }
        }
        if (mSrcAnimation == null) {
            mSrcAnimation = new ProgressSrcAnimation();
            mSrcAnimation.flag = FLAG_ACCELERATION;
        }
        // Runs when the climb to 100 finishes and launches the second phase from there.
        mSrcAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (mSrcAnimation != null) {
                    // The finished object is in accelerating mode, so it is replaced by a
                    // decelerating one whose constructor reads mPercent, which is 100 after the
                    // last frame.
                    if (mSrcAnimation.flag != FLAG_DECELERATION) {
                        AniProgressBar.this.clearAnimation();
                        mSrcAnimation = null;
                    }
                }
                if (mSrcAnimation == null) {
                    mSrcAnimation = new ProgressSrcAnimation();
                    mSrcAnimation.flag = FLAG_DECELERATION;
                }
                // Example: from 40 with target 70, the bar rises from 40 to 100 over 1000 ms; then
                // this sets 70, and the next call falls from 100 to 70.
                setPercent(percent);
                startAnimation();
            }
        });
        // mPercent must be 100 before startAnimation() runs, because that method takes mPercent as
        // the end value of the first phase.
        setPercent(100);
        startAnimation();
    }

    /**
     * Stores the value without clamping; the animation calls this on every frame, so each frame
     * triggers a redraw.
     */
    public void setPercent(int percent) {
        this.mPercent = percent;
        invalidate();
    }

    public int getPercent() {
        return mPercent;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // After stop() the bar draws nothing of its own, leaving only what View draws.
        if (isStop) {
            super.onDraw(canvas);
        } else {
            mPaint.setAntiAlias(true);

            /* 设置背景 */
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mBgColor);
            mRect.right = mWidth;
            mRect.bottom = mHeight;
            canvas.drawRoundRect(mRect, mProgressRadius, mProgressRadius, mPaint);

            /* 设置进度条 */
            mPaint.setColor(mProgressColor);
            // Fill width in pixels, truncated; for example 45 percent of a 200-wide bar gives 90.
            int progress = (int) (((float) mPercent * mWidth) / 100);
            mRect.right = progress;
            mRect.bottom = mHeight;
            canvas.drawRoundRect(mRect, mProgressRadius, mProgressRadius, mPaint);

            /* 设置文字 */
            mPaint.setColor(mBgColor);
            mPaint.setTextSize(mTextSize);
        }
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only the width mode decides. In exact mode both given sizes are used as they are, even
        // if the height mode is not exact; otherwise the size is a fixed 200 by 20 pixels.
        if (widthModel == MeasureSpec.EXACTLY) { // 精确尺寸
            mWidth = width;
            mHeight = height;
        } else {
            mWidth = 200;
            mHeight = 20;
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * SrcAnimation
     */
    private class ProgressSrcAnimation extends Animation {
        public int flag;
        private int percent = 0;
        private int startPercent = 0;

        public ProgressSrcAnimation() {
            super();
            // Captures the bar's percent at creation, so the first setTargetPercent starts from
            // the value on screen.
            percent = mPercent;
        }

        public void setTargetPercent(int percent) {
            if (percent < 0) {
                percent = 0;
            }
            if (percent > 100) {
                percent = 100;
            }
            // The previous target becomes the start, so chained calls continue from where the last
            // one ended.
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
            // Blends start and target linearly by the interpolated time and truncates to int; for
            // example 100 to 70 at time 0.5 gives 85.
            setPercent((int) (startPercent + (percent - startPercent)
                    * interpolatedTime));
        }
    }
}
