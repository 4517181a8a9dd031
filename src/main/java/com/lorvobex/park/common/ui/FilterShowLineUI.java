/*
 * Builds a tappable horizontal bar with a fixed label and a rounded, bordered box that shows the
 * current filter summary. Tapping anywhere on the bar opens FilterActivity with the filter last
 * passed to setData. setData stores the bean and calls refreshView. refreshView hides the bar when
 * there is nothing to show and otherwise updates the summary text.
 */
package com.lorvobex.park.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvobex.park.activity.FilterActivity;
import com.lorvobex.park.bean.FilterBean;
import com.lorvobex.park.ui.ParkUIUtils;

public class FilterShowLineUI extends LinearLayout {
	private TextView filterView;
	/**
	 * The click listener reads this field at tap time, so a tap opens whatever bean setData set
	 * last.
	 */
	private FilterBean filter;

	private static final int BASE_TAG_TEXTSIZE = 35;
	private static final int BASE_TAG_PADDINGV = 32;
	private static final int BASE_MARGINH = 23;
	private static final int BASE_SPACINGH = 28;
	private static final int BASE_FILTER_HEIGHT = 56;
	private static final int BASE_FILTER_TEXTSIZE = 28;
	private static final int BASE_FILTER_PADDINGV = 13;
	private static final int BASE_FILTER_PADDINGH = 30;

	@SuppressLint("NewApi")
	public FilterShowLineUI(final Activity act, float uiScale) {
		// This view and its children are built on the application context. The Activity is used
		// only to start FilterActivity.
		super(act.getApplicationContext());
		Context context = act.getApplicationContext();
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FilterActivity.startCurActivity(act,filter);
			}

		});
		int dymicPaddingV = (int) (BASE_TAG_PADDINGV * uiScale);
		TextView tag = new TextView(context);
		tag.setPadding(0, dymicPaddingV, 0, dymicPaddingV);
		tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TAG_TEXTSIZE * uiScale);
		tag.setTextColor(0xff333333);
		tag.setText("筛选");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) (BASE_MARGINH * uiScale);
		tag.setLayoutParams(lp);
		this.addView(tag);
		filterView = new TextView(context);
		final int dymicPaddingH = (int) (BASE_FILTER_PADDINGH * uiScale);
		dymicPaddingV = (int) (BASE_FILTER_PADDINGV * uiScale);
		// The corner radius is two thirds of the scaled base height, for example 37 px at scale 1
		// (56*2/3).
		int radius = (int) (BASE_FILTER_HEIGHT * uiScale*2/3);
		int border = (int) (2 * uiScale);
		border = border < 2 ? 2 : border;
		// 添加边框和圆角
		if (Build.VERSION.SDK_INT >= 16) {
			// The fill has zero alpha, so only the grey border and the text are drawn over the
			// bar. The border is kept at 2 px or more.
			filterView.setBackground(ParkUIUtils.getGradientDrawable(border, 0xff999999, radius, 0x00ffffff));
		} else {
			filterView.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(border, 0xff999999, radius, 0x00ffffff));
		}
		filterView.setPadding(dymicPaddingH, dymicPaddingV, dymicPaddingH, dymicPaddingV);
		filterView.setTextColor(0xff666666);
		filterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_FILTER_TEXTSIZE * uiScale);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) (BASE_SPACINGH * uiScale);
		filterView.setLayoutParams(lp);
		this.addView(filterView);
	}

	
	public void setData(FilterBean filter) {
		this.filter = filter;
		refreshView();
	}
	/**
	 * Returns false when the bar is hidden. Otherwise it returns whether the new summary differs
	 * from the text shown before, so callers can react only to a change.
	 */
	public boolean refreshView() {
		if (filter == null || filter.getItemSize() == 0) {
			setVisibility(View.GONE);
			return false;
		} else {
			setVisibility(View.VISIBLE);
			String newStr = filter.getString();
			boolean isChanged = !newStr.equals(filterView.getText());
			filterView.setText(newStr);
			return isChanged;
		}
	}

}
