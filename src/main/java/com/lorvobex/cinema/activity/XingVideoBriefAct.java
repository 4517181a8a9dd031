/*
 * Shows the brief introduction of a video collection. The name and brief passed as intent extras
 * fill a title bar and a scaled text view in the xingcinema_layout_brief layout.
 */
package com.lorvobex.cinema.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.ui.TitleBarView;

/**
 * stories movie's brief page; construct for video collection's brief intro
 */

public class XingVideoBriefAct extends BaseActivity {
	public static final String INTENT_NAME = "com.lorvobex.cinema.name";
	public static final String INTENT_BRIEF = "com.lorvobex.cinema.brief";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.xingcinema_layout_brief);
		// --------------------------------------------------------------------------
		TitleBarView titleBar = new TitleBarView(this, null);
		titleBar.title = "『" + getIntent().getStringExtra(INTENT_NAME) + "』简介";
		titleBar.bgColor = 0xff506fa5;
		titleBar.setLayoutParams(new RelativeLayout.LayoutParams(Manager.getScreenWidth(this), TitleBarView.height));
		((ViewGroup) findViewById(R.id.xingcinema_brief_rl_title)).addView(titleBar);
		float scale = Manager.getUiScale(this);
		// Sizes follow the UI scale: a scale of 1.5 gives 30 px padding and 69 px text.
		int padding = Math.round(20 * scale);
		TextView textView = (TextView) findViewById(R.id.xingcinema_brief_tv_brief);
		textView.setPadding(padding, padding, padding, padding);
		textView.setTextColor(0xff666666);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46 * scale);
		String brief = getIntent().getStringExtra(INTENT_BRIEF);
		// A brief starting with '<' is rendered as HTML; any other text is shown as it is. The
		// brief extra must be present, since startsWith is called on it directly.
		if (brief.startsWith("<")) {
			textView.setText(Html.fromHtml(brief));
		} else {
			textView.setText(brief);
		}
	}

	@Override
	public String getTongjiPageName() {
		return "故事影院-专辑简介";
	}
}
