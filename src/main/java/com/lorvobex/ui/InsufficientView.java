/*
 * Shows a full-screen bottom sheet with two stacked buttons over a tappable backdrop, all
 * XbLabelView children placed at fixed screen coordinates by layout() in initInsufficientView.
 * onLayout is empty, so the layout pass never reassigns those coordinates. showOptionMenu puts its
 * title on the confirm button and slides the whole view up. The backdrop and the cancel button
 * slide it back down; confirm hides it at once and calls XbResourceType.startXingbiAct.
 */
package com.lorvobex.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;

public class InsufficientView extends ViewGroup {
	Context context;
	private float uiScaleX;
	private int screenWidth, screenHeight;
	XbLabelView backPanel;
	XbLabelView optionPanel;
	XbLabelView optionConfirmBtn, optionCancelBtn;
	boolean optionMenuShowing = false;
	private Animation aniIn, aniOut;

	/**
	 * The ViewGroup is built on the application context, while the context field keeps the
	 * activity; the child views and the activity launch use that field.
	 */
	public InsufficientView(Activity act) {
		super(act.getApplicationContext());
		context = act;
		uiScaleX = Manager.getUiScaleX(act);
		screenWidth = Manager.getScreenWidth(act);
		screenHeight = Manager.getScreenHeight(act);
		initInsufficientView();

		// Slides in from 300 * uiScaleX below, the panel height, to its place over 300 ms. aniOut
		// is the reverse.
		aniIn = new TranslateAnimation(Animation.ABSOLUTE,
				0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 300 * uiScaleX,
				Animation.ABSOLUTE, 0);
		aniIn.setDuration(300);
		aniOut = new TranslateAnimation(Animation.ABSOLUTE,
				0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
				0, Animation.ABSOLUTE,
				300 * uiScaleX);
		aniOut.setDuration(300);
		aniOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// If showOptionMenu runs during the slide-out, it sets the flag again, so the view
				// is not hidden at the end.
				if (!optionMenuShowing) {
					setVisibility(View.GONE);
				}
			}
		});
	}
	
	public void showOptionMenu(String title) {
		optionConfirmBtn.text = title;
		setVisibility(View.VISIBLE);
		optionMenuShowing = true;
		startAnimation(aniIn);
	}
	
	OnClickListener optionListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ids 10 (backdrop) and 12 (cancel) dismiss with the slide-out. Id 11 (confirm) hides
			// without animation before launching.
			if (v.getId() == 10 || v.getId() == 12) {
				hideOptionMenu(true);
			} else if (v.getId() == 11) {
				hideOptionMenu(false);
				XbResourceType.startXingbiAct(context);
			}
		}
	};
	
	private void hideOptionMenu(boolean ani) {
		optionMenuShowing = false;
		if (ani) {
			startAnimation(aniOut);
		} else {
			setVisibility(View.GONE);
		}
	}
	
	private void initInsufficientView() {
		int widthConfirmBtn = Math.round(100 * uiScaleX);// 按钮高度
		int paddingH = Math.round(20 * uiScaleX);
		int paddingV = Math.round(20 * uiScaleX);
		int panel_h = Math.round(300 * uiScaleX);

		// 界面后背板
		backPanel = new XbLabelView(context);
		backPanel.setId(10);
		backPanel.setOnClickListener(optionListener);
		backPanel.layout(0, 0, screenWidth, screenHeight);
		addView(backPanel);
		// Panel
		optionPanel = new XbLabelView(context);
		optionPanel.holdTouchEvent = true;
		optionPanel.bgColor = 0xFFFFFFFF;
		optionPanel.setBorder(0xFF506FA5, (int) (4 * uiScaleX), 0, 1, 0, 0);
		optionPanel.layout(0, screenHeight - panel_h, screenWidth, screenHeight);
		addView(optionPanel);
		// 确认button
		int l = paddingH;
		// Centers both buttons and the gap between them in the panel. With uiScaleX 1 the panel is
		// 300 tall and (300 - 200 - 20) / 2 = 40, so confirm spans 40 to 140 and cancel spans 160
		// to 260 from the panel top.
		int t = screenHeight - panel_h + (panel_h - 2 * widthConfirmBtn - paddingV) / 2;
		int r = screenWidth - paddingH;
		int b = t + widthConfirmBtn;
		optionConfirmBtn = new XbLabelView(context);
		optionConfirmBtn.setOnClickListener(optionListener);
		optionConfirmBtn.setId(11);
		optionConfirmBtn.roundCornerSize = 10;
		optionConfirmBtn.text = "确认";
		optionConfirmBtn.textSize = 46 * uiScaleX;
		optionConfirmBtn.textColor = 0xFFFFFFFF;
		optionConfirmBtn.optionText = null;
		optionConfirmBtn.bgColor = Color.rgb(0xcc, 0, 0x14);
		optionConfirmBtn.textGravity = android.view.Gravity.CENTER;
		optionConfirmBtn.setBorder(0, 1, 1, 1, 1);
		optionConfirmBtn.padding = 0;
		optionConfirmBtn.setHilighted(0xFF0066CC);
		optionConfirmBtn.layout(l, t, r, b);
		addView(optionConfirmBtn);
		// 取消button
		t = b + paddingV;
		b = t + widthConfirmBtn;
		// Starts from the confirm button via clone, then overrides the id, text and background.
		optionCancelBtn = optionConfirmBtn.clone();
		optionCancelBtn.setOnClickListener(optionListener);
		optionCancelBtn.setId(12);
		optionCancelBtn.text = "取消";
		optionCancelBtn.bgColor = 0xFF33CC33;
		optionConfirmBtn.setHilighted(0xFF0066CC);
		optionCancelBtn.layout(l, t, r, b);
		addView(optionCancelBtn);
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	}
}
