package com.lorvobex.park.ui;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Title bar of the "每日推荐" page. The home page creates it but keeps it hidden.
 */
public class TodayTitleUI extends RelativeLayout {

	public interface Callback {
		public void openTeachResult();

		public void openSearch();

		public void openAccount();
	}

	private int realHeight;

	public TodayTitleUI(Context context, float uiScale, Callback callback, boolean hideSearch) {
		super(context);
		realHeight = (int) (130 * uiScale);
	}

	public int getRealHeight() {
		return realHeight;
	}

	public void setData(String name, String childInfo, String headUrl) {
	}
}
