/*
 * Builds a bottom bar holding up to three rounded buy buttons, placed by hand rather than through
 * onLayout. The caller fills an XbBuyViewInfo and passes it to setChildVisibility to show, label
 * and number the buttons. Clicks on any button go to the single listener set with
 * setOnClickListener.
 */
package com.lorvobex.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;

/**
 * 书城书籍详情支付view
 */

public class XbBuyView extends ViewGroup implements View.OnClickListener {
	
	private int BASE_VIEW_HEIGHT = 120;
	
	private XbLabelView leftView,centerView,rightView;
	private Bitmap vipIcon;
	private int bg=0xff333333;
	private int btnBg=0xff0099ff;
	private int btnHilightedBg=0x22999999;
	private OnClickListener listener;

	public XbBuyView(Activity act) {
		super(act.getApplicationContext());
		vipIcon = Manager.decodeBitmap(act.getResources(), R.drawable.buy_vip_icon);
		initView(act);
	}
	
	private void initView(Activity act){
		setBackgroundColor(bg);
		
		float uiScale = Manager.getUiScale(act);
		int screenHeight = Manager.getScreenHeight(act);
		int screenWidth = Manager.getScreenWidth(act);
		int height = Math.round(BASE_VIEW_HEIGHT*uiScale);
		
		// Places the bar at the bottom of the screen; at uiScale 1 it is 120 px tall, running from
		// screenHeight - 120 to screenHeight.
		layout(0, screenHeight-height, screenWidth, screenHeight);
		
		leftView = new XbLabelView(act);
		leftView.setOnClickListener(this);
		leftView.textSize=46f*uiScale;
		leftView.textColor=Color.WHITE;
		leftView.optionIcon=vipIcon;
		leftView.optionIconGravity=Gravity.TOP;
		leftView.bgColor = btnBg;
		leftView.roundCornerSize=10;
		leftView.textGravity=Gravity.CENTER;
		leftView.setBorder(0xff888888, 1, 1, 1, 1);
		leftView.padding = 0;
		leftView.setHilighted(btnHilightedBg);
		// Slots use fortieths of the screen width and the middle two-thirds of the height. At 1080
		// by 120 the left slot spans 27-513, the center 297-783 and the right 567-1053, each
		// 20-100 high, so the center slot overlaps both others.
		leftView.layout(screenWidth/40,height/6, screenWidth/40*19, height/6*5);
		leftView.setVisibility(View.GONE);
		addView(leftView);
		
		// Clones copy leftView's styling; the click listener is set again on each copy.
		centerView = leftView.clone();
		centerView.setOnClickListener(this);
		centerView.layout(screenWidth/40*11,height/6, screenWidth/40*29, height/6*5);
		centerView.setVisibility(View.GONE);
		addView(centerView);
		
		rightView = leftView.clone();
		rightView.optionIcon=null;
		rightView.setOnClickListener(this);
		rightView.layout(screenWidth/40*21,height/6, screenWidth/40*39, height/6*5);
		rightView.setVisibility(View.GONE);
		addView(rightView);
	}

	/**
	 * Left empty because the children keep the bounds given by their layout calls in initView.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	}
	
	public void setChildVisibility(XbBuyViewInfo info){
		leftView.setVisibility(info.leftId>0?View.VISIBLE:View.GONE);
		// Ids are offset by 1000, so leftId 3 becomes view id 1003 for the listener to read back;
		// a slot id of zero or less hides that button.
		leftView.setId(info.leftId+1000);
		leftView.text=info.leftText;
		leftView.optionIcon=info.leftVip?vipIcon:null;
		
		centerView.setVisibility(info.centerId>0?View.VISIBLE:View.GONE);
		centerView.setId(info.centerId+1000);
		centerView.text=info.centerText;
		centerView.optionIcon=info.centerVip?vipIcon:null;
		
		rightView.setVisibility(info.rightId>0?View.VISIBLE:View.GONE);
		rightView.setId(info.rightId+1000);
		rightView.text=info.rightText;
		rightView.optionIcon=info.rightVip?vipIcon:null;
		
		leftView.invalidate();
		rightView.invalidate();
		centerView.invalidate();
	}
	
	/**
	 * Replaces View's version: the listener is only stored and then receives the clicked child
	 * view, not this bar.
	 */
	public void setOnClickListener(OnClickListener l){
		listener=l;
	}

	@Override
	public void onClick(View v) {
		if(listener!=null)listener.onClick(v);		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
