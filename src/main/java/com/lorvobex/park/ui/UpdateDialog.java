/*
 * Builds a full-screen update prompt: a dimmed backdrop with a centred white panel holding a
 * title, a divider line, a message and two buttons side by side. setup creates the dialog,
 * stretches it over a parent RelativeLayout and adds it; show then picks the message and
 * first-button text from the update type and makes it visible. The object is its own click
 * listener and tells views apart by id: the first button logs a cancel on a background thread and
 * asks the activity to cancel the update, the second only hides the dialog, and any other tap is
 * consumed without effect.
 */
package com.lorvobex.park.ui;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.common.ManagerInterface;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.UpdateAct;

public class UpdateDialog extends RelativeLayout implements
		android.view.View.OnClickListener {

	private static final int COLOR_TITLE_LINE = 0xff58c2e9;

	/**
	 * Base sizes here are multiplied by uiScale and truncated to get pixel values.
	 */
	private static final int BASE_CONTENT_HEIGHT = 270;

	private static final int BASE_ITEM_HEIGHT = 105;

	private static final int BASE_ITEM_TEXTSIZE = 35;

	private static final int COLOR_ITEM_TEXT = 0xff000000;

	private static final int BASE_WIDTH = 648;
	private static final int BASE_TITLE_HEIGHT = 105;

	private static final int BASE_TITLE_TEXTSIZE = 45;

	private static final int BASE_TITLE_LINE_HEIGHT = 6;

	private static final int COLOR_TITLE_TEXT = 0xff033a81;

	private TextView contentText;

	/**
	 * Last type passed to show.
	 */
	private int upDateType;
	/**
	 * First button; its text depends on the update type and a click on it cancels the update.
	 */
	private TextView quite;

	private float uiScale;
	private UpdateAct mUpdateAct;

	public UpdateDialog(Context context, float uiScale,UpdateAct activity) {

		super(context);
		this.uiScale = uiScale;
		// The semi-transparent black backdrop dims what lies beneath; giving this view a click
		// listener makes it clickable, so taps on the backdrop are taken here instead of reaching
		// views underneath.
		setBackgroundColor(0x5a000000);
		this.setOnClickListener(this);
		mUpdateAct = activity;
		int width, height;

		// ui content
		LinearLayout uiContent = new LinearLayout(context);
		// The panel and title share this id, which onClick does not handle, so taps on them are
		// swallowed and do not fall through to the backdrop.
		uiContent.setId(R.id.close_ui_content);
		uiContent.setBackgroundColor(0xffffffff);
		uiContent.setOnClickListener(this);

		uiContent.setOrientation(LinearLayout.VERTICAL);

		// getRealWidth reads uiScale, so uiScale must be assigned above before this call.
		width = getRealWidth();
		height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				height);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		uiContent.setLayoutParams(lp);
		addView(uiContent);

		int curHeight, curPadingLeft;
		LinearLayout.LayoutParams llp;

		curPadingLeft = (int) (20 * uiScale);
		// title text
		TextView title = new TextView(context);
		title.setId(R.id.close_ui_content);
		title.setPadding(curPadingLeft, 0, 0, 0);
		title.setOnClickListener(this);
		curHeight = (int) (BASE_TITLE_HEIGHT * uiScale);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
		title.setTextColor(COLOR_TITLE_TEXT);
		title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		llp = new LinearLayout.LayoutParams(-1, curHeight);
		title.setLayoutParams(llp);
		title.setText("提示");
		uiContent.addView(title);

		// line
		View line = new View(context);
		line.setBackgroundColor(COLOR_TITLE_LINE);
		curHeight = (int) (BASE_TITLE_LINE_HEIGHT * uiScale);
		// A 3 px floor keeps the line visible at small scales: uiScale 0.4 gives (int) 2.4 = 2,
		// raised to 3.
		if (curHeight < 3) {
			curHeight = 3;
		}
		llp = new LinearLayout.LayoutParams(-1, curHeight);
		line.setLayoutParams(llp);
		uiContent.addView(line);

		// content text
		contentText = new TextView(context);
		// The message uses the title's base text size, 45 times uiScale.
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
		contentText.setTextColor(COLOR_ITEM_TEXT);
		llp = new LinearLayout.LayoutParams(-1, (int) (BASE_CONTENT_HEIGHT
				* uiScale));
		contentText.setGravity(Gravity.CENTER);
		contentText.setLayoutParams(llp);
		uiContent.addView(contentText);

		// bottom items
		LinearLayout bottomLayout = new LinearLayout(context);
		// The grey background, seen through the 2 px top padding and the second button's 2 px left
		// margin, forms thin separators above and between the buttons.
		bottomLayout.setBackgroundColor(0xffcccccc);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomLayout.setPadding(0, 2, 0, 0);
		height = (int) (BASE_ITEM_HEIGHT * uiScale);
		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
		bottomLayout.setLayoutParams(llp);
		uiContent.addView(bottomLayout);

		// quite text
		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Both buttons use weight 1 with WRAP_CONTENT width, so they split the row's remaining
		// width equally.
		llp.weight = 1;
		StateListDrawable stateListDrawable = new StateListDrawable();
		// The pressed state is added before the empty state set because StateListDrawable uses the
		// first matching entry and an empty set matches every state; reversed, the grey pressed
		// look would never show.
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
				ParkUIUtils.getGradientDrawable(0,0xffffff, 0, 0xffcccccc));
		stateListDrawable.addState(new int[] { }, ParkUIUtils
				.getGradientDrawable(0,0xffffff, 0, 0xffffffff));
		quite = new TextView(context);
		quite.setId(R.id.close_ui_quiteandcloseaudio);
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			quite.setBackground(stateListDrawable);
		} else
			quite.setBackgroundDrawable(stateListDrawable);
		quite.setOnClickListener(this);
		quite.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_ITEM_TEXTSIZE * uiScale);
		quite.setTextColor(COLOR_ITEM_TEXT);
		quite.setGravity(Gravity.CENTER);
		quite.setLayoutParams(llp);
		bottomLayout.addView(quite);

		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		llp.weight = 1;
		llp.leftMargin = 2;
		StateListDrawable spareDrawable = new StateListDrawable();
		spareDrawable.addState(new int[] { android.R.attr.state_pressed },
				ParkUIUtils.getGradientDrawable(0,0xffffff, 0, 0xffcccccc));
		spareDrawable.addState(new int[] { }, ParkUIUtils
				.getGradientDrawable(0,0xffffff, 0, 0xffffffff));

		// update text
		llp = new LinearLayout.LayoutParams(-2, -1);
		llp.weight = 1;
		llp.leftMargin = 2;
		stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
				ParkUIUtils.getGradientDrawable(0,0xffffff, 0, 0xffcccccc));
		stateListDrawable.addState(new int[] { }, ParkUIUtils
				.getGradientDrawable(0,0xffffff, 0, 0xffffffff));
		// A click on this button only calls hide; nothing else is started from here.
		TextView cancle = new TextView(context);
		cancle.setId(R.id.close_ui_cancle);
		cancle.setOnClickListener(this);
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			cancle.setBackground(stateListDrawable);
		} else
			cancle.setBackgroundDrawable(stateListDrawable);
		cancle.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_ITEM_TEXTSIZE * uiScale);
		cancle.setTextColor(COLOR_ITEM_TEXT);
		cancle.setGravity(Gravity.CENTER);
		cancle.setLayoutParams(llp);
		cancle.setText("更新");
		bottomLayout.addView(cancle);
	}

	/**
	 * Creates the dialog, makes it fill the parent (-1 is MATCH_PARENT) and adds it; the button
	 * and message texts are set only when show is called.
	 */
	public static UpdateDialog setup(RelativeLayout parentLayout,
			Context context, float uiScale, UpdateAct mUpdateAct , int upDateType) {
		UpdateDialog updateDialog = new UpdateDialog(context, uiScale, mUpdateAct);
		updateDialog.setLayoutParams(new LayoutParams(-1, -1));
		parentLayout.addView(updateDialog);

		return updateDialog;
	}

	public int getRealWidth() {
		// Adds 1 before truncating: uiScale 0.75 gives (int) (486 + 1) = 487 px, and uiScale 0.5
		// gives 325 px.
		return (int) (BASE_WIDTH * uiScale + 1);
	}

	public void show(int upDateType) {
		this.upDateType = upDateType;
			
		// Only types 2 and 3 set texts: type 2 gives the skip-update label and question, type 3
		// the exit label and exit question; any other value keeps the previous texts and still
		// shows the dialog.
		switch (upDateType) {
		case 2://可不更新
			quite.setText("暂不更新");
			contentText.setText("是否取消更新？");
			break;
		case 3://强制更新
			quite.setText("退出");
			contentText.setText("是否取消更新，退出应用？");
		}
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.close_ui_quiteandcloseaudio) {

			// The log send runs on the shared thread pool, off the UI thread, passing 3, 0L and a
			// reason string as they stand; cancleUpdate below then runs at once on the calling
			// thread without waiting for it.
			ManagerInterface.threadPool.execute(new Runnable() {
				
				@Override
				public void run() {
					UpdateAct.sendUpdatelog(mUpdateAct,3,0L,"user cancle");
				}
			});
			mUpdateAct.cancleUpdate();
		} else if (id == R.id.close_ui_cancle) {
			// hide only sets GONE; the dialog stays in its parent and show can make it visible
			// again.
			hide();
		}
	}

}
