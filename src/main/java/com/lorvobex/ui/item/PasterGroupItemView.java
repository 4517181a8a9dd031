package com.lorvobex.ui.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.util.Bound;

import com.lorvobex.common.DisplayHelper;
import com.lorvobex.ui.overclass.ActivityTouchListener;
import com.lorvobex.ui.overclass.ImageLocation;
import com.lorvobex.ui.overclass.ObjectTouchedListener;
import com.lorvobex.ui.overclass.PasterHorizontalScrollView;
import com.lorvobex.ui.overclass.PasterScrollView;
import com.lorvobex.ui.overclass.PinItemImageView;
import com.lorvobex.ui.page.BasePageView;

import java.util.ArrayList;

/**
 * 贴纸条目：一列可滚动的贴纸（条目比高宽时横排，否则竖排）。按住一张拖出列表，它的影子跟着手指走，
 * 松手时贴在页面上松手的地方。拖动期间本条目接管整屏触摸（页面的 getActivityTouchListener）。
 */
@SuppressLint("ViewConstructor")
public class PasterGroupItemView extends BaseItemView implements ActivityTouchListener, ObjectTouchedListener {

	private final boolean horizontal;
	private final ViewGroup scrollView;
	private final LinearLayout list;
	private final ArrayList<ImageView> pasted = new ArrayList<ImageView>();

	/** 按住的贴纸，没有时为 null。 */
	private PinItemImageView picked;
	private boolean moving = false;
	private boolean noMove = true;

	public PasterGroupItemView(Context context, BasePageView basePageView, BaseItem baseItem,
			DisplayHelper displayHelper, Bitmap[] pasters) {
		super(context, basePageView, baseItem, displayHelper);
		// 贴纸要自己收触摸
		setmIntercept(false);
		horizontal = boundW >= boundH;
		list = new LinearLayout(context);
		list.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		if (pasters != null) {
			for (Bitmap bitmap : pasters) {
				if (bitmap == null) {
					continue;
				}
				PinItemImageView pin = new PinItemImageView(context, bitmap, bitmap.getWidth(), bitmap.getHeight());
				pin.setImageBitmap(bitmap);
				pin.setScaleType(ImageView.ScaleType.FIT_CENTER);
				pin.setTouchedListener(this);
				int size = horizontal ? boundH : boundW;
				list.addView(pin, new LinearLayout.LayoutParams(size, size));
			}
		}
		if (horizontal) {
			PasterHorizontalScrollView hsv = new PasterHorizontalScrollView(context, this);
			hsv.addView(list);
			scrollView = hsv;
		} else {
			PasterScrollView sv = new PasterScrollView(context, this);
			sv.addView(list);
			scrollView = sv;
		}
		addView(scrollView);
	}

	@Override
	public void beforeEnter() {
		super.beforeEnter();
		scrollView.measure(MeasureSpec.makeMeasureSpec(boundW, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(boundH, MeasureSpec.EXACTLY));
		scrollView.layout(0, 0, boundW, boundH);
	}

	@Override
	public void beforeLeave() {
		cancelDrag();
		super.beforeLeave();
	}

	@Override
	public void unload() {
		super.unload();
		for (ImageView view : pasted) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		pasted.clear();
	}

	@Override
	public void onObjectTouched(Object obj, int posX, int posY) {
		if (obj instanceof PinItemImageView) {
			picked = (PinItemImageView) obj;
			picked.setImageInitLocation(new ImageLocation(picked.getLeft(), picked.getTop()));
			noMove = true;
			basePageView.setActivityTouchListener(this);
		} else if (!moving) {
			// 没拖出来就松手了
			picked = null;
			basePageView.setActivityTouchListener(null);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// 手指拖出列表后，由本条目带着贴纸的影子走（松手由列表交给 doUp）
		if (picked != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE && isDragOutList()) {
			setNoMove(false);
			if (!getMovingState()) {
				windownManagerAddView((int) ev.getRawX(), (int) ev.getRawY());
			}
			DrawView((int) ev.getRawX(), (int) ev.getRawY());
			return true;
		}
		return handled;
	}

	private boolean isDragOutList() {
		if (scrollView instanceof PasterScrollView) {
			return ((PasterScrollView) scrollView).isDragOutList();
		}
		return ((PasterHorizontalScrollView) scrollView).isDragOutList();
	}

	private void setDragOutList(boolean out) {
		if (scrollView instanceof PasterScrollView) {
			((PasterScrollView) scrollView).setDragOutList(out);
		} else {
			((PasterHorizontalScrollView) scrollView).setDragOutList(out);
		}
	}

	@Override
	public void DrawView(int posX, int posY) {
		if (picked != null && moving) {
			picked.onDrag(posX, posY);
		}
	}

	@Override
	public void windownManagerAddView(int x, int y) {
		if (picked != null && !moving) {
			picked.startDrag(x, y);
			moving = true;
		}
	}

	@Override
	public boolean getMovingState() {
		return moving;
	}

	/**
	 * 松手：拖动过（moveToTarget 且手指动过）就把贴纸贴在松手处（中心在手指下），否则放回。
	 */
	@Override
	public void doUp(int x, int y, boolean moveToTarget) {
		PinItemImageView pin = picked;
		if (pin != null && moving) {
			Bitmap bitmap = pin.getSrcBitmap();
			int w = bitmap == null ? 0 : bitmap.getWidth();
			int h = bitmap == null ? 0 : bitmap.getHeight();
			Bound bound = pin.setSucess(x - w / 2, y - h / 2);
			if (moveToTarget && !noMove && bound != null && bitmap != null) {
				paste(bitmap, bound);
			}
		}
		cancelDrag();
	}

	/** 把贴纸贴到页面上：bound 为屏幕坐标。 */
	private void paste(Bitmap bitmap, Bound bound) {
		int[] origin = new int[2];
		basePageView.getLocationOnScreen(origin);
		int left = bound.x - origin[0];
		int top = bound.y - origin[1];
		int w = bound.w > 0 ? bound.w : bitmap.getWidth();
		int h = bound.h > 0 ? bound.h : bitmap.getHeight();
		ImageView view = new ImageView(context);
		view.setImageBitmap(bitmap);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		basePageView.addView(view);
		view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		view.layout(left, top, left + w, top + h);
		view.setVisibility(View.VISIBLE);
		pasted.add(view);
	}

	private void cancelDrag() {
		if (picked != null) {
			picked.removeMirrorView();
		}
		picked = null;
		moving = false;
		noMove = true;
		setDragOutList(false);
		if (basePageView.getActivityTouchListener() == this) {
			basePageView.setActivityTouchListener(null);
		}
	}

	@Override
	public void setNoMove(boolean noMove) {
		this.noMove = noMove;
	}
}
