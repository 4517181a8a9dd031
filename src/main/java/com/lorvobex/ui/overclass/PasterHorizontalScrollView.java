/*
 * Horizontal scroller with its scrollbar hidden. Once a move's raw Y leaves the view's
 * top-to-bottom range, it sets a drag-out flag and from then on stops consuming touch events.
 * Touch handling never clears the flag; only setDragOutList does, so the owner has to reset it
 * before scrolling can resume.
 */
package com.lorvobex.ui.overclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.lorvobex.ui.item.PasterGroupItemView;

public class PasterHorizontalScrollView extends HorizontalScrollView {
	private PasterGroupItemView mView;
	private boolean dragOutList = false;

	public PasterHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setHorizontalScrollBarEnabled(false);
	}

	public PasterHorizontalScrollView(Context context, PasterGroupItemView view) {
		super(context);
		this.setHorizontalScrollBarEnabled(false);
		mView = view;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (!dragOutList) {
				// Raw Y is screen-based, while getTop and getBottom are relative to the parent, so
				// this test matches the screen only when the parent starts at the top.
				if (event.getRawY() < getTop() || event.getRawY() > getBottom()) {
					dragOutList = true;

				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// When a group view is set, every release is forwarded with raw coordinates, whether or
			// not the finger left the list.
			if (mView != null) {
				mView.doUp((int) event.getRawX(), (int) event.getRawY(), true);
			}
			break;
		default:
			break;
		}

		if (dragOutList) {
			return false;
		}

		if (!super.onTouchEvent(event)) {

			return false;
		}

		return true;
	}

	public boolean isDragOutList() {
		return dragOutList;
	}

	public void setDragOutList(boolean dragOutList) {
		this.dragOutList = dragOutList;
	}

}
