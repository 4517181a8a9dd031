/*
 * Shows one filter group as a title row above a wrapping grid of rounded, selectable option
 * buttons, with at most four buttons per row. setData rebuilds the buttons from the bean's
 * id-to-label map and marks the bean's selected id. onClick leaves only the clicked button
 * selected, writes its id back into the bean and reports it through Callback. The nested group
 * measures buttons at their natural size, places them in rows, spreads each row's spare width
 * across its buttons, and then resizes itself to the height of its rows.
 */
package com.lorvobex.park.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.park.bean.FilterItemBean;
import com.lorvobex.park.ui.ParkUIUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterItemUI extends RelativeLayout implements View.OnClickListener {
	/**
	 * Set by setData. onClick writes the chosen id back into it; buttons exist only after setData
	 * has run.
	 */
	private FilterItemBean filterItem;
	/**
	 * These base sizes are pixel values at scale 1. Every use multiplies them by uiScale and
	 * truncates the result to int.
	 */
	private static final int BASE_TITLE_HEIGHT = 70;
	private static final int BASE_TITLE_TEXTSIZE = 30;
	private static final int BASE_TITLE_LEFT = 44;
	private static final int BASE_ITEM_HEIGHT = 70;

	private static final int BASE_ITEM_MARGINH = 26;
	private static final int BASE_ITEM_MARGINV = 40;
	private static final int BASE_ITEM_TEXTSIZE = 32;
	private static final int BASE_ITEM_BORDER = 2;
	/**
	 * After scaling, half of this radius is also each button's base inner padding, and onLayout
	 * relies on that value when it removes the padding it added earlier.
	 */
	private static final int BASE_ITEM_RADIUS = 30;

	private static final int COLOR_TITLE = 0xff666666;
	private static final int COLOR_ITEM_NORMALBORDER = 0xffe8e8e8;
	private static final int COLOR_ITEM_SELECTEDBORDER = 0xff19b6ed;
	private static final int COLOR_ITEM_NORMALTEXT = 0xff666666;
	private static final int COLOR_ITEM_SELECTEDTEXT = 0xff19b6ed;

	private TextView title;
	
	private MyViewGroup itemLayout;
	
	private float uiScale;
	private Callback callback;

	public FilterItemUI(Context context, float uiScale, Callback callback) {
		super(context);
		this.uiScale = uiScale;
		this.callback = callback;

		title = new TextView(context);
		title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
		title.setTextColor(COLOR_TITLE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (BASE_TITLE_HEIGHT * uiScale));
		lp.leftMargin = (int) (BASE_TITLE_LEFT * uiScale);
		title.setLayoutParams(lp);
		this.addView(title);

		//初始化wrapview
		MyViewGroup.VIEW_MARGINV = (int) (BASE_ITEM_MARGINV * uiScale);
		// This line and the one above write static fields, so every MyViewGroup shares them. The
		// FilterItemUI constructed most recently sets the spacing for all of them.
		MyViewGroup.VIEW_MARGINH = (int) (BASE_ITEM_MARGINH * uiScale);
		itemLayout = new MyViewGroup(context, this);
		// Height 1 is a placeholder. MyViewGroup.onLayout replaces these params with the height of
		// its rows and keeps this top margin below the title.
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				1);
		lp2.topMargin = (int) (BASE_TITLE_HEIGHT * uiScale);
		itemLayout.setLayoutParams(lp2);
		this.addView(itemLayout);

	}
	
	@SuppressLint("NewApi") 
	public void setData(FilterItemBean filterItem) {
		this.filterItem = filterItem;
		//bean数据不合法则隐藏ui
		if (filterItem == null || filterItem.getCurData() == null || filterItem.getCurData().size() <= 0) {
			// A null bean, or a null or empty option map, hides the whole group. The earlier
			// buttons are not removed in that case.
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
			title.setText(filterItem.getAlias());
			HashMap<Integer, String> cur = filterItem.getCurData();
			// Removing the old buttons makes repeated setData calls rebuild the list instead of
			// appending to it.
			itemLayout.removeAllViews();
			
			Context context = getContext();
			// The empty state set matches any state, so it must come last. Selected buttons get
			// the highlight text colour and all others get the normal one.
			int[][] states = new int[][] { new int[] { android.R.attr.state_selected }, new int[] {} };
			int[] colors = new int[] { COLOR_ITEM_SELECTEDTEXT, COLOR_ITEM_NORMALTEXT };
			ColorStateList colorStateList = new ColorStateList(states, colors);
			
			int border = (int) (BASE_ITEM_BORDER * uiScale);
			// The border never drops below 2 px. For example, scale 0.5 gives 1, which is raised
			// to 2.
			border = border < 2 ? 2 : border;
			int radius = (int) (BASE_ITEM_RADIUS * uiScale);
			int padding = radius / 2;
			  
			// Creates one button per map entry, in the map's iteration order. The id goes into the
			// tag so onClick can read it back.
			for (int id : cur.keySet()) {
				TextView tv = new TextView(context);
				if (id == filterItem.getSelectedId()) {
					tv.setSelected(true);
				}
				tv.setTag(id);
				tv.setText(cur.get(id));
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(colorStateList);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_ITEM_TEXTSIZE * uiScale);
				// StateListDrawable uses the first entry that matches. A selected button therefore
				// keeps its highlighted border while pressed. A pressed button is filled with the
				// normal border colour, and an idle one is white.
				StateListDrawable bg = new StateListDrawable();
				bg.addState(new int[] { android.R.attr.state_selected }, ParkUIUtils.getGradientDrawable(border, COLOR_ITEM_SELECTEDBORDER, radius, 0xffffffff));
				bg.addState(new int[] { android.R.attr.state_pressed }, ParkUIUtils.getGradientDrawable(border, COLOR_ITEM_NORMALBORDER, radius, COLOR_ITEM_NORMALBORDER));
				bg.addState(new int[] { }, ParkUIUtils.getGradientDrawable(border, COLOR_ITEM_NORMALBORDER, radius, 0xffffffff));
				// setBackground exists from API 16 onward. Older releases only offer
				// setBackgroundDrawable.
				if(Build.VERSION.SDK_INT >= 16) {
					tv.setBackground(bg);
				} else {
					tv.setBackgroundDrawable(bg);
				}
				tv.setPadding(padding, padding, padding, padding);
				tv.setGravity(Gravity.CENTER);
				android.view.ViewGroup.LayoutParams plp = new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (BASE_ITEM_HEIGHT * uiScale));
				tv.setLayoutParams(plp);
				itemLayout.addView(tv);
				tv.setOnClickListener(this);
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Clicking the button that is already selected, or a view without an Integer tag, does
		// nothing. The callback therefore fires only when the selection changes.
		if (v.isSelected() || tag == null || !(tag instanceof Integer)) {
			return;
		}
		// The bean is updated first, so it already holds the new id when the callback runs.
		filterItem.setSelectedId((Integer) tag);
		//设置界面
		int chidCount = itemLayout.getChildCount();
		for (int i = 0; i < chidCount; i++) {
			itemLayout.getChildAt(i).setSelected(false);
		}
		v.setSelected(true);
		callback.onFilterItemSelectedChange(filterItem.getParamsName(), (Integer) tag);
	}

	public interface Callback {
		public void onFilterItemSelectedChange(String paramsName, int id);
	}

	/**
	 * A flow layout in which children keep their natural size, wrap into rows of at most
	 * MAX_COLUMN_SIZE, and are widened to fill their row.
	 */
	private static class MyViewGroup extends ViewGroup {
		public static int VIEW_MARGINV = 5;
		public static int VIEW_MARGINH = 5;
		public static int MAX_COLUMN_SIZE = 4;
		private FilterItemUI ui;
		private ArrayList<Layout> layouts;

		public MyViewGroup(Context context, FilterItemUI ui) {
			super(context);
			this.ui = ui;
			layouts = new ArrayList<Layout>();
		}

		/**
		 * Holds a child's rectangle in this group's coordinates, its column within the row, and
		 * the extra horizontal padding added on each side.
		 */
		public class Layout {
			int left = 0;
			int top = 0;
			int right = 0;
			int bottom = 0;
			int column = 0;
			int add = 0;

			public Layout(int column) {
				this.column = column;
			}

			/**
			 * Widens the child by 2*add and shifts it right by the widening of the earlier
			 * children in its row. For example, add 10 places column 0 at +0..+20 and column 1 at
			 * +20..+40. Callers apply the same add to every child of the row.
			 */
			public void addPaddingH(int add) {
				this.add += add;
				left += column * 2 * add;
				right += (column + 1) * 2 * add;
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			for (int index = 0; index < getChildCount(); index++) {
				final View child = getChildAt(index);
				// measure(0, 0) passes UNSPECIFIED specs, so each button takes its natural
				// text-plus-padding size.
				child.measure(0, 0);// WRAP_CONTENT
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			layouts.clear();
			int childCount = getChildCount();
			int columns = -1;
			int rows = 0;
			int lengthX = 0;
			int lengthY = 0;
			for (int i = 0; i < childCount; i++) {
				columns++;
				final View child = this.getChildAt(i);
				// The measured width includes the extra padding from the previous pass.
				// Subtracting twice the excess over the base padding restores the natural width;
				// for example, padding 25 with base 15 removes 20.
				final int width = child.getMeasuredWidth() - 2 * (child.getPaddingLeft() - (int) (BASE_ITEM_RADIUS * ui.uiScale) / 2);// 控件宽度
				final int height = child.getMeasuredHeight(); // 控件高度
				// A new row starts after four children, or when this child would pass the right
				// edge while the row is not empty. A child that is too wide still gets a row of
				// its own.
				if (columns >= MAX_COLUMN_SIZE || (lengthX + width + VIEW_MARGINH > right - left - VIEW_MARGINH / 2
						&& columns > 0)) { // 需要另起一行
					//平均增加空白
					int add = (right - left - VIEW_MARGINH / 2 - lengthX) / columns / 2;
					// The finished row's spare width is split evenly, half to each side of each
					// button. For example, width 1000, margin 26 and lengthX 700 with 3 buttons
					// give (987-700)/3/2 = 47, which widens each button by 94.
					int len = layouts.size();
					for (int j = 1; j <= columns; j++) {
						if (len - j >= 0) {
							layouts.get(len - j).addPaddingH(add);
						}
					}
					columns = 0;
					lengthX = width + VIEW_MARGINH / 2;
					rows++;
					// This is the bottom of the current row. The current child's height stands in
					// for every row.
					lengthY = (height + VIEW_MARGINV) * rows + VIEW_MARGINV / 2 + height;
				} else {
					// The first child starts half a margin in, and each later child follows a full
					// margin after the previous one. For example, two widths of 200 give right
					// edges 213 and 439.
					lengthX += i == 0 ? width + VIEW_MARGINH / 2 : width + VIEW_MARGINH;
					lengthY = (height + VIEW_MARGINV) * rows + VIEW_MARGINV / 2 + height;
				}
				Layout l = new Layout(columns);
				l.left = lengthX - width;
				l.top = lengthY - height;
				l.right = lengthX;
				l.bottom = lengthY;
				layouts.add(l);
				//整体调整
				if(i==childCount-1) {
					// Now columns counts the children in the last row. That row is widened toward
					// a fixed fraction of the width, not always the full width.
					columns++;
					if(columns == 1) {
						// A single button is only ever widened, toward a quarter of the usable
						// width.
						int add = ((right - left - VIEW_MARGINH / 2) / 4 - lengthX) / 2;
						if(add > 0) {
							l.addPaddingH(add);
						}
					} else if(columns == 2) {
						// Two buttons aim for half the width. While the result is negative, the
						// code falls back to two thirds and then to the full width. The division
						// by 4 covers both sides of two buttons.
						int add = ((right - left - VIEW_MARGINH / 2) / 2 - lengthX) / 4;
						//防止间距过大，增大到左2/3处
						if(add < 0) {
							add = ((right - left - VIEW_MARGINH / 2) * 2 / 3 - lengthX) / 4;
						}
						//最后一防止溢出
						if(add < 0) {
							add = (right - left - VIEW_MARGINH / 2 - lengthX) / 4;
						}
						int len = layouts.size();
						for (int j = 1; j <= columns; j++) {
							if (len - j >= 0) {
								layouts.get(len - j).addPaddingH(add);
							}
						}
					} else if(columns == 3) {
						// Three buttons aim for three quarters of the width, or the full width if
						// that is negative. The space is shared across six sides.
						int add = ((right - left - VIEW_MARGINH / 2) * 3 / 4 - lengthX) / 6;
						if(add < 0) {
							//最后一防止溢出
							add = (right - left - VIEW_MARGINH / 2 - lengthX) / 6;
						}
						int len = layouts.size();
						for (int j = 1; j <= columns; j++) {
							if (len - j >= 0) {
								layouts.get(len - j).addPaddingH(add);
							}
						}
					} else if(columns == 4) {
						int add = (right - left - VIEW_MARGINH / 2 - lengthX) / 8;
						int len = layouts.size();
						for (int j = 1; j <= columns; j++) {
							if (len - j >= 0) {
								layouts.get(len - j).addPaddingH(add);
							}
						}
					}
				}
			}

			// Padding is reset on every pass to the base plus the row's add. This keeps the text
			// centred in the widened button and lets the next pass subtract the extra again.
			int padding = (int) (BASE_ITEM_RADIUS * ui.uiScale)/2;
			for (int i = 0; i < childCount; i++) {
				Layout l = layouts.get(i);
				View v = this.getChildAt(i);
				v.layout(l.left, l.top, l.right, l.bottom);
				v.setPadding(l.add+padding, padding, l.add+padding, padding);
			}

			int height = 0;
			if (layouts.size() > 0) {
				height = layouts.get(layouts.size() - 1).bottom;
				height += VIEW_MARGINV / 2;
			} else {
				height = VIEW_MARGINV;
			}
			// New params are set only when the height changes, and they request another layout.
			// The next pass computes the same height and stops.
			if (height != bottom - top) {

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						height);
				lp.topMargin = (int) (BASE_TITLE_HEIGHT * ui.uiScale);
				ui.itemLayout.setLayoutParams(lp);
			}
		}
	}

}
