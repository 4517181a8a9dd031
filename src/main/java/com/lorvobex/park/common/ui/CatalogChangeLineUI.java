/*
 * Shows a horizontally scrolling row of tab titles, with a thin grey baseline under the whole row
 * and a coloured underline under the selected tab. setData rebuilds one tab per element of the
 * set, in the set's iteration order, and reports the first selection through Callback; onClick
 * later moves the highlight and reports again. A tab's position is shared by its Holder tag, the
 * child order of itemLayout and selectedIndex, so getResType and getSelectedTag rely on the set
 * iterating in the same order it had when setData ran.
 */
package com.lorvobex.park.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.migu.R;
import com.lorvobex.park.bean.XbResourceBlockTitle;

import java.util.Set;

/**
 * 功能：标题切换栏
 */
public class CatalogChangeLineUI extends RelativeLayout implements View.OnClickListener{
	private static final int BASE_LINE_NORMALH=2;
	private static final int BASE_LINE_SELECTEDH=8;
	private static final int BASE_PADDINGH=37;
	private static final int BASE_PADDINGV=XbResBlockUIData.BASE_MARGINV;
	private static final int BASE_TEXTSIZE=30;
	private static final int BASE_MARGIN=10;
	private static final int COLOR_BOTTOMLINE=0xffe0e0e0;
	private static final int COLOR_TEXTCOLOR=0xff666666;
	
