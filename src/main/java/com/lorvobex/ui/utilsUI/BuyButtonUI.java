/*
 * Builds a white purchase bar whose sizes are all design pixels multiplied by scale: a rounded
 * button pinned to the right edge and centred vertically, and a vertical column filling the space
 * to its left with the name above a row holding the current and the struck-out old price. setData
 * fills the three texts from a SpecialBean and decides whether the old price shows. A click on the
 * button reaches onClick, which passes it on to the callback.
 */
package com.lorvobex.ui.utilsUI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.special.bean.SpecialBean;

/**
 * Package purchase bar: on the left the package name, the current price and the struck-out original
 * price (prices in fen, shown in yuan); on the right the "立即订购" (order now) button, which calls
 * Callback.showBuyAct. Only shown for a package not ordered yet.
 */
public class BuyButtonUI extends RelativeLayout implements View.OnClickListener {

	public interface Callback {
		void showBuyAct();
	}

	private static final int BUY_COLOR = 0xffff6633;

	private final Callback callback;
	private final TextView nameView;
	private final TextView priceView;
	private final TextView oldPriceView;
	private final TextView buyButton;

	public BuyButtonUI(Context context, float scale, Callback callback) {
		super(context);
		this.callback = callback;
		setBackgroundColor(Color.WHITE);
		// With scale 1.5 the side padding is round(36) = 36 px, the button height round(105) = 105
		// px and the button text 51 px.
		int pad = Math.round(24 * scale);
		setPadding(pad, 0, pad, 0);

		buyButton = new TextView(context);
		// The id must exist before the info column is added, because its LEFT_OF rule refers to
		// the button by this id.
		buyButton.setId(View.generateViewId());
		buyButton.setText("立即订购");
		buyButton.setTextColor(Color.WHITE);
		buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * scale);
		buyButton.setGravity(Gravity.CENTER);
		buyButton.setPadding(Math.round(40 * scale), 0, Math.round(40 * scale), 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(BUY_COLOR);
		bg.setCornerRadius(8 * scale);
		buyButton.setBackground(bg);
		buyButton.setOnClickListener(this);
		// Only the height is fixed; the width follows the text plus the 40 * scale padding on each
		// side.
		LayoutParams btnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Math.round(70 * scale));
		btnParams.addRule(ALIGN_PARENT_RIGHT);
		btnParams.addRule(CENTER_VERTICAL);
		addView(buyButton, btnParams);

		LinearLayout info = new LinearLayout(context);
		info.setOrientation(LinearLayout.VERTICAL);
		info.setGravity(Gravity.CENTER_VERTICAL);
		// MATCH_PARENT together with ALIGN_PARENT_LEFT and LEFT_OF stretches the column from the
		// left padding up to the button, so a long single-line name is cut with an ellipsis
		// instead of running under the button.
		LayoutParams infoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		infoParams.addRule(ALIGN_PARENT_LEFT);
		infoParams.addRule(LEFT_OF, buyButton.getId());
		addView(info, infoParams);

		nameView = new TextView(context);
		nameView.setTextColor(0xff333333);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * scale);
		nameView.setSingleLine(true);
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		info.addView(nameView);

		LinearLayout priceLine = new LinearLayout(context);
		priceLine.setOrientation(LinearLayout.HORIZONTAL);
		// BOTTOM gravity puts the smaller old price on the same bottom line as the larger current
		// price.
		priceLine.setGravity(Gravity.BOTTOM);
		info.addView(priceLine);

		priceView = new TextView(context);
		priceView.setTextColor(BUY_COLOR);
		priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		priceLine.addView(priceView);

		oldPriceView = new TextView(context);
		oldPriceView.setTextColor(0xff999999);
		oldPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		// The flag is OR-ed into the existing paint flags, so the flags already set stay on.
		oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		oldPriceView.setPadding(Math.round(16 * scale), 0, 0, 0);
		priceLine.addView(oldPriceView);
	}

	/**
	 * special must not be null. The old price is GONE unless it is higher than the sale price: old
	 * 1000 and sale 800 show both, while equal prices show only the sale price.
	 */
	public void setData(SpecialBean special) {
		nameView.setText(special.getName());
		priceView.setText("￥" + SpecialBean.formatYuan(special.getSprice()));
		oldPriceView.setText("原价￥" + SpecialBean.formatYuan(special.getOldPrice()));
		oldPriceView.setVisibility(special.getOldPrice() > special.getSprice() ? VISIBLE : GONE);
	}

	@Override
	public void onClick(View v) {
		// The button is the only view given this listener; with a null callback a click does
		// nothing.
		if (v == buyButton && callback != null) {
			callback.showBuyAct();
		}
	}
}
