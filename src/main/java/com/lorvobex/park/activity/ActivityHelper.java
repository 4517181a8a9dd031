package com.lorvobex.park.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorvobex.park.ui.HomeTitleUI;

/**
 * Small pieces several pages share.
 */
public class ActivityHelper {

	/**
	 * Starts a page the way the channel pages do: with FLAG_ACTIVITY_NEW_TASK from a non-activity
	 * context, and with the zoom-in animation (ANITYPE_ZOOM_IN) when the context is one of the
	 * app's base activities.
	 */
	public static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (context instanceof BaseActivity) {
			((BaseActivity) context).startActivity(intent, BaseActivity.ANITYPE_ZOOM_IN);
		} else if (context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context).startActivity(intent, BaseActivity.ANITYPE_ZOOM_IN);
		} else {
			context.startActivity(intent);
		}
	}

	/** A title bar callback for a page with only a back button: back finishes act. */
	public static HomeTitleUI.Callback backTitleCallback(final Activity act) {
		return new HomeTitleUI.Callback() {
			@Override
			public void onSeachClick() {
			}

			@Override
			public void onOptionClick() {
			}

			@Override
			public void onBackClick() {
				act.finish();
			}
		};
	}
}