	private Activity act;
	private int selectedColor=0xff7bb757;
	/**
	 * Position of the highlighted tab in set iteration order; it also indexes the children of
	 * itemLayout because tabs are added in that order.
	 */
	private int selectedIndex;
	private float uiScale;
	private LinearLayout itemLayout;
	private Set<XbResourceBlockTitle> set;
	private Callback callback;
	public CatalogChangeLineUI(Activity act, float uiScale, int selectedColor,
			Callback callback) {
		// Views are built on the application context, and act is kept only to fetch that context
		// again in setData.
		super(act.getApplicationContext());
		this.act = act;
		this.uiScale = uiScale;
		this.selectedColor = selectedColor;
		this.callback = callback;
		initView();
	}
	public CatalogChangeLineUI(Activity act, float uiScale, Callback callback) {
		super(act.getApplicationContext());
		this.act = act;
		this.uiScale = uiScale;
		this.callback = callback;
		initView();
	}
	private void initView(){
		Context context=act.getApplicationContext();
		HorizontalScrollView scrollView=new HorizontalScrollView(context);
		scrollView.setId(R.id.catalogchangelineui_scroll);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(scrollView);
		// The grey baseline is never thinner than 2 px: at uiScale 0.6 the scaled value 1 is
		// raised to 2.
		int lineH=(int) (BASE_LINE_NORMALH*uiScale);
		if(lineH<BASE_LINE_NORMALH)
			lineH=BASE_LINE_NORMALH;
		View bottomLine=new View(context);
		bottomLine.setBackgroundColor(COLOR_BOTTOMLINE);
		LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, lineH);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.catalogchangelineui_scroll);
		params.addRule(RelativeLayout.ALIGN_LEFT, R.id.catalogchangelineui_scroll);
		params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.catalogchangelineui_scroll);
		bottomLine.setLayoutParams(params);
		addView(bottomLine);
		itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		int margin = (int) (BASE_MARGIN * uiScale);
		itemLayout.setPadding(margin, 0, margin, 0);
		itemLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		scrollView.addView(itemLayout);
	}
	public void setData(Set<XbResourceBlockTitle> set,int showIndex){
		this.set=set;
		selectedIndex=showIndex;
		// A null or empty set hides the whole strip and returns before the old tabs are removed,
		// so selectedIndex becomes 0 and no callback fires.
		if(set==null||set.size()<=0){
			selectedIndex=0;
			setVisibility(View.GONE);
			return;
		}
		// An out-of-range index falls back to the first tab, so the callback below always receives
		// a valid position.
		if(showIndex<0||showIndex>=set.size()) {
			showIndex=0;
			selectedIndex=0;
		}
		setVisibility(View.VISIBLE);
		itemLayout.removeAllViews();
		int i=0;
		Context context=act.getApplicationContext();
		float textSize=BASE_TEXTSIZE*uiScale;
		// Selected text takes selectedColor and every other state the grey; the selected entry
		// comes first because the first matching state wins.
		ColorStateList colorList = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_selected }, new int[] {} },
				new int[] { selectedColor, COLOR_TEXTCOLOR });
		// Below 4 px the scaled underline drops to 2 px: at uiScale 0.4 the value 3 becomes 2,
		// while at 0.5 it stays 4.
		int lineH=(int) (BASE_LINE_SELECTEDH*uiScale);
		if(lineH<BASE_LINE_SELECTEDH/2)
			lineH=2;
		int paddingV=(int) (BASE_PADDINGV*uiScale);
		int paddingH=(int) (BASE_PADDINGH*uiScale);
		for(XbResourceBlockTitle title:set){
			RelativeLayout item=new RelativeLayout(context);
			// i is post-incremented here, so in the rest of the loop the current tab's position is
			// i-1.
			Holder holder=new Holder(i++);
			item.setTag(holder);
			item.setOnClickListener(this);
			item.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			itemLayout.addView(item);
			TextView tv=new TextView(context);
			tv.setId(R.id.catalogchangelineui_tv);
			tv.setPadding(paddingH, paddingV, paddingH, paddingV);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tv.setTextColor(colorList);
			item.addView(tv);
			holder.tv=tv;
			View selectedLine=new View(context);
			selectedLine.setBackgroundColor(selectedColor);
			LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, lineH);
			// The underline finds the TextView by an id every item reuses; the rules resolve
			// within each item's own RelativeLayout.
			params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.catalogchangelineui_tv);
			params.addRule(RelativeLayout.ALIGN_LEFT, R.id.catalogchangelineui_tv);
			params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.catalogchangelineui_tv);
			selectedLine.setLayoutParams(params);
			item.addView(selectedLine);
			holder.selectedLine=selectedLine;
			
			tv.setText(title.getTitle());
			tv.setSelected(i-1==showIndex);
			if(i-1==showIndex)
				selectedLine.setVisibility(View.VISIBLE);
			else
				selectedLine.setVisibility(View.GONE);
		}
		// Reports the initial selection on every non-empty setData, even when it matches the
		// previous one.
		if (showIndex >= 0 && showIndex < set.size())
			callback.onChangeSelected(showIndex);
	}
	@Override
	public void onClick(View v) {
		Holder holder=(Holder) v.getTag();
		// Tapping the selected tab does nothing; otherwise the previous tab is unhighlighted
		// through its own Holder before the new one is marked and reported.
		if(holder.index!=selectedIndex){
			if (selectedIndex >= 0
					&& selectedIndex < itemLayout.getChildCount()) {
				v=itemLayout.getChildAt(selectedIndex);
				((Holder) v.getTag()).setSelected(false);
			}
			selectedIndex=holder.index;
			holder.setSelected(true);
			callback.onChangeSelected(selectedIndex);
		}
	}
	public int getSelectedIndex(){
		return selectedIndex;
	}
	/**
	 * Joins the tab count and selected index, each padded to two digits: 3 tabs with index 1 give
	 * 0301, 12 tabs with index 5 give 1205.
	 */
	public String getSelectedTag(){
		int tagsize=set!=null?set.size():0;
		return (tagsize<10?"0":"")+tagsize+(selectedIndex<10?"0":"")+selectedIndex;
	}
	public int getTagSize(){
		return set!=null?set.size():0;
	}
	/**
	 * Walks the set to the selected position and returns that title's res type, or -1 when the set
	 * is null or the index is past its end.
	 */
	public int getResType(){
		if (set != null) {
			int i = 0;
			for (XbResourceBlockTitle title : set) {
				if (i == selectedIndex)
					return title.getResType();
				i++;
			}
		}
		return -1;
	}
	public class Holder{
		int index=-1;
		TextView tv;
		View selectedLine;
		public Holder(int i) {
			index=i;
		}
		/**
		 * The TextView's selected state switches its colour through the ColorStateList, and the
		 * underline is shown or removed from layout.
		 */
		public void setSelected(boolean isShow){
			tv.setSelected(isShow);
			if(isShow)
				selectedLine.setVisibility(View.VISIBLE);
			else
				selectedLine.setVisibility(View.GONE);
		}
	}
	public static interface Callback{
		/**
		 * 选中改变
		 */
		public void onChangeSelected(int index);
	}
}
