/*
 * Builds a dimmed full-screen overlay with a white panel docked at its bottom, holding four icon
 * tiles and a wide cancel button. Every child is sized from base design values times Manager's X
 * scale and placed with explicit layout() calls driven by a running left/top cursor, three tiles
 * on the first row and one on the second. Clicks on the overlay, the tiles and the cancel button
 * all go to the hosting Activity when it implements OnClickListener. That listener tells them
 * apart by the view IDs defined here, and the panel swallows stray touches so only real buttons or
 * the area outside it produce clicks.
 */
package com.lorvobex.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;

public class XbShareView extends RelativeLayout {
	/**
	 * Unscaled text size for the cancel button; initView multiplies it by the same X scale as the
	 * tiles.
	 */
	public static final int BASE_TEXT_SIZE = 46;

	/**
	 * IDs given to the tiles so the one shared click listener can tell which was pressed through
	 * getId().
	 */
	public static final int BTN_ID_WEIXIN = 2;
	public static final int BTN_ID_PENGYOUQUAN = 3;
	public static final int BTN_ID_QZONE = 4;
	public static final int BTN_ID_SINA = 5;
	public static final int BTN_ID_QQ = 6;

	public static final int BTN_ID_BOTTOM = 7;
	public static final int BTN_ID_CANCLE = 8;

	/**
	 * Tile size in unscaled units; initView rounds after scaling, so scale 0.5 gives 108 wide by
	 * 83 high (107.5 and 82.5 rounded up).
	 */
	private static final int BASE_ITEM_HEIGHT = 165;
	private static final int BASE_ITEM_WIDTH = 215;
	private static final int BTN_COLOR_HILIGHTED = 0xFFFF6600;
	private static final int BASE_ITEM_TEXTSIZE = 30;

	private static final int BASE_ITEM_PADDING = 6;
	/**
	 * Panel height in unscaled units; unlike the tile sizes it is truncated rather than rounded,
	 * so scale 0.75 gives 382, not 383.
	 */
	private static final int BASE_BOTTOM_HEIGHT = 510;

	private static final int COLOR_CANCEL = 0xFFC6C6C6;

	private static final int COLOR_CANCEL_BORDER = 0xFFB5B5B5;

	private static final int COLOR_CANCEL_H = 0xFF9A9A9A;

	/**
	 * ID of the overlay itself, so a tap outside the panel reaches the listener as distinct from
	 * any button.
	 */
	private static final int BTN_ID_THIS = 1;

	private XbLayout bottom;

	/**
	 * The view is built on the application context, while the Activity still goes to initView for
	 * the click listener and the scale factors.
	 */
	public XbShareView(Activity act) {
		super(act.getApplicationContext());
		initView(act);
	}

