/*
 * Shows an XbResourceBlock's contents as a vertical stack of per-resource views on white, with a
 * grey divider line above and a light grey spacer strip below. The constructor builds the frame
 * and an empty inner container. setData then reconciles that container's children with the block's
 * content list, position by position. A child is kept and refilled when its getResType equals the
 * resource's type. Otherwise it is replaced by a view that the callback builds for the only-text
 * style. setData(block) behaves as setData(block, false).
 */
package com.lorvobex.park.common.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.bean.XbResourceBlock;

import java.util.ArrayList;

public class MiguBlockonlyTextUI extends LinearLayout implements IBlockUI {
	private Activity act;

	private XbResourceBlock block;
	
	private float uiScale;
	
	private IXbResBlockLineUICallback callback;
	
	public MiguBlockonlyTextUI(Activity act, float uiScale,
			IXbResBlockLineUICallback callback) {
		super(act.getApplicationContext());
		this.act = act;
		this.uiScale = uiScale;
		this.callback = callback;
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xffffffff);
		
		TextView line=new TextView(act);
		// The divider is 2 units tall with 24-unit side margins, all scaled; uiScale 1.5 gives a 3
		// px line inset 36 px on each side.
		LayoutParams lineparams=new LayoutParams(LayoutParams.MATCH_PARENT, (int) (2*uiScale));
		line.setBackgroundColor(0xffbbbbbb);
		lineparams.leftMargin=(int) (24*uiScale);
		lineparams.rightMargin=(int) (24*uiScale);
		line.setLayoutParams(lineparams);
		this.addView(line);
		
		layout = new LinearLayout(act);
		layout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		// The right padding comes from XbResBlockUIData.getLeft(-1, true). The left inset of each
		// row is set later as its own 24-unit margin.
		layout.setPadding(0, 0, (int) (XbResBlockUIData.getLeft(-1, true) * uiScale), 0);
		addView(layout);
		
		// The spacer is sized from Manager's X scale rather than the uiScale argument and is
		// rounded; a scale of 1.5 gives 33 px of height and a 15 px top margin.
		float scale = Manager.getUiScaleX(act);
		
		View blankView = new View(act);
		blankView.setBackgroundColor(0xfff0f0f0);
		LinearLayout.LayoutParams blankParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(22*scale));
		blankParams.topMargin=Math.round(10*scale);
		blankParams.height=Math.round(22*scale);
		blankView.setLayoutParams(blankParams);
		addView(blankView);
	}

	@Override
	public int getResType() {
		// Returns -1 until setData has stored a block.
		if(block != null) {
			return block.getResType();
		}
		return -1;
	}

	/**
	 * Holds one child per resource, in list order; setData casts every child to IXbResUI, so only
	 * IXbResUI views may be added here.
	 */
	private LinearLayout layout;
	@Override
	public void setData(XbResourceBlock block) {
		setData(block, false);
	}

	@Override
	public void setData(XbResourceBlock block,boolean needTopPadding) {
		// Only later calls compare base types; a block of the same base family keeps its children
		// for reuse, while a different family clears them all.
		if(this.block != null) {
			int oldBaseType = XbResourceType.getBaseType(this.block.getResType());
			if(oldBaseType != XbResourceType.getBaseType(block.getResType())) {
				layout.removeAllViews();
			}
		}
		
		this.block = block;
		// Read after the possible clear, so a base-type change gives a count of 0 and every row is
		// built fresh in the forward branch.
		int count = layout.getChildCount();
	
		ArrayList<XbResource> list = block.getContents();
		int size = list.size();
		// Reuse existing child views whose resource type still matches; replace the others
		if(count >= size) {
			// Walks backwards so removing surplus children at indices at or above size never
			// shifts an index still to be visited; with 5 children and 3 resources, 4 and 3 are
			// removed, then 2 to 0 are refilled or replaced.
			for(int i = count - 1; i>=0; i--) {
				if(i<size) {
					XbResource res = list.get(i);
					View childAt = layout.getChildAt(i);
					int resType = ((IXbResUI) childAt).getResType();
					if(resType == res.getResType()) {
						((IXbResUI) childAt).setData(list.get(i), block.getResType(),needTopPadding);
					} else {
						layout.removeViewAt(i);
						// In this branch nothing is inserted at i when the callback returns null.
						IXbResUI lineUi = callback.getXbResUI(res.getResType(),XbResourceBlock.STYLE_ONLY_TEXT,res,block);
						if(lineUi != null) {
							lineUi.setData(list.get(i), block.getResType(),needTopPadding);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							params.leftMargin = (int) (24*uiScale);
							((View) lineUi).setLayoutParams(params);
							layout.addView((View)lineUi, i);
						}
					}
				} else {
					layout.removeViewAt(i);
				}
			}
		} else {
			// When there are fewer children than resources, indices below count are refilled or
			// replaced, and the rest are appended.
			for(int i = 0; i<size; i++) {
				XbResource res = list.get(i);
				if(i<count) {
					View childAt = layout.getChildAt(i);
					int resType = ((IXbResUI) childAt).getResType();
					if(resType == res.getResType()) {
						((IXbResUI) childAt).setData(list.get(i), block.getResType(),needTopPadding);
					} else {
						layout.removeViewAt(i);
						IXbResUI lineUi = callback.getXbResUI(res.getResType(),XbResourceBlock.STYLE_ONLY_TEXT,res,block);
						if(lineUi != null) {
							lineUi.setData(list.get(i), block.getResType(),needTopPadding);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							params.leftMargin = (int) (24*uiScale);
							((View) lineUi).setLayoutParams(params);
							layout.addView((View)lineUi, i);
						} else {
							// The placeholder keeps child index i aligned with list index i when
							// the callback supplies no view.
							IXbResUI lineuis = new DefaultIXbResUI(getContext());
							layout.addView((View)lineuis, i);
						}
					}
				} else {
					IXbResUI lineUi = callback.getXbResUI(res.getResType(),XbResourceBlock.STYLE_ONLY_TEXT,res,block);
					if(lineUi != null) {
						lineUi.setData(list.get(i), block.getResType(),needTopPadding);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params.leftMargin = (int) (24*uiScale);
						((View) lineUi).setLayoutParams(params);
						layout.addView((View)lineUi);
					}
				}
			}
		}
	}

	/**
	 * Reports type -1 and ignores data, so it is replaced on the next pass unless a resource also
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
