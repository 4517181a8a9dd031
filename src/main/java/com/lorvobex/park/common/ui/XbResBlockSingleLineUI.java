/*
 * Shows one row of resource item views for a block and reuses existing child views where it can.
 * setData compares each child's reported resource type with the block's item at the same index.
 * Matching children just get new data. Mismatched or non-IXbResUI children are removed and
 * replaced by a view from the callback, surplus children are dropped, and missing ones are
 * appended. Each new view gets a left margin from XbResBlockUIData.getLeft scaled by uiScale, and
 * two fixed-height blank views are then appended after the items.
 */
package com.lorvobex.park.common.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.bean.XbResourceBlock;

import java.util.ArrayList;

public class XbResBlockSingleLineUI extends LinearLayout implements IBlockUI {

	/**
	 * Activity used to read the UI scale and to create the blank views, while the layout itself is
	 * built on the application context.
	 */
	private Activity act;
	private float uiScale;
	/**
	 * Supplies a new item view for a resource type and may return null, which every replacement
	 * branch checks before using the view.
	 */
	private IXbResBlockLineUICallback callback;
	private XbResourceBlock block;
	/**
	 * Item at the current index in the backward loop, kept in a field so the ClassCastException
	 * handler can still reach it after the cast failed.
	 */
	private XbResource item;
	
    public XbResBlockSingleLineUI(Activity act, float uiScale, IXbResBlockLineUICallback callback) {
    	super(act.getApplicationContext());
    	
    	this.act = act;
    	this.uiScale = uiScale;
    	this.callback = callback;
    }
    
	@Override
	public int getResType() {
		// Reports -1 until setData has stored a block.
		return block!=null? block.getResType() : -1;
	}

	@Override
	public void setData(XbResourceBlock block) {
		setData(block, false);
	}
	
	@Override
	public void setData(XbResourceBlock block, boolean needTopPadding) {
		// When the base type changes, all children are discarded so no view built for the old kind
		// is reused; otherwise existing children stay for reconciliation below.
		if(this.block!=null && XbResourceType.getBaseType(this.block.getResType()) != XbResourceType.getBaseType(block.getResType()))
			removeAllViews();
		
		this.block = block;
		
		int childCount = getChildCount();
		ArrayList<XbResource> res = block.getContents();
		int itemCount = res.size();
		
		if(childCount >= itemCount){
			
			// Walks backwards so removeViewAt(i) never shifts a child not yet visited; children at
			// i >= itemCount are dropped.
			for(int i=childCount-1; i>=0; i--){
			    try{
			    	if(i < itemCount){
		    			this.item = res.get(i);
				    	
		    			View child = this.getChildAt(i);
			        	// A child that does not implement IXbResUI throws ClassCastException on
			        	// this cast, and the catch below replaces it.
			        	if((((IXbResUI)child)).getResType() == item.getResType()){
			        		((IXbResUI)(child)).setData(res.get(i), block.getResType(), needTopPadding);
			        	} else {
			        		removeViewAt(i);
			        		// If the callback returns null, slot i stays empty; walking backwards
			        		// keeps the lower indices valid anyway.
			        		IXbResUI c = callback.getXbResUI(item.getResType());
							if(c!=null){
								c.setData(res.get(i), block.getResType(), needTopPadding);
								LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								// Only index 0 counts as first: with uiScale 1.5 the first view
								// gets 26*1.5 = 39 px, and a later video item gets 28*1.5 = 42 px.
								clp.leftMargin = (int)(XbResBlockUIData.getLeft(this.item.getResType(), i==0) * this.uiScale);
								((View)c).setLayoutParams(clp);
								
								this.addView((View)c, i);
							}
			        	}
			    	}else{
			    		removeViewAt(i);
			    	}
			    } catch(ClassCastException e){
			    	// Same replacement as the mismatch branch, using the item stored just before
			    	// the failed cast.
			    	removeViewAt(i);
    				IXbResUI c = callback.getXbResUI(item.getResType());
					if(c!=null){
						c.setData(res.get(i), block.getResType(), needTopPadding);
						LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						clp.leftMargin = (int)(XbResBlockUIData.getLeft(this.item.getResType(), i==0) * this.uiScale);
						((View)c).setLayoutParams(clp);
						
					    this.addView((View)c, i);
					}
			    }
			}
		}else{
			// More items than children: walks forward, reusing or replacing the first childCount
			// children and appending the rest.
			for(int i=0; i<itemCount; i++){
				XbResource itemTemp = res.get(i);
		    	
		        if(i < childCount){
			    	View child = this.getChildAt(i);
		        	// The instanceof check here does the job of the try/catch used in the backward
		        	// loop.
		        	if(child instanceof IXbResUI && (((IXbResUI)child)).getResType() == itemTemp.getResType()){
		        		((IXbResUI)(child)).setData(res.get(i), block.getResType(), needTopPadding);
		        	} else {
		        		removeViewAt(i);
		        		IXbResUI c = callback.getXbResUI(itemTemp.getResType());
						if(c!=null){
							c.setData(res.get(i), block.getResType(), needTopPadding);
							LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							clp.leftMargin = (int)(XbResBlockUIData.getLeft(itemTemp.getResType(), i==0) * this.uiScale);
							((View)c).setLayoutParams(clp);
							
			                this.addView((View)c, i);
						} else {
		            		// A placeholder is inserted when no view is available, so child i
		            		// still lines up with item i for the following iterations.
		            		IXbResUI view = new DefaultIXbResUI(this.getContext());
		                    this.addView((View)view, i);
		        		}
		        	}
		        }else{
		    		IXbResUI c = callback.getXbResUI(itemTemp.getResType());
					if(c!=null){
						c.setData(res.get(i), block.getResType(), needTopPadding);
						LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						clp.leftMargin = (int)(XbResBlockUIData.getLeft(itemTemp.getResType(), i==0) * this.uiScale);
						((View)c).setLayoutParams(clp);
						
		                this.addView((View)c);
					}
		        }
			}
		}
		
		// The blank views use this activity scale rather than uiScale; for example, a scale of 0.5
		// gives Math.round(22*0.5) = 11 px height.
		float scale = Manager.getUiScaleX(act);

		View blankWhiteView = new View(act);
		blankWhiteView.setId(R.id.xbresblankwhiteview);
		blankWhiteView.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams blankWhiteViewP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(22*scale));
		blankWhiteViewP.addRule(RelativeLayout.BELOW, R.id.xbresblockturnui_gallery);
		blankWhiteView.setLayoutParams(blankWhiteViewP);
		this.addView(blankWhiteView);
		
		View blankView = new View(act);
		blankView.setBackgroundColor(0xfff0f0f0);
		RelativeLayout.LayoutParams blankViewP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(22*scale));
		blankViewP.addRule(RelativeLayout.BELOW, R.id.xbresblankwhiteview);
		blankView.setLayoutParams(blankViewP);
		this.addView(blankView);
	}
    
	/**
	 * Empty placeholder that reports type -1 and ignores any data it is given.
	 */
	private class DefaultIXbResUI extends View implements IXbResUI{
		
		public DefaultIXbResUI(Context c){
			super(c);
		}
		
		@Override
		public int getResType() {
			return -1;
		}
		
		@Override
		public void setData(XbResource res, int blockResType, boolean needTopPadding) {}
	}
}
