/*
 * Shows a modal message box over a half-transparent mask view that is added to a host ViewGroup,
 * with an optional title, the message text and up to two buttons, each positioned with explicit
 * layout calls rather than layout params. A singleton made by build holds the views, and its pixel
 * sizes and screen size are computed once in the constructor from the first activity passed in.
 * showMessageBox measures the message, derives the panel height, places every child and attaches
 * the mask to the host, and dismiss detaches it again. onClick and onKeyDown decide whether a tap
 * outside or the back key closes it, and onKeyDown only runs when the host passes its key events
 * to it. The showToLogin and showToBindTel presets build two-button prompts whose second button
 * starts a login or account flow.
 */
package com.lorvobex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.park.activity.AccountManagerAct;
import com.lorvobex.park.activity.LoginAct;
import com.lorvobex.park.service.UserService;

public class XbMessageBox implements View.OnClickListener
{
	private ViewGroup mainLayout;
	/**
	 * Both dismiss flags are overwritten by every showMessageBox call.
	 */
	private boolean dismissOnOutside = false;
	private boolean dismissOnBackKey = true;
	private float uiScaleX;
	private Context context;

	/**
	 * onClick tells the mask and the two buttons apart by these ids.
	 */
	public static final int ID_BACKVIEW = 90000; //mask view id
	public static final int ID_MSGBOX_BTN1 = 90001;
	public static final int ID_MSGBOX_BTN2 = 90002;
	/**
	 * Base sizes in design pixels, multiplied by uiScaleX in the constructor.
	 */
	private static final int BASE_MSG_TEXTSIZE = 36;
	private static final int MSG_PANEL_WIDTH = 600;
	private static final int MSG_TITLE_HEIGHT = 65;
	private static final int BASE_BTN_TEXTSIZE = 40;
	private static final int BASE_BUTTON_PADDING = 18;
	private static final int BASE_BUTTON_HEIGHT = 80;
	private static final int BASE_BUTTON_WIDTH = 230;

	private int btnWidth;
	private int btnHeight;
	private int btnPadding;
	private int panelWidth;
	private int titleHeight;
	private TextView msgTextView;
	private XbLayout backMaskView;
	private XbLabelView msgPanel;
	private XbLabelView msgTitleView;
	private XbLabelView btn1, btn2;
	private static XbMessageBox instance = null;
	/**
	 * When set, screen width and height are swapped in every position calculation.
	 */
	private boolean isLandscape = false;
	private int screenWidth, screenHeight;

	public static XbMessageBox build(ViewGroup layout, Activity act)
    {
		return build(layout, act, false);
	}

	public static XbMessageBox getInstance()
	{
		return instance;
	}

	public static XbMessageBox build(ViewGroup layout, Activity act, boolean isLandscape)
	{
		// isLandscape is updated on every build, but the scaled sizes keep the values from the
		// first construction.
		if (instance == null)
			instance = new XbMessageBox(act);
		instance.isLandscape = isLandscape;
		instance.setup(layout, act);
		return instance;
	}

	public static void release()
	{
		if (instance != null)
			instance.setup(null, null);
	}

	private XbMessageBox(Activity act)
	{
		uiScaleX = Manager.getUiScaleX(act);
		// For example, uiScaleX 1.8 gives a 1080 px panel, round(32.4) = 32 px padding, 144 px
		// button height and 414 px button width.
		panelWidth = Math.round(MSG_PANEL_WIDTH * uiScaleX);
		btnPadding = Math.round(BASE_BUTTON_PADDING * uiScaleX);
		btnHeight = Math.round(BASE_BUTTON_HEIGHT * uiScaleX);
		btnWidth = Math.round(BASE_BUTTON_WIDTH * uiScaleX);
		titleHeight = Math.round(MSG_TITLE_HEIGHT * uiScaleX);
		screenWidth = Manager.getScreenWidth(act);
		screenHeight = Manager.getScreenHeight(act);
	}

