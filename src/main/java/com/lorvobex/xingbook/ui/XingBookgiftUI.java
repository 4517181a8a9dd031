/*
 * Builds a square gift confirmation card with a tinted title bar, a message area chosen by
 * isGetgifted, a two-line description with a leading icon, and a button that opens
 * SpecialActivity. With isGetgifted "1" it shows a two-line already-claimed message; with any
 * other value it shows a congratulation line plus a large green gift label, and the description's
 * anchor changes to match. Only the button acts on a click: it launches SpecialActivity and
 * finishes the hosting Activity.
 */
package com.lorvobex.xingbook.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.HomeActivity;
import com.lorvobex.park.ui.ParkUIUtils;
import com.lorvobex.special.activity.SpecialActivity;

public class XingBookgiftUI extends RelativeLayout implements View.OnClickListener {
	/**
	 * Design sizes in base units scaled by uiScale, e.g. 646 x 646 px at uiScale 1 and 323 x 323
	 * at 0.5.
	 */
	private static final int BASE_WIDTH = 646;
	private static final int BASE_HEIGHT = 646;
	private static final int BASE_TITLE_HEIGHT = 108;
	private static final int BASE_RADIU = 35;
	/**
	 * Used here only as the left and right padding of the title text.
	 */
	private static final int BASE_CLOSE_WIDTH = 136;
	private static final int BASE_SHARE_WIDTH = 138;

	private static final int COLOR_TITLE_TEXTCOLOR = 0xffffffff;
	private static final float BASE_TITLE_TEXTSIZE = 38.4f;

	private Activity act;
	private int screenWidth;
	private float uiScale;

	private TextView titleView;

	private TextView contont,freeGift,name;
	private Button buyBtn;


