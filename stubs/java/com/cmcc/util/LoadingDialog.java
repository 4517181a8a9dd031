/*
 * Stand-in for com.cmcc.util.LoadingDialog of the Migu pay SDK (not served by any registry):
 * a small modal dialog with a spinner and a message, built in code.
 */
package com.cmcc.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

	private final TextView messageView;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(0xEE333333);
		layout.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setPadding(pad, 0, 0, 0);
		layout.addView(messageView);
		setContentView(layout);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	/** Shows the dialog with the message. */
	public void show(String message) {
		messageView.setText(message);
		showSafely();
	}

	/** Shows the dialog with a string resource (nothing shown for id 0). */
	public void showRes(int stringId) {
		messageView.setText(stringId == 0 ? "" : getContext().getString(stringId));
		showSafely();
	}

	private void showSafely() {
		Context ctx = getOwnerActivity() != null ? getOwnerActivity() : getContext();
		if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
			return;
		}
		if (!isShowing()) {
			show();
		}
	}

	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
		}
	}
}