	/**
	 * The views are kept across hosts; only a null activity, as passed by release, also clears the
	 * singleton.
	 */
	private void setup(ViewGroup layout, Activity act)
	{
		if (layout == null)
		{
			if (mainLayout != null)
			{
				mainLayout.removeView(backMaskView);
				mainLayout = null;
			}
			if (act == null)
				instance = null;
		}
		else
		{
			context = act.getApplicationContext();

			if (backMaskView == null)
			{
				backMaskView = new XbLayout(context);
				backMaskView.setOnClickListener(this);
				backMaskView.holdTouchEvent = true;
				backMaskView.setBackgroundColor(0x80000000);
				// The mask covers the whole screen, with width and height swapped in landscape.
				if (isLandscape)
					backMaskView.layout(0, 0, Manager.getScreenHeight(act), Manager.getScreenWidth(act));
				else
					backMaskView.layout(0, 0, Manager.getScreenWidth(act), Manager.getScreenHeight(act));
				backMaskView.setId(ID_BACKVIEW);

				msgPanel = new XbLabelView(context);
				msgPanel.holdTouchEvent = true;
				msgPanel.bgColor = 0xffffffff;
				msgPanel.roundCornerSize = 10.0f;
				backMaskView.addView(msgPanel);

				msgTitleView = new XbLabelView(context);
				msgTitleView.textColor = 0xff333333;
				msgTitleView.textSize = Manager.getUiScaleX(act) * BASE_BTN_TEXTSIZE;
				msgTitleView.textGravity = Gravity.CENTER;
				msgTitleView.setBorder(0xff333333, 2, 0, 0, 0, 1);
				backMaskView.addView(msgTitleView);

				msgTextView = new TextView(context);
				msgTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				msgTextView.setTextColor(0xff333333);
				msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Manager.getUiScaleX(act) * BASE_MSG_TEXTSIZE);
				backMaskView.addView(msgTextView);

				btn1 = new XbLabelView(context);
				btn1.setId(ID_MSGBOX_BTN1);
				btn1.bgColor = 0xff6cd047;
				btn1.roundCornerSize = 10.0f;
				btn1.textGravity = Gravity.CENTER;
				btn1.textSize = Manager.getUiScaleX(act) * BASE_BTN_TEXTSIZE;
				btn1.textColor = 0xffffffff;
				btn1.setHilighted(0xff0066cc);
				backMaskView.addView(btn1);

				// btn2 starts as a clone of btn1 and then gets its own id, so onClick can still
				// recognise it.
				btn2 = btn1.clone();
				btn2.setId(ID_MSGBOX_BTN2);
				backMaskView.addView(btn2);
			}

			// A new host only replaces the old one here; the mask is added to it when a message is
			// next shown.
			if (!layout.equals(mainLayout))
			{
				if (mainLayout != null)
					mainLayout.removeView(backMaskView);
				mainLayout = layout;
			}
		}
	}

	/**
	 * 显示消息盒
	 * @param title 消息盒标题，可为空
	 * @param message 消息文本
	 * @param btn1Label 按钮1标题，可为空
	 * @param btn2Label 按钮2标题，可为空
	 * @param btn1Listener 按钮1点击事件，为空时则为默认事件-关闭消息盒，下同
	 * @param btn2Listener 按钮2点击事件，为空时则为默认事件-关闭消息盒，下同
	 * @param dismissOnOutside 点击消息盒外时是否关闭消息盒
	 * @param dismissOnBackKey 点击物理后退按钮时是否关闭消息盒
	 */
	public void showMessageBox(String title, CharSequence message, String btn1Label, String btn2Label,
							   View.OnClickListener btn1Listener, View.OnClickListener btn2Listener, boolean dismissOnOutside, boolean dismissOnBackKey)
	{
		showMessageBox(title, message, btn1Label, btn2Label, btn1Listener, btn2Listener, dismissOnOutside, dismissOnBackKey,
				0xff6cd047, 0xff0066cc, 0xff333333);
	}

	public void showMessageBox(String title, CharSequence message, String btn1Label, String btn2Label,
							   View.OnClickListener btn1Listener, View.OnClickListener btn2Listener, boolean dismissOnOutside, boolean dismissOnBackKey,
							   int btnColor, int btnHilightedColor, int lineColor)
	{
		showMessageBox(title, message, btn1Label, btn2Label, btn1Listener, btn2Listener, dismissOnOutside, dismissOnBackKey,
				btnColor, btnColor, btnHilightedColor, lineColor);
	}

	/**
	 * Does nothing before build or after release. Colours and flags are reapplied on every call
	 * because the singleton keeps the values from the previous message.
	 */
	public void showMessageBox(String title, CharSequence message, String btn1Label, String btn2Label,
							   View.OnClickListener btn1Listener, View.OnClickListener btn2Listener, boolean dismissOnOutside, boolean dismissOnBackKey,
							   int btn1Color, int btn2Color, int btnHilightedColor, int lineColor)
	{
		if (mainLayout == null)
			return;
		btn1.bgColor = btn1Color;
		btn1.setHilighted(btnHilightedColor);
		btn2.bgColor = btn2Color;
		btn2.setHilighted(btnHilightedColor);
		msgTitleView.setBorder(lineColor, 2, 0, 0, 0, 1);

		this.dismissOnOutside = dismissOnOutside;
		this.dismissOnBackKey = dismissOnBackKey;
		boolean hasTitle;
		// An empty title is treated the same as a null one, and the title row is left out.
		if (title == null || "".equals(title))
			hasTitle = false;
		else
			hasTitle = true;

		// A message starting with '<' is parsed as HTML; anything else is shown as is.
		if (message.charAt(0) == '<')
			msgTextView.setText(Html.fromHtml(message.toString()));
		else
			msgTextView.setText(message);
		if (isLandscape)
			backMaskView.layout(0, 0, screenHeight, screenWidth);
		else
			backMaskView.layout(0, 0, screenWidth, screenHeight);
		// Width is limited to the panel minus padding on both sides, and a height spec of 0 means
		// unspecified, so the measured height is the full wrapped text height.
		msgTextView.measure(View.MeasureSpec.makeMeasureSpec(
				Math.round(panelWidth - 2 * btnPadding), View.MeasureSpec.AT_MOST), 0);
		int textHeight = msgTextView.getMeasuredHeight();

		boolean showBtn = (btn1Label != null || btn2Label != null);
		// Example with title and buttons: text 100, padding 20, button 80, title 65 gives 100 +
		// 100 + 80 + 65 = 345. The steps below use 65 + 20 + 100 + 40 + 80 = 305 of it, leaving 40
		// below the buttons.
		int panelHeight = textHeight + btnPadding * 5 + (showBtn ? btnHeight : 0) + (hasTitle ? titleHeight : 0);

		int fromLeft, fromTop;
		if (isLandscape)
		{
			// Centres the panel on the screen, using the swapped dimensions in landscape.
			fromLeft = Math.round((screenHeight - panelWidth) / 2);
			fromTop = Math.round((screenWidth - panelHeight) / 2);
		}
		else
		{
			fromLeft = Math.round((screenWidth - panelWidth) / 2);
			fromTop = Math.round((screenHeight - panelHeight) / 2);
		}
		msgPanel.layout(fromLeft, fromTop, panelWidth + fromLeft, panelHeight + fromTop);

		if (hasTitle)
		{
			msgTitleView.text = title;
			msgTitleView.setVisibility(View.VISIBLE);
			// The title is inset by the padding on both sides and takes the top titleHeight of the
			// panel.
			msgTitleView.layout(btnPadding + fromLeft, fromTop,
					panelWidth + fromLeft - btnPadding, fromTop + titleHeight);
			fromTop += titleHeight;
		}
		else
		{
			msgTitleView.text = null;
			msgTitleView.setVisibility(View.GONE);
			// Without a title, an extra padding replaces the title row above the text.
			fromTop += btnPadding;
		}
		msgTitleView.invalidate();
		fromTop += btnPadding;
		msgTextView.layout(btnPadding + fromLeft, fromTop,
				panelWidth + fromLeft - btnPadding, fromTop + textHeight);
		fromTop += textHeight;

		// Buttons are centred on the screen as a pair, btnWidth + padding + btnWidth wide. With a
		// 1080 screen, width 414 and padding 32, btn1 spans 110 to 524 and btn2 spans 556 to 970,
		// leaving 110 on each side.
		boolean showBtn1 = (btn1Label != null);
		boolean showBtn2 = (btn2Label != null);
		if (showBtn1)
		{
			fromTop += btnPadding * 2;
			int btn1Left;
			if (isLandscape)
				btn1Left = (screenHeight - btnWidth - (showBtn2 ? btnWidth + btnPadding : 0)) / 2;
			else
				btn1Left = (screenWidth - btnWidth - (showBtn2 ? btnWidth + btnPadding : 0)) / 2;

			btn1.text = btn1Label;
			// fromLeft now holds btn1's right edge, so btn2 can be placed one padding after it.
			fromLeft = btn1Left + btnWidth;
			btn1.layout(btn1Left, fromTop, fromLeft, fromTop + btnHeight);
			btn1.invalidate();
			// With no listener the box itself handles the click, and onClick then dismisses
			// because of the button id.
			if (btn1Listener != null)
				btn1.setOnClickListener(btn1Listener);
			else
				btn1.setOnClickListener(this);
			btn1.setVisibility(View.VISIBLE);
		}
		else
			btn1.setVisibility(View.GONE);
		if (showBtn2)
		{
			if (btn2Listener != null)
				btn2.setOnClickListener(btn2Listener);
			else
				btn2.setOnClickListener(this);
			btn2.setVisibility(View.VISIBLE);
			btn2.text = btn2Label;
			// A lone btn2 gets the same gap above it as btn1 would and is centred on its own.
			if (showBtn1)
				fromLeft += btnPadding;
			else
			{
				fromTop += btnPadding * 2;
				fromLeft = ((isLandscape ? screenHeight : screenWidth) - btnWidth) / 2;
			}
			btn2.layout(fromLeft, fromTop, fromLeft + btnWidth, fromTop + btnHeight);
			btn2.invalidate();
		}
		else
			btn2.setVisibility(View.GONE);

		// The mask is added only when it is not already under the host, so showing again while
		// visible just refreshes the content.
		if (!mainLayout.equals(backMaskView.getParent()))
			mainLayout.addView(backMaskView);
	}

	public void dismiss()
	{
		if (mainLayout != null)
			mainLayout.removeView(backMaskView);
	}

	public boolean isShowing()
	{
		return mainLayout == null ? false : mainLayout.equals(backMaskView.getParent());
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// A tap on the mask dismisses only when dismissOnOutside is set. A button with a custom
		// listener never reaches this method.
		if ((id == ID_BACKVIEW && dismissOnOutside) || id == ID_MSGBOX_BTN1 || id == ID_MSGBOX_BTN2)
			dismiss();
	}

	/**
	 * While the box is showing, the back key is always consumed, so with dismissOnBackKey false it
	 * does nothing at all.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && mainLayout != null && mainLayout.equals(backMaskView.getParent()))
		{
			if (dismissOnBackKey)
				dismiss();
			return true;
		}
		else
			return false;
	}

	/**
	 * The first button has no listener and only dismisses; the second dismisses and then opens the
	 * login screen.
	 */
	public void showToLogin(final Activity act, String info)
	{
		showMessageBox(
				"登录提示",
				info,
				"取消",
				"立即登录",
				null,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dismiss();
						LoginAct.startLoginAct(act);
					}
				}, true, true, 0xffaaaaaa, 0xff18b4ed, 0xffcccccc, 0xff18b4ed);
	}

	/**
	 * The confirm button starts single sign-on through UserService with the given helper and
	 * handler instead of opening the login screen.
	 */
	public void showToLogin(final Activity act, String info, final AuthnHelper authnHelper, final Handler mHandler)
	{
		showMessageBox(
				"登录提示",
				info,
				"取消",
				"立即登录",
				null,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dismiss();
						UserService.getInstance().doMiguSSO(authnHelper, mHandler);
					}
				}, true, true, 0xffaaaaaa, 0xff18b4ed, 0xffcccccc, 0xff18b4ed);
	}

	/**
	 * Opens the login screen for a result with requestCode, passing fromActivity as an extra.
	 */
	public void showToLogin(final Activity act, String info, final int requestCode, final String fromActivity)
	{
		showMessageBox(
				"登录提示",
				info,
				"取消",
				"立即登录",
				null,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dismiss();
						Intent intent = new Intent(act, LoginAct.class);
						intent.putExtra("com.lorvobex.park.activity.INTENT_FROMACTIVITY", fromActivity);
						act.startActivityForResult(intent, requestCode);
					}
				}, true, true, 0xffaaaaaa, 0xff18b4ed, 0xffcccccc, 0xff18b4ed);
	}

	/**
	 * Opens AccountManagerAct with the edit-type extra set to 101.
	 */
	public void showToBindTel(final Activity act, String info)
	{
		showMessageBox(
				"提示",
				info,
				"取消",
				"立即绑定",
				null,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dismiss();
						Intent intent = new Intent(act, AccountManagerAct.class);
						intent.putExtra("com.lorvobex.intent.edittype", 101);
						act.startActivity(intent);
					}
				}, true, true, 0xffaaaaaa, 0xff506fa5, 0xffcccccc, 0xff506fa5);
	}
}
