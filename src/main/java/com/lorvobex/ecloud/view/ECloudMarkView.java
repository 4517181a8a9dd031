package com.lorvobex.ecloud.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Confirmation layer for marking done / not done: a panel on a translucent mask showing the content name, a
 * mark button and a cancel button. Initially hidden; a tap on the mask or cancel hides it, a tap on the mark
 * button hides it and then calls back.
 */
public class ECloudMarkView extends RelativeLayout implements View.OnClickListener {

	public interface Callback {
		void mark();
	}

	private static final int BASE_PANEL_WIDTH = 560;
	private static final int BASE_PADDING = 30;
	private static final int BASE_TITLE_TEXTSIZE = 32;
	private static final int BASE_BUTTON_TEXTSIZE = 32;
	private static final int BASE_BUTTON_HEIGHT = 90;

	private TextView titleView;
	private TextView markButton;
	private TextView cancelButton;
	private Callback callback;

	public ECloudMarkView(Context context, float uiScale) {
		super(context);
		setBackgroundColor(0x99000000);
		setClickable(true);
		setOnClickListener(this);
		setVisibility(View.GONE);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setClickable(true);
		int padding = (int) (BASE_PADDING * uiScale);
		panel.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(16 * uiScale);
		panel.setBackgroundDrawable(bg);
		RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
				(int) (BASE_PANEL_WIDTH * uiScale), LayoutParams.WRAP_CONTENT);
		panelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		panel.setLayoutParams(panelParams);
		addView(panel);

		titleView = new TextView(context);
		titleView.setTextColor(0xff333333);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
		titleView.setGravity(Gravity.CENTER);
		titleView.setMaxLines(2);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = padding;
		titleView.setLayoutParams(lp);
		panel.addView(titleView);

		markButton = makeButton(context, uiScale, 0xff506fa5, Color.WHITE);
		panel.addView(markButton);

		cancelButton = makeButton(context, uiScale, 0xffeeeeee, 0xff666666);
		cancelButton.setText("取消");
		((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).topMargin = padding / 2;
		panel.addView(cancelButton);
	}

	private TextView makeButton(Context context, float uiScale, int bgColor, int textColor) {
		TextView button = new TextView(context);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(textColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_BUTTON_TEXTSIZE * uiScale);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(bgColor);
		bg.setCornerRadius(10 * uiScale);
		button.setBackgroundDrawable(bg);
		button.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (BASE_BUTTON_HEIGHT * uiScale)));
		button.setOnClickListener(this);
		return button;
	}

	/**
	 * Shows the confirmation layer.
	 * @param name content name
	 * @param msg text on the mark button
	 * @param callback called when the mark button is tapped
	 */
	public void show(String name, String msg, Callback callback) {
		this.callback = callback;
		titleView.setText(name == null ? "" : name);
		markButton.setText(msg);
		setVisibility(View.VISIBLE);
		bringToFront();
	}

	/**
	 * Hides the confirmation layer.
	 * @return whether it was showing before the call
	 */
	public boolean hide() {
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == markButton) {
			Callback cb = callback;
			hide();
			callback = null;
			if (cb != null) {
				cb.mark();
			}
		} else {
			hide();
			callback = null;
		}
	}
}
