/*
 * Vertical scroller with its scrollbar hidden. Once a move's raw X leaves the view's left-to-right
 * range, it sets a drag-out flag and from then on stops consuming touch events. Touch handling
 * never clears the flag; only setDragOutList does, so the owner has to reset it before scrolling
 * can resume.
 */
package com.lorvobex.ui.overclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.lorvobex.ui.item.PasterGroupItemView;

public class PasterScrollView extends ScrollView {
	private PasterGroupItemView mView;
	private boolean dragOutList = false;

	public PasterScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setVerticalScrollBarEnabled(false);
	}

	public PasterScrollView(Context context, PasterGroupItemView view) {
		super(context);
		this.setVerticalScrollBarEnabled(false);
		mView = view;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (!dragOutList) {
				// Raw X is screen-based, while getLeft and getRight are relative to the parent, so
				// this matches the screen only when the parent starts at the left edge.
				if (event.getRawX() < getLeft()
						|| event.getRawX() > getRight()) {
					dragOutList = true;

				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// When a group view is set, every release is forwarded with raw coordinates, whether or
			// not the finger left.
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
