/*
 * Gallery that can hand an item off to a drag. An item reports itself through onObjectTouched, and
 * a move that then leaves the gallery's vertical bounds fires the drag-out listener once. Each
 * down clears the flag and records the raw start point that is passed to the listener. After the
 * drag-out fires, the gallery stops consuming events for the rest of the gesture.
 */
package com.lorvobex.ui.overclass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class PinGallery extends Gallery implements ObjectTouchedListener {
	private boolean dragOutGallery = false;
	private int startX;
	private int startY;
	private DragOutListener dragOutListener;

	private Object touchedObj = null;

	public PinGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinGallery(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragOutGallery = false;
			startX = (int) event.getRawX();
			startY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragOutGallery && touchedObj != null) {
				// Raw screen Y is compared with the parent-relative top and bottom, as in the
				// paster scroll views.
				if (event.getRawY() < getTop() || event.getRawY() > getBottom()) {
					dragOutGallery = true;
					if (dragOutListener != null) {
						dragOutListener.onDragOut(touchedObj, startX, startY,
								(int) event.getRawX(), (int) event.getRawY());
					}

				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Forgetting the object on release means a later gesture cannot fire a drag-out unless
			// an item reports a new touch.
			touchedObj = null;
			break;
		default:
			break;
		}

		if (dragOutGallery) {
			return false;
		}

		if (!super.onTouchEvent(event)) {

			return false;
		}

		return true;
	}

	public void setDragOutListener(DragOutListener dragOutListener) {
		this.dragOutListener = dragOutListener;
	}

	@Override
	public void onObjectTouched(Object obj, int posX, int posY) {
		touchedObj = obj;
	}

}