	@SuppressLint("NewApi")
	public XingBookgiftUI(final Activity act,final float uiScale, String isGetgifted) {
		super(act.getApplicationContext());
		this.act = act;
		this.uiScale = uiScale;
		setBackgroundColor(0x00000000);
		// The root takes clicks outside the card too, but onClick ignores everything except
		// buyBtn.
		setOnClickListener(this);
		screenWidth = Manager.getScreenWidth(act);
		Context context = act.getApplicationContext();


		RelativeLayout contentView = new RelativeLayout(context);
		// This bottom padding adds to buyBtn's own 24-unit bottom margin, so the button sits 49 px
		// above the card edge at uiScale 1.
		contentView.setPadding(0,0,0, (int) (25*uiScale));

		// Consuming touches on the card keeps taps on it from reaching the root's click listener.
		contentView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		int radiu = (int) (BASE_RADIU * uiScale);
		float[] radii = { radiu, radiu, radiu, radiu, radiu, radiu, radiu, radiu };



		// setBackground needs API 16; older versions use setBackgroundDrawable with the same
		// drawable.
		if (android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.JELLY_BEAN) {
			contentView.setBackground(ParkUIUtils.getGradientDrawable(0x00000000, 0xffffff, radii, 0xffffffff));
		} else {

			contentView.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0x00000000, 0xffffff, radii, 0xffffffff));
		}


		LayoutParams params = new LayoutParams((int) (BASE_WIDTH * uiScale),
				(int) (BASE_HEIGHT * uiScale));
		params.addRule(CENTER_IN_PARENT);
		contentView.setLayoutParams(params);
		
		addView(contentView);
		RelativeLayout titleLayout = new RelativeLayout(context);
		titleLayout.setId(R.id.xingbookdetail_title);

		// Only the first four radii are non-zero, unlike the card's all-equal array, so only part
		// of the title bar's corners are rounded.
		float[] titleradii = { radiu, radiu, radiu, radiu,0,0,0,0 };
		if (android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.JELLY_BEAN) {
			titleLayout.setBackground(ParkUIUtils.getGradientDrawable(Color.TRANSPARENT, 0xffffff, titleradii, 0xff506fa5));
		} else {
			titleLayout.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0x00000000, 0xffffff, titleradii, 0xff506fa5));
		}

		LayoutParams params1 = new LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (BASE_TITLE_HEIGHT * uiScale));
		titleLayout.setLayoutParams(params1);
		contentView.addView(titleLayout);


		titleView = new TextView(context);
		titleView.setText("领取成功");
		// The padding narrows the centred title text by the close and share widths on either side.
		titleView.setPadding((int) (BASE_CLOSE_WIDTH * uiScale), 0,
				(int) (BASE_SHARE_WIDTH * uiScale), 0);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(COLOR_TITLE_TEXTCOLOR);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (BASE_TITLE_HEIGHT * uiScale));
		titleView.setLayoutParams(params2);
		titleLayout.addView(titleView);

		RelativeLayout payLayout = new RelativeLayout(context);

		// Fills the card below the title bar; the message views, the description and the button
		// are laid out inside it.
		LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params3.addRule(RelativeLayout.BELOW, R.id.xingbookdetail_title);
		payLayout.setLayoutParams(params3);
		contentView.addView(payLayout);


		// isGetgifted must be non-null, because equals is called on it here and again below.
		if(isGetgifted.equals("1")){
			name = new TextView(context);
			// Both branches give name the same id, so BELOW rules can refer to it either way.
			name.setId(R.id.special_top_title_name);
			name.setMaxLines(2);//设置最大行数
			name.setLineSpacing(0f,1.2f);

			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setTextColor(0xff2b2b2b);
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42 * uiScale);
			name.setText("您已领取！\n不需要重复领取！");
			LayoutParams params5 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params5.addRule(CENTER_HORIZONTAL);
			params5.addRule(ALIGN_PARENT_TOP);
			params5.topMargin = (int) (90 * uiScale);
			name.setLayoutParams(params5);
			name.setGravity(Gravity.CENTER);
			payLayout.addView(name);

		}else{
			name = new TextView(context);
			name.setId(R.id.special_top_title_name);
			name.setSingleLine();
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setTextColor(0xff333333);
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38 * uiScale);
			name.setText("恭喜您已成功领取");
			LayoutParams params5 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params5.addRule(CENTER_HORIZONTAL);
			params5.addRule(ALIGN_PARENT_TOP);
			params5.topMargin = (int) (82 * uiScale);
			name.setLayoutParams(params5);
			payLayout.addView(name);

			freeGift = new TextView(context);
			// freeGift exists only in this branch, and the description anchors below it here.
			freeGift.setId(R.id.special_details_price);
			freeGift.setSingleLine();
			freeGift.setEllipsize(TextUtils.TruncateAt.END);
			freeGift.setTextColor(0xff84cd6a);
			freeGift.setTextSize(TypedValue.COMPLEX_UNIT_PX, 68 * uiScale);
			freeGift.setText("免费大礼包");
			LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params4.addRule(CENTER_HORIZONTAL);
			params4.addRule(BELOW, name.getId());
			params4.topMargin = (int) (36 * uiScale);
			freeGift.setLayoutParams(params4);
			payLayout.addView(freeGift);

		}

		contont = new TextView(context);
		contont.setLineSpacing(0f,1.2f);
		contont.setMaxLines(2);//设置最大行数

		contont.setEllipsize(TextUtils.TruncateAt.END);
		contont.setTextColor(0xff999999);
		contont.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * uiScale);
		contont.setText("享有两个月免费权益，免费阅读300本故事书;\n收听36节微课直播父母课堂。");
		contont.setPadding(0,0,0,0);

		//Drawable.setBounds不设置，则Drawable尺寸不会改变，
		Drawable drawable= getResources().getDrawable(R.drawable.content2x);
		// setCompoundDrawables uses the bounds as given, so they are set to the drawable's own
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		contont.setCompoundDrawables(drawable, null, null, null);
		// This padding is 5 raw pixels and is not scaled by uiScale.
		contont.setCompoundDrawablePadding(5);
        LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
		// Anchors below name when freeGift was not created, otherwise below freeGift.
		if(isGetgifted.equals("1")){
            params4.addRule(BELOW, R.id.special_top_title_name);
        }else{
            params4.addRule(BELOW, R.id.special_details_price);
        }

		params4.addRule(CENTER_HORIZONTAL);
		params4.topMargin = (int) (66 * uiScale);
		contont.setLayoutParams(params4);
		contont.setGravity(Gravity.LEFT);
		payLayout.addView(contont);

		buyBtn=new Button(context);
		buyBtn.setOnClickListener(this);
		buyBtn.setBackground(ParkUIUtils.getGradientDrawable(0x00000000, 0xffffff, (int) (8 * uiScale), 0xff85cd69));
		buyBtn.setText("立即查看");
		buyBtn.setPadding(0, 0, 0, 0);
		buyBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				30 * uiScale);
		// 580 of the card's 646 units wide and centred, leaving 33 units on each side.
		LayoutParams params5 = new LayoutParams((int) (580 * uiScale),
				(int) (88 * uiScale));

		params5.addRule(ALIGN_PARENT_BOTTOM);
		params5.bottomMargin = (int) (24 * uiScale);
		params5.addRule(CENTER_HORIZONTAL);
		buyBtn.setLayoutParams(params5);
		payLayout.addView(buyBtn);


	}
	@Override
	public void onClick(View v) {
		if (v.equals(buyBtn)) {
			Intent intent = new Intent(act,  SpecialActivity.class);
			if(HomeActivity.mAdBean!=null){
				intent.putExtra("com.lorvobex.special.activity.SpecialActivity.INTENT_ORID", HomeActivity.mAdBean.getTopic_orid());

			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();

			intent.putExtras(bundle);
			act.startActivity(intent);
			act.finish();
		}
	}
}
