/*
 * Builds the header row in code, scaling every base size by uiScale. setData stores the searched
 * key and the block's type, then fills the icon, the title and the "more" link. onClick reads that
 * stored state and passes the type's base type with the key to the Callback. A resType of -1 marks
 * a row with no title, and clicks on such a row do nothing.
 */
package com.lorvobex.park.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.bean.XbResourceBlockTitle;

/**
 * Header of one resource type in the "全部" search results: type icon and title on the left and,
 * when the type has more hits than shown, "查看全部 >" on the right, which asks the search page to
 * search the same key in that type only.
 */
public class SearchTitleItemUI extends RelativeLayout implements View.OnClickListener {

	/**
	 * Implemented by the host; showAll receives a base type from XbResourceType.getBaseType, not
	 * the block's own type.
	 */
	public interface Callback {
		public void showAll(int resType, String key);
	}

	/**
	 * Sizes are in base pixels, multiplied by uiScale and truncated to int; for example, a padding
	 * of 26 at uiScale 1.5 gives 39 px.
	 */
	private static final float BASE_TITLE_TEXTSIZE = 35f;
	private static final float BASE_MORE_TEXTSIZE = 30f;
	private static final int BASE_PADDINGH = 26;
	private static final int BASE_PADDINGV = 22;
	private static final int BASE_ICON_SIZE = 44;

	private Callback callback;
	private ImageView iconView;
	private TextView titleView;
	private TextView moreView;

	/**
	 * Written only by setData and read by onClick, so a click before any setData is ignored.
	 */
	private int resType = -1;
	private String key;

	public SearchTitleItemUI(Context context, float uiScale, Callback callback) {
		super(context);
		this.callback = callback;
		setBackgroundColor(0xffffffff);
		int paddingH = (int) (BASE_PADDINGH * uiScale);
		int paddingV = (int) (BASE_PADDINGV * uiScale);
		setPadding(paddingH, paddingV, paddingH, paddingV);

		int iconSize = (int) (BASE_ICON_SIZE * uiScale);
		iconView = new ImageView(context);
		iconView.setId(View.generateViewId());
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
		iconParams.addRule(CENTER_VERTICAL);
		iconView.setLayoutParams(iconParams);
		addView(iconView);

		// moreView gets its id before titleView is built because the title's LEFT_OF rule calls
		// moreView.getId().
		moreView = new TextView(context);
		moreView.setId(View.generateViewId());
		moreView.setText("查看全部 >");
		moreView.setGravity(Gravity.CENTER_VERTICAL);
		moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_MORE_TEXTSIZE * uiScale);
		// The pressed state set comes first because ColorStateList uses the first set that
		// matches, and the empty set matches any state.
		moreView.setTextColor(new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} },
				new int[] { 0xffcccccc, 0xff8f8f8f }));
		LayoutParams moreParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		moreParams.addRule(ALIGN_PARENT_RIGHT);
		moreParams.addRule(CENTER_VERTICAL);
		moreView.setLayoutParams(moreParams);
		moreView.setOnClickListener(this);
		addView(moreView);

		titleView = new TextView(context);
		titleView.setSingleLine();
		titleView.setTextColor(0xff646464);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RIGHT_OF, iconView.getId());
		titleParams.addRule(LEFT_OF, moreView.getId());
		titleParams.addRule(CENTER_VERTICAL);
		titleParams.leftMargin = (int) (14 * uiScale);
		titleView.setLayoutParams(titleParams);
		addView(titleView);

		View line = new View(context);
		line.setBackgroundColor(0xffe5e5e5);
		// The divider is always 1 px high, whatever the scale.
		LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lineParams.addRule(ALIGN_PARENT_BOTTOM);
		line.setLayoutParams(lineParams);
		addView(line);
	}

	/**
	 * @param title block title of one type in the results
	 * @param key the key that was searched
	 */
	public void setData(XbResourceBlockTitle title, String key) {
		// The key is stored even when title is null, though clicks stay ignored until a title sets
		// resType.
		this.key = key;
		if (title == null) {
			resType = -1;
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		resType = title.getResType();
		iconView.setImageResource(XbResourceType.getIconResId(resType));
		String text = title.getTitle();
		// A null or empty block title falls back to the type's name, so the row never shows blank.
		if (text == null || text.length() == 0) {
			text = XbResourceType.getTypeName(resType);
		}
		titleView.setText(text);
		moreView.setVisibility(title.isShowMore() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Only the more link reacts, and only after a non-null title has been set.
		if (v == moreView && callback != null && resType != -1) {
			// The search page's type tabs hold base types (48, 112, 80, 64, 96).
			callback.showAll(XbResourceType.getBaseType(resType), key);
		}
	}
}
