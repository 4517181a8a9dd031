/*
 * Rebuilds all of its children on every setData: a titled section for each of the package brief
 * and content brief that has text, then as fallbacks the resource's plain brief under "简介", and
 * finally an untitled "暂无简介" line, so a non-null bean never leaves the page blank.
 */
package com.lorvobex.special.ui;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvobex.special.bean.SpecialBean;

/**
 * The "brief" page of a monthly package: shows "爱学包介绍" (package brief) and then "内容介绍" (content
 * brief); sections without text are not shown.
 */
public class SpecialBodyBriefUI extends LinearLayout {

	private static final int BASE_PADDING = 30;
	private static final int BASE_TITLE_TEXTSIZE = 32;
	private static final int BASE_TEXT_TEXTSIZE = 28;

	/**
	 * Kept so sections added after construction use the same scale as the constructor's padding.
	 */
	private float uiScale;

	public SpecialBodyBriefUI(Context context, float uiScale) {
		super(context);
		this.uiScale = uiScale;
		setOrientation(VERTICAL);
		int padding = (int) (BASE_PADDING * uiScale);
		setPadding(padding, padding / 2, padding, padding);
	}

	public void setData(SpecialBean special) {
		// Cleared first so repeated calls replace rather than append; a null bean then leaves the
		// page empty.
		removeAllViews();
		if (special == null) {
			return;
		}
		addSection("爱学包介绍", special.getSpecialBrief());
		addSection("内容介绍", special.getContentBrief());
		// A child count of 0 means neither brief had text, since addSection adds nothing for empty
		// input.
		if (getChildCount() == 0) {
			addSection("简介", special.getBrief());
		}
		if (getChildCount() == 0) {
			addSection(null, "暂无简介");
		}
	}

	/**
	 * Appends a section; nothing is appended when text is empty.
	 */
	public void addSection(String title, String text) {
		// Null, whitespace-only and "-" texts all count as empty.
		if (text == null || text.trim().length() == 0 || "-".equals(text.trim())) {
			return;
		}
		int padding = (int) (BASE_PADDING * uiScale);
		if (title != null) {
			TextView titleView = new TextView(getContext());
			titleView.setTextColor(0xff333333);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
			titleView.getPaint().setFakeBoldText(true);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = padding / 2;
			titleView.setLayoutParams(lp);
			titleView.setText(title);
			addView(titleView);
		}
		TextView textView = new TextView(getContext());
		textView.setTextColor(0xff666666);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXT_TEXTSIZE * uiScale);
		// Adds 6 px per scale unit between lines, e.g. 3 px at scale 0.5, keeping the normal line
		// height multiplier of 1.
		textView.setLineSpacing(6 * uiScale, 1f);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = padding / 3;
		textView.setLayoutParams(lp);
		// \n in the server text becomes a line break
		textView.setText(text.trim().replace("\\n", "\n"));
		addView(textView);
	}
}
