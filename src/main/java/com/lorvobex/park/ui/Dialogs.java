package com.lorvobex.park.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shared dialog pieces: the non-cancelable progress dialog of the book screens, dismissing a
 * progress dialog, and the delete confirmation of the shelf edit bars.
 */
public final class Dialogs {

	private Dialogs() {
	}

	/**
	 * Shows msg in dialog (created on first use), non-cancelable; shows it unless it already is.
	 * Returns the dialog.
	 */
	public static ProgressDialog showProgress(Context context, ProgressDialog dialog, String msg,
			boolean indeterminate) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
		}
		dialog.setMessage(msg);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(false);
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}

	/** Dismisses dialog if it is showing. */
	public static void dismiss(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** Asks "title / message" with 删除 and 取消; 删除 runs onDelete. */
	public static void confirmDelete(Context context, String title, String message, final Runnable onDelete) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onDelete.run();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
