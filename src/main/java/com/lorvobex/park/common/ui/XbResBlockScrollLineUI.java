/*
 * Lays out a block's resources as a horizontally scrolling row of per-resource views. setData
 * reconciles the row's children with the block's content list, position by position. A child is
 * reused when its getResType equals the resource's type; otherwise a view from
 * callback.getXbResUI(type) replaces it. Each new view's left margin comes from
 * XbResBlockUIData.getLeft, so the first item can be spaced differently from the rest. A change of
 * base type between calls clears the row first.
 */
package com.lorvobex.park.common.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.bean.XbResourceBlock;

import java.util.ArrayList;

public class XbResBlockScrollLineUI extends HorizontalScrollView implements IBlockUI {
	private Activity act;

	private XbResourceBlock block;
	
	private float uiScale;
	
	private IXbResBlockLineUICallback callback;
	
	public XbResBlockScrollLineUI(Activity act, float uiScale,
			IXbResBlockLineUICallback callback) {
		super(act.getApplicationContext());
		this.act = act;
		this.uiScale = uiScale;
		this.callback = callback;
		Context context = act.getApplicationContext();
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		// The trailing padding from getLeft(-1, true) leaves space after the last item when
		// scrolled to the end.
		layout.setPadding(0, 0, (int) (XbResBlockUIData.getLeft(-1, true) * uiScale), 0);
		addView(layout);
	}

	@Override
	public int getResType() {
		// Returns -1 until setData has run.
		if(block != null) {
			return block.getResType();
		}
		return -1;
	}

	/**
	 * Only IXbResUI views may be added, since setData casts every child to that interface.
	 */
	private LinearLayout layout;
	@Override
	public void setData(XbResourceBlock block) {
		setData(block, false);
	}

	@Override
	public void setData(XbResourceBlock block,boolean needTopPadding) {
		// Related resource subtypes keep their views, while a new base type clears the row.
		if(this.block != null) {
			int oldBaseType = XbResourceType.getBaseType(this.block.getResType());
			if(oldBaseType != XbResourceType.getBaseType(block.getResType())) {
				layout.removeAllViews();
			}
		}
		
		this.block = block;
		// Taken after any clear, so a base-type change makes count 0 and every resource goes
		// through the forward branch as an append.
		int count = layout.getChildCount();
	
		ArrayList<XbResource> list = block.getContents();
		int size = list.size();
		// Reuse existing child views whose resource type still matches; replace the others
		if(count >= size) {
			// Runs from the end so that removing surplus children at indices at or above size
			// leaves the lower indices stable.
			for(int i = count - 1; i>=0; i--) {
				if(i<size) {
					XbResource res = list.get(i);
					View child = layout.getChildAt(i);
					int resType = ((IXbResUI) child).getResType();
					if(resType == res.getResType()) {
						((IXbResUI) child).setData(list.get(i), block.getResType(),needTopPadding);
					} else {
						layout.removeViewAt(i);
						IXbResUI lineUi = callback.getXbResUI(res.getResType());
						if(lineUi != null) {
							lineUi.setData(list.get(i), block.getResType(),needTopPadding);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							// The margin depends on both the resource type and whether the item is
							// first; it is scaled by uiScale.
							params.leftMargin = (int) (XbResBlockUIData.getLeft(res.getResType(), i == 0) * uiScale);
							((View) lineUi).setLayoutParams(params);
							layout.addView((View)lineUi, i);
						} else {
							// Both replace paths insert an empty placeholder when the callback
							// returns null, keeping child and list indices aligned.
							IXbResUI lineuis = new DefaultIXbResUI(getContext());
							layout.addView((View)lineuis, i);
						}
					}
				} else {
					layout.removeViewAt(i);
				}
			}
		} else {
			// With fewer children than resources, existing slots are refilled or replaced, and the
			// remainder are appended.
			for(int i = 0; i<size; i++) {
				XbResource res = list.get(i);
				if(i<count) {
					View child = layout.getChildAt(i);
					int resType = ((IXbResUI) child).getResType();
					if(resType == res.getResType()) {
						((IXbResUI) child).setData(list.get(i), block.getResType(),needTopPadding);
					} else {
						layout.removeViewAt(i);
						IXbResUI lineUi = callback.getXbResUI(res.getResType());
						if(lineUi != null) {
							lineUi.setData(list.get(i), block.getResType(),needTopPadding);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							params.leftMargin = (int) (XbResBlockUIData.getLeft(res.getResType(), i == 0) * uiScale);
							((View) lineUi).setLayoutParams(params);
							layout.addView((View)lineUi, i);
						} else {
							IXbResUI lineuis = new DefaultIXbResUI(getContext());
							layout.addView((View)lineuis, i);
						}
					}
				} else {
					// Appended items get no placeholder, so a null here leaves the row shorter
					// than the list.
					IXbResUI lineUi = callback.getXbResUI(res.getResType());
					if(lineUi != null) {
						lineUi.setData(list.get(i), block.getResType(),needTopPadding);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params.leftMargin = (int) (XbResBlockUIData.getLeft(res.getResType(), i == 0) * uiScale);
						((View) lineUi).setLayoutParams(params);
						layout.addView((View)lineUi);
					}
				}
			}
		}
	}

	/**
	 * Reports type -1 and ignores data, so the next setData replaces it unless a resource also
	 * reports -1.
	 */
	private class DefaultIXbResUI extends View implements IXbResUI {

		public DefaultIXbResUI(Context context) {
			super(context);
		}

		@Override
		public int getResType(){
			return -1;
		}

		@Override
		public void setData(XbResource res, int blockResType,boolean needTopPadding) {
			
		}
	}
}
