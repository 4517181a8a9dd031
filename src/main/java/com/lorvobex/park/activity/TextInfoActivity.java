/*
 * Shows a title bar with a name and a scrollable block of text below it, both taken from intent
 * extras; startInfoAct builds that intent and picks the start call that matches the caller's
 * context type.
 */
package com.lorvobex.park.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;
import com.lorvobex.park.ui.HomeTitleUI;

public class TextInfoActivity extends BaseActivity {

	// 有声书简介界面，也可以用于杂志
	public final static String INTENT_BRIEF = "com.lorvobex.park.activity.com.tqly.park.activity.INTENT_BRIEF";

	public final static String INTENT_NAME = "com.lorvobex.park.activity.com.tqly.park.activity.INTENT_NAME";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A missing intent or extra leaves name or brief null, and they are passed on as is.
		Intent intent = getIntent();
		String name = null;
		String brief = null;
		if (intent != null) {
			name = intent.getStringExtra(INTENT_NAME);
			brief = intent.getStringExtra(INTENT_BRIEF);
		}

		final RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.setBackgroundColor(Color.WHITE);

		// title ui
		float uiScale = Manager.getUiScale(this);
		// The title bar gets a fixed id so the scroll view can be placed below it with a BELOW
		// rule.
		HomeTitleUI titleUI = HomeTitleUI.setup(this, mainLayout, uiScale, homeTitleUICallback, true, false);
		titleUI.setId(R.id.hometitleui);
		titleUI.setTitle(name);

		// scroll ui
		final ScrollView scrollView = new ScrollView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.hometitleui);
		scrollView.setLayoutParams(params);
		mainLayout.addView(scrollView);

		// details ui
		int paddingLR = (int) (40 * uiScale);
		int paddingTB = (int) (60 * uiScale);
		TextView details = new TextView(this);
		details.setTextColor(0xff333333);
		details.setPadding(paddingLR, paddingTB / 2, paddingLR, paddingTB);
		details.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * uiScale);
		details.setText(brief);
		details.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		scrollView.addView(details);

		setContentView(mainLayout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getTongjiPageName() {
		return "音频专辑简介";
	}

	/**
	 * Only back does anything, closing this screen; search and option clicks are ignored.
	 */
	HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {

		@Override
		public void onSeachClick() {

		}

		@Override
		public void onOptionClick() {

		}

		@Override
		public void onBackClick() {
			finish();
		}
	};

	public static void startInfoAct(Context context, String name, String brief) {
		Intent intent = new Intent(context, TextInfoActivity.class);
		intent.putExtra(INTENT_NAME, name);
		intent.putExtra(INTENT_BRIEF, brief);
		// A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		if ((context instanceof Activity) == false) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Both base activity types use their own startActivity overload with the zoom-in
		// animation; any other context falls back to the plain call.
		if (context instanceof BaseActivity) {
			((BaseActivity) context).startActivity(intent, BaseActivity.ANITYPE_ZOOM_IN);
		} else if (context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context).startActivity(intent, BaseActivity.ANITYPE_ZOOM_IN);
		} else {
			context.startActivity(intent);
		}
	}
}
