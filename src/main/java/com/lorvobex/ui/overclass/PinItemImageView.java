/*
 * Image view for a draggable sticker that reports touches to an ObjectTouchedListener and, while
 * dragging, shows a floating mirror ImageView through the window manager. startDrag creates the
 * mirror centered on a point, and onDrag re-centers it. setPinSucess moves the mirror's top-left
 * corner, and setSucess measures its bounds at a point and then removes it. windowParams and
 * windowManager exist only after the first startDrag, so onDrag and setPinSucess must follow it,
 * and setPinSucess also needs the mirror still attached.
 */
package com.lorvobex.ui.overclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.tallenix.xbook.util.Bound;

@SuppressLint("ViewConstructor")
public class PinItemImageView extends ImageView {
    Bitmap srcBitmap;
    /**
     * Only the four-argument constructor sets the source size; with the other constructor both
     * stay 0, so every centering offset and the initial rectangle have zero size.
     */
    int srcBitmapWidth;
    int srcBitmapHeight;
    WindowManager windowManager;
    WindowManager.LayoutParams windowParams;
    ImageView imageView;
    public ImageLocation itemImageInitLocation;
    public RectF initCenterRectF;
    private int pasterAudioIndex;
    private ObjectTouchedListener touchedListener;


    public PinItemImageView(Context context, Bitmap bitmap, int srcBitmapWidth, int srcBitmapHeight) {
        super(context);
        this.srcBitmapWidth = srcBitmapWidth;
        this.srcBitmapHeight = srcBitmapHeight;
        this.srcBitmap = bitmap;
    }

    public PinItemImageView(Context context, Bitmap bitmap) {
        super(context);
        this.srcBitmap = bitmap;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchedListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Parent-relative left and top are subtracted from the raw screen point to get the
            // touch position inside this view.
            touchedListener.onObjectTouched(this, (int) (event.getRawX() - getLeft()), (int) (event.getRawY() - getTop()));
        } else if (touchedListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            // A release tells the listener the object is gone by passing null and zeros.
            touchedListener.onObjectTouched(null,0,0);
        }
        return super.onTouchEvent(event);
    }

    public void setImageInitLocation(ImageLocation itemimageInitLocation) {

        this.itemImageInitLocation = itemimageInitLocation;
        // Central half of the bitmap, e.g. location (100,40) with an 80x60 bitmap gives (120,55)
        // to (160,85).
        initCenterRectF = new RectF(itemimageInitLocation.x + srcBitmapWidth / 4, itemimageInitLocation.y + srcBitmapHeight / 4, itemimageInitLocation.x + srcBitmapWidth * 3 / 4, itemimageInitLocation.y + srcBitmapHeight * 3 / 4);
    }

    public void startDrag(int xpos, int ypos) {
        // Guard so a repeated startDrag while a mirror exists does not add a second window.
        if (imageView == null) {
            windowParams = new WindowManager.LayoutParams();
            // 以左上角为基准定位
            windowParams.gravity = Gravity.TOP | Gravity.LEFT;
            // 距离左上角的位置
            windowParams.x = xpos - srcBitmapWidth / 2;
            // With x, this centers the bitmap on the point, e.g. an 80x60 bitmap at (200,300) is
            // placed at (160,270).
            windowParams.y = ypos - srcBitmapHeight / 2;
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // 镜像视图不获取焦点、不接收触摸事件，保持屏幕常亮，并按整个屏幕布局
            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            windowParams.format = PixelFormat.TRANSLUCENT;
            windowParams.windowAnimations = 0;
            // 将ImageView添加到WindowManger中，使其显示。
            windowManager = (WindowManager) PinItemImageView.this.getContext().getSystemService("window");

            imageView = new ImageView(this.getContext());
            imageView.setImageBitmap(srcBitmap);
            windowManager.addView(imageView, windowParams);
        }
    }

    public void onDrag(int xpos, int ypos) {
        // Same centering as startDrag; the params are updated even after removal, but the window
        // is touched only while a mirror exists.
        windowParams.x = xpos - srcBitmapWidth / 2;
        windowParams.y = ypos - srcBitmapHeight / 2;
        if (imageView != null) {
            windowManager.updateViewLayout(imageView, windowParams);
        }
    }

    /**
     * 将镜像视图的左上角移动到指定位置。
     *
     * @param xpos 横坐标
     * @param ypos 纵坐标
     */
    public void setPinSucess(int xpos, int ypos) {
        // The point becomes the top-left corner with no half-size offset, unlike onDrag.
        windowParams.x = xpos;
        windowParams.y = ypos;
        windowManager.updateViewLayout(imageView, windowParams);
    }

    /**
     * 移除镜像视图，并返回其在指定位置处的边界。
     *
     * @param xpos 横坐标
     * @param ypos 纵坐标
     * @return 镜像视图的边界，镜像视图不存在时为null
     */
    public Bound setSucess(int xpos, int ypos) {
        Bound bound = null;
        if (imageView != null) {
            // Width and height come from the laid-out mirror, so they are 0 if layout has not
            // happened yet.
            bound = new Bound(xpos, ypos, imageView.getWidth(), imageView.getHeight());
        }
        removeMirrorView();
        return bound;
    }

    public void removeMirrorView() {
        if (imageView != null) {
            // Nulling the reference lets the next startDrag create a fresh mirror.
            windowManager.removeView(imageView);
            imageView = null;
        }

    }

    public int getImageCenterX() {
        // The window's top-left plus half the mirror's laid-out size, or 0 when no mirror exists.
        return imageView != null ? (windowParams.x + imageView.getWidth() / 2) : 0;
    }

    public int getImageCenterY() {
        return imageView != null ? (windowParams.y + imageView.getHeight() / 2) : 0;
    }

    public void setTouchedListener(ObjectTouchedListener touchedListener) {
        this.touchedListener = touchedListener;
    }

    public Bitmap getSrcBitmap() {
        return srcBitmap;
    }

    public int getPasterAudioIndex() {
        return pasterAudioIndex;
    }

    public void setPasterAudioIndex(int pasterAudioIndex) {
        this.pasterAudioIndex = pasterAudioIndex;
    }

}
