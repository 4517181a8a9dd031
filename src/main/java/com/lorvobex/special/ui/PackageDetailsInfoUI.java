/*
 * Builds the header in code once, sizing every padding, box and text size by uiScale, and keeps
 * the six child views in fields so that setData can refill them for any SpecialBean without
 * rebuilding the layout. The right-hand column and the brief are placed through rules that name
 * ID_COVER, so the cover's id is what ties the three areas together. All prices pass through
 * SpecialBean.formatYuan, which takes fen, and the order state text is chosen from the bean's
 * state field alone.
 */
package com.lorvobex.special.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.common.Constant;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.special.bean.SpecialBean;

/**
 * Header of the monthly package detail page: cover on the left; name, price (current price and the
 * struck-through original price) and order state on the right; brief below. The UI replaces the
 * background with a blurred image of the cover.
 */
public class PackageDetailsInfoUI extends RelativeLayout {

	/**
	 * Base sizes are pixels at scale 1 and are multiplied by uiScale; e.g. uiScale 0.5 gives
	 * padding 15 and a 130 x 130 cover.
	 */
	private static final int BASE_PADDING = 30;
	private static final int BASE_COVER_WIDTH = 260;
	private static final int BASE_COVER_HEIGHT = 260;
	private static final int BASE_NAME_TEXTSIZE = 38;
	private static final int BASE_PRICE_TEXTSIZE = 32;
	private static final int BASE_INFO_TEXTSIZE = 26;
	/**
	 * Fixed ids that the RIGHT_OF, ALIGN_TOP and BELOW rules refer to; they only need to differ
	 * from each other within this layout.
	 */
	private static final int ID_COVER = 0x5d01;
	private static final int ID_BRIEF = 0x5d02;

	private ImageView coverView;
	private TextView nameView;
	private TextView priceView;
	private TextView oldPriceView;
	private TextView stateView;
	private TextView briefView;

	public PackageDetailsInfoUI(Context context, float uiScale) {
		super(context);
		setBackgroundColor(0xff506fa5);
		int padding = (int) (BASE_PADDING * uiScale);
		// Top padding is three times the side padding, e.g. 90 px against 30 px at scale 1.
		setPadding(padding, padding * 3, padding, padding);

		coverView = new ImageView(context);
		coverView.setId(ID_COVER);
		coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		coverView.setBackgroundColor(0x33ffffff);
		RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(
				(int) (BASE_COVER_WIDTH * uiScale), (int) (BASE_COVER_HEIGHT * uiScale));
		coverParams.addRule(ALIGN_PARENT_LEFT);
		coverParams.addRule(ALIGN_PARENT_TOP);
		coverView.setLayoutParams(coverParams);
		addView(coverView);

		LinearLayout infoLayout = new LinearLayout(context);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Right of the cover and top-aligned with it; MATCH_PARENT then takes the width left after
		// the cover and the leftMargin.
		infoParams.addRule(RIGHT_OF, ID_COVER);
		infoParams.addRule(ALIGN_TOP, ID_COVER);
		infoParams.leftMargin = padding;
		infoLayout.setLayoutParams(infoParams);
		addView(infoLayout);

		nameView = makeText(context, BASE_NAME_TEXTSIZE * uiScale, Color.WHITE);
		nameView.setMaxLines(2);
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		infoLayout.addView(nameView);

		LinearLayout priceLayout = new LinearLayout(context);
		priceLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Bottom gravity lines up the bottoms of the larger current price and the smaller old
		// price.
		priceLayout.setGravity(Gravity.BOTTOM);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = padding / 2;
		priceLayout.setLayoutParams(lp);
		infoLayout.addView(priceLayout);

		priceView = makeText(context, BASE_PRICE_TEXTSIZE * uiScale, 0xffffd200);
		priceLayout.addView(priceView);
		oldPriceView = makeText(context, BASE_INFO_TEXTSIZE * uiScale, 0xccffffff);
		// ORs in the strike-through flag so the paint flags the TextView already has are kept.
		oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		oldPriceView.setPadding(padding / 2, 0, 0, 0);
		priceLayout.addView(oldPriceView);

		stateView = makeText(context, BASE_INFO_TEXTSIZE * uiScale, Color.WHITE);
		LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		slp.topMargin = padding / 2;
		stateView.setLayoutParams(slp);
		infoLayout.addView(stateView);

		briefView = makeText(context, BASE_INFO_TEXTSIZE * uiScale, 0xeeffffff);
		briefView.setId(ID_BRIEF);
		briefView.setMaxLines(3);
		briefView.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams briefParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The brief sits under the cover and spans the full width, not just the right-hand column.
		briefParams.addRule(BELOW, ID_COVER);
		briefParams.topMargin = padding / 2;
		briefView.setLayoutParams(briefParams);
		addView(briefView);
	}

	private static TextView makeText(Context context, float size, int color) {
		TextView tv = new TextView(context);
		// Sizes are set in raw pixels because they are already scaled by uiScale; sp units would
		// scale them again by density and font scale.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		tv.setTextColor(color);
		// A soft dark shadow (radius 2, offset 1,1) under the light text over the coloured or
		// image background.
		tv.setShadowLayer(2, 1, 1, 0x66000000);
		return tv;
	}

	public void setData(SpecialBean special) {
		// A null bean leaves the previous contents on screen.
		if (special == null) {
			return;
		}
		nameView.setText(special.getName() == null ? "" : special.getName());
		// The free text wins when the global Constant.pricetype is 1 or the state is STATE_FREE;
		// the old price is then cleared.
		if (Constant.pricetype == 1 || special.getState() == SpecialBean.STATE_FREE) {
			priceView.setText("免费");
			oldPriceView.setText("");
		} else {
			// Prices are in fen; e.g. sprice 1500 shows "15元/月" and 990 shows "9.9元/月".
			priceView.setText(SpecialBean.formatYuan(special.getSprice()) + "元/月");
			// The struck-through original price appears only when it is higher than the current
			// one; e.g. oldPrice 3000 over sprice 1500 shows "30元/月", an equal or lower value
			// shows nothing.
			oldPriceView.setText(special.getOldPrice() > special.getSprice()
					? SpecialBean.formatYuan(special.getOldPrice()) + "元/月" : "");
		}
		// State 4 counts as ordered like STATE_PAID; any other value apart from STATE_FREE shows
		// not ordered.
		if (special.getState() == SpecialBean.STATE_PAID || special.getState() == 4) {
			stateView.setText("已订购");
		} else if (special.getState() == SpecialBean.STATE_FREE) {
			stateView.setText("限时免费");
		} else {
			stateView.setText("未订购");
		}
		String brief = special.getBrief();
		// A brief of "-" is treated as empty.
		briefView.setText(brief == null || "-".equals(brief) ? "" : brief);
		// The cover is loaded only when the resource has an orid; otherwise the image already in
		// the view stays.
		if (special.getOrid() != null) {
			ImageHelper.setImageWithCache(special.getThumbUrl(false), coverView, -1, false, true, 0);
		}
	}
}