	/**
	 * When inflated with a context that is not an Activity, initView receives null and no listener
	 * is attached.
	 */
	public XbShareView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (context instanceof Activity) {
			initView((Activity) context);
		} else {
			initView(null);
		}
	}

	public XbShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (context instanceof Activity) {
			initView((Activity) context);
		} else {
			initView(null);
		}
	}

	public void initView(Activity act) {

		// 获得监听器
		OnClickListener listener = null;
		// Only an Activity that implements OnClickListener receives clicks; the overlay, the four
		// tiles and the cancel button all share this one listener.
		if (act instanceof OnClickListener) {
			listener = (OnClickListener) act;
		}

		// 设置背景
		setOnClickListener(listener);
		this.setId(BTN_ID_THIS);
		// Alpha 0x7F dims whatever lies behind the overlay to about half.
		this.setBackgroundColor(0x7F000000);

		// 获得上下文
		Context context = getContext();
		// 获得缩放倍数
		float scale = Manager.getUiScaleX(act);

		// 计算尺寸和排版规格
		int buttonHeight = Math.round(100 * scale);
		int itemHeight = Math.round(BASE_ITEM_HEIGHT * scale);
		int itemWidth = Math.round(BASE_ITEM_WIDTH * scale);
		int buttonPaddingH = Math.round(20 * scale);
		int buttonPaddingV = Math.round(20 * scale);
		int itemTextsize = Math.round(BASE_ITEM_TEXTSIZE * scale);
		int padding = Math.round(BASE_ITEM_PADDING * scale);

		// 摆放所有组件的坐标
		int buttonLeft = 0;
		int buttonTop = 0;

		// 底部信息
		bottom = new XbLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (BASE_BOTTOM_HEIGHT * scale));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom.setBackgroundColor(0xFFFFFFFF);
		bottom.setId(BTN_ID_BOTTOM);
		// Children of the panel receive touches first, so tiles stay clickable; only touches no
		// tile takes reach this listener.
		bottom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {// 不加这段的话，点击到底下的空白区域，也会执行关闭
				return true;
			}
		});
		bottom.setLayoutParams(params);
		this.addView(bottom);

		// 微信好友
		buttonTop = buttonTop + buttonPaddingV;
		buttonLeft = buttonLeft + buttonPaddingH;

		// Configured once as the template for every tile; the other three are cloned from it and
		// only get their own ID, listener and icon.
		XbLabelView wxView = new XbLabelView(context);
		wxView.isVertical = true;
		wxView.roundCornerSize = 10f;
		wxView.textSize = itemTextsize;
		wxView.textColor = 0xFFAAAAAA;
		wxView.textGravity = Gravity.CENTER_HORIZONTAL;
		wxView.padding = padding;
		wxView.setHilighted(BTN_COLOR_HILIGHTED);
		wxView.iconCenter = true;
		wxView.setId(BTN_ID_WEIXIN);
		wxView.setOnClickListener(listener);

		wxView.icon = Manager.decodeBitmap(context.getResources(),
				R.drawable.share_weixin);
		// Absolute pixel position set directly through layout() rather than through layout params.
		wxView.layout(buttonLeft, buttonTop, buttonLeft + itemWidth, buttonTop
				+ itemHeight);
		bottom.addView(wxView);

		// 微信朋友圈
		buttonLeft += buttonPaddingH + itemWidth;

		XbLabelView wxGroupView = wxView.clone();
		wxGroupView.setId(BTN_ID_PENGYOUQUAN);
		wxGroupView.setOnClickListener(listener);

		wxGroupView.icon = Manager.decodeBitmap(context.getResources(),
				R.drawable.share_wxgroup);

		wxGroupView.layout(buttonLeft, buttonTop, buttonLeft + itemWidth,
				buttonTop + itemHeight);
		bottom.addView(wxGroupView);

		// QQ好友
		buttonLeft = buttonLeft + buttonPaddingH + itemWidth;

		XbLabelView qqView = wxView.clone();
		qqView.setId(BTN_ID_QQ);
		qqView.setOnClickListener(listener);

		qqView.icon = Manager.decodeBitmap(context.getResources(),
				R.drawable.share_qq);
		qqView.layout(buttonLeft, buttonTop, buttonLeft + itemWidth, buttonTop
				+ itemHeight);
		bottom.addView(qqView);

		// QQ空间
		buttonTop = buttonTop + buttonPaddingV + itemHeight;
		buttonLeft = buttonPaddingH;

		XbLabelView qZoneView = wxView.clone();
		qZoneView.setId(BTN_ID_QZONE);
		qZoneView.setOnClickListener(listener);

		qZoneView.icon = Manager.decodeBitmap(context.getResources(),
				R.drawable.share_qzone);
		qZoneView.layout(buttonLeft, buttonTop, buttonLeft + itemWidth,
				buttonTop + itemHeight);
		bottom.addView(qZoneView);

		// 取消
		buttonTop = buttonTop + buttonPaddingV + itemHeight;
		buttonLeft = buttonPaddingH;
		// The corner radius uses Manager.getUiScale instead of the X scale used for every other
		// size here.
		float roundCornerSize = 10f * Manager.getUiScale(act);
		XbLabelView cancleView = new XbLabelView(context);
		cancleView.setOnClickListener(listener);
		cancleView.text = "取消";
		cancleView.roundCornerSize = roundCornerSize;
		cancleView.textSize = XbShareView.BASE_TEXT_SIZE * scale;
		cancleView.textColor = 0xFFFFFFFF;
		cancleView.optionText = null;
		cancleView.bgColor = COLOR_CANCEL;
		cancleView.setHilighted(COLOR_CANCEL_H);
		cancleView.textGravity = Gravity.CENTER;
		cancleView.setBorder(COLOR_CANCEL_BORDER, 1, 1, 1, 1);
		cancleView.padding = 0;

		// Stretches from the left gap to the screen width less the right gap.
		cancleView.layout(buttonLeft, buttonTop, Manager.getScreenWidth(act)
				- buttonPaddingH, buttonTop + buttonHeight);
		cancleView.setId(BTN_ID_CANCLE);
		bottom.addView(cancleView);

		// 空隙
		View v = new View(context);
		buttonTop = buttonTop + buttonPaddingV + itemHeight;
		v.layout(buttonLeft, buttonTop, buttonLeft + 1, buttonTop);
	}
}
