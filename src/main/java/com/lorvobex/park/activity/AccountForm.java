package com.lorvobex.park.activity;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Shared pieces of the account forms (login, account edit): the boxed edit field and the rounded
 * button.
 */
final class AccountForm {

	private AccountForm() {
	}

	/** A single-line edit field with a hint, in a white box with a grey border. */
	static EditText createEdit(Context context, String hint, float scale) {
		EditText edit = new EditText(context);
		edit.setHint(hint);
		edit.setSingleLine();
		edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * scale);
		edit.setTextColor(0xFF333333);
		edit.setHintTextColor(0xFFAAAAAA);
		int pad = Math.round(24 * scale);
		edit.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xFFFFFFFF);
		bg.setStroke(Math.max(1, Math.round(2 * scale)), 0xFFDDDDDD);
		bg.setCornerRadius(10 * scale);
		edit.setBackground(bg);
		return edit;
	}

	/** A centred text button on a rounded background, with padding pad on every side. */
	static TextView createButton(Context context, String text, float scale, int pad, int bgColor, int textColor) {
		TextView btn = new TextView(context);
		btn.setText(text);
		btn.setGravity(Gravity.CENTER);
		btn.setTextColor(textColor);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42 * scale);
		btn.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(bgColor);
		bg.setCornerRadius(10 * scale);
		btn.setBackground(bg);
		return btn;
	}
}
