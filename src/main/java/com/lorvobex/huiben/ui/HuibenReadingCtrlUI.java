package com.lorvobex.huiben.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.huiben.bean.HuibenBean;
import com.lorvobex.migu.R;

/**
 * Control overlay of the picture-book reader: a top bar (back, book name, share) and a bottom bar
 * (previous page, play/pause, next page). A tap on a page shows or hides both bars. The overlay
 * holds no page state itself: every button asks the callback, and refreshInfo redraws the buttons
 * from what the callback reports.
 */
public class HuibenReadingCtrlUI extends RelativeLayout implements View.OnClickListener {

	private static final int BASE_BAR_HEIGHT = 96;
	private static final int BASE_ICON_SIZE = 60;
	private static final int BASE_PLAY_SIZE = 96;
	private static final int BASE_MARGIN = 24;
	private static final int BASE_TITLE_TEXTSIZE = 36;
	private static final int BASE_BTN_TEXTSIZE = 30;
	private static final int BASE_BTN_WIDTH = 180;
	private static final int BASE_BTN_HEIGHT = 72;
	private static final int COLOR_BAR_BG = 0x99000000;
	private static final int COLOR_BTN_BG = 0x66FFFFFF;

	private Callback callback;

	private RelativeLayout topBar;
	private LinearLayout bottomBar;
	private ImageView backView;
	private ImageView shareView;
	private TextView titleView;
	private TextView prevView;
	private TextView nextView;
	private ImageView playView;

	public HuibenReadingCtrlUI(Context context, Callback callback, float uiScale) {
		super(context);
		this.callback = callback;

		int barHeight = (int) (BASE_BAR_HEIGHT * uiScale);
		int iconSize = (int) (BASE_ICON_SIZE * uiScale);
		int margin = (int) (BASE_MARGIN * uiScale);

		// Top: back, book name, share
		topBar = new RelativeLayout(context);
		topBar.setBackgroundColor(COLOR_BAR_BG);
		topBar.setClickable(true);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		params.addRule(ALIGN_PARENT_TOP);
		topBar.setLayoutParams(params);
		addView(topBar);

		backView = new ImageView(context);
		backView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		backView.setImageResource(R.drawable.park_title_back);
		backView.setOnClickListener(this);
		params = new LayoutParams(iconSize, iconSize);
		params.addRule(CENTER_VERTICAL);
		params.addRule(ALIGN_PARENT_LEFT);
		params.leftMargin = margin;
		backView.setLayoutParams(params);
		topBar.addView(backView);

		shareView = new ImageView(context);
		shareView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		shareView.setImageResource(R.drawable.park_xingbook_detail_share);
		shareView.setOnClickListener(this);
		params = new LayoutParams(iconSize, iconSize);
		params.addRule(CENTER_VERTICAL);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.rightMargin = margin;
		shareView.setLayoutParams(params);
		topBar.addView(shareView);

		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.leftMargin = params.rightMargin = iconSize + margin * 2;
		titleView.setLayoutParams(params);
		topBar.addView(titleView);

		// Bottom: previous page, play/pause, next page
		bottomBar = new LinearLayout(context);
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		bottomBar.setGravity(Gravity.CENTER);
		bottomBar.setBackgroundColor(COLOR_BAR_BG);
		bottomBar.setClickable(true);
		int bottomHeight = (int) ((BASE_PLAY_SIZE + BASE_MARGIN) * uiScale);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight);
		params.addRule(ALIGN_PARENT_BOTTOM);
		bottomBar.setLayoutParams(params);
		addView(bottomBar);

		prevView = createTextButton(context, "上一页", uiScale);
		bottomBar.addView(prevView);

		playView = new ImageView(context);
		playView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		playView.setImageResource(R.drawable.audio_play_selector);
		playView.setOnClickListener(this);
		int playSize = (int) (BASE_PLAY_SIZE * uiScale);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(playSize, playSize);
		lp.leftMargin = lp.rightMargin = margin * 3;
		playView.setLayoutParams(lp);
		bottomBar.addView(playView);

		nextView = createTextButton(context, "下一页", uiScale);
		bottomBar.addView(nextView);
	}

	private TextView createTextButton(Context context, String text, float uiScale) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_BTN_TEXTSIZE * uiScale);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(COLOR_BTN_BG);
		bg.setCornerRadius(BASE_BTN_HEIGHT * uiScale / 2);
		view.setBackground(bg);
		view.setOnClickListener(this);
		view.setLayoutParams(new LinearLayout.LayoutParams((int) (BASE_BTN_WIDTH * uiScale),
				(int) (BASE_BTN_HEIGHT * uiScale)));
		return view;
	}

	/**
	 * Shows the book's name and the bars.
	 */
	public void show(HuibenBean huiben) {
		if (huiben != null) {
			titleView.setText(huiben.getName());
		}
		topBar.setVisibility(VISIBLE);
		bottomBar.setVisibility(VISIBLE);
		refreshInfo();
	}

	/**
	 * Redraws the play button and the page buttons from the callback's state.
	 */
	public void refreshInfo() {
		if (callback == null) {
			return;
		}
		playView.setImageResource(callback.isPlaying() ? R.drawable.audio_pause_selector
				: R.drawable.audio_play_selector);
		boolean first = callback.isFirstPicture();
		boolean last = callback.isLastPicture();
		prevView.setEnabled(!first);
		prevView.setAlpha(first ? 0.4f : 1f);
		nextView.setEnabled(!last);
		nextView.setAlpha(last ? 0.4f : 1f);
	}

	/**
	 * Shows the bars when hidden and hides them when shown.
	 */
	public void changeVisible() {
		int visibility = topBar.getVisibility() == VISIBLE ? GONE : VISIBLE;
		topBar.setVisibility(visibility);
		bottomBar.setVisibility(visibility);
		if (visibility == VISIBLE) {
			refreshInfo();
		}
	}

	@Override
	public void onClick(View v) {
		if (callback == null) {
			return;
		}
		if (v == backView) {
			callback.back();
		} else if (v == shareView) {
			callback.share();
		} else if (v == playView) {
			boolean playing = callback.playOrPause();
			playView.setImageResource(playing ? R.drawable.audio_pause_selector
					: R.drawable.audio_play_selector);
		} else if (v == prevView) {
			callback.prevPicture();
			refreshInfo();
		} else if (v == nextView) {
			callback.nextPicture();
			refreshInfo();
		}
	}

	public interface Callback {
		/** Turns to the previous page; returns whether there is still a previous page after it */
		boolean prevPicture();

		/** Toggles play/pause; returns whether playing was asked for */
		boolean playOrPause();

		/** Turns to the next page; returns whether there is still a next page after it */
		boolean nextPicture();

		boolean isPlaying();

		boolean isLastPicture();

		boolean isFirstPicture();

		/** Closes the reader */
		boolean back();

		void showToast(String s);

		void share();
	}
}
