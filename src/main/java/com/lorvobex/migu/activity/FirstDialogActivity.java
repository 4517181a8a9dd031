/*
 * Sizes a notice picture from the check-in bean, shrinks it to fit the screen, and stacks picture,
 * optional button and close mark in a centred vertical card. onCreate finishes at once when
 * getImageUrl yields no address, so nothing is shown. onClick reads the bean again rather than
 * keeping it, opens the resource only for the button, and finishes for both the button and the
 * close mark.
 */
package com.lorvobex.migu.activity;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Constant;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.migu.bean.FirstDialogBean;
import com.lorvobex.park.activity.BaseActivity;

/**
 * The start-up notice of the home screen: the picture of the check-in's <dialog>
 * (Constant.firstDialogBean: pic_orid, width x length in base units, default 542 x 685) in a
 * rounded card on a dimmed, see-through screen, with a close mark and, when button_text is set, a
 * button with that text under the picture. The button opens the notice's resource (type t, orid i),
 * then closes it as the close mark and Back do. Needs a translucent theme in the manifest.
 */
public class FirstDialogActivity extends BaseActivity implements View.OnClickListener {

	private View closeView;
	private View buttonView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Constant.firstDialogBean is preferred; FirstDialogBean.getInstance supplies the bean
		// when it is null, and onClick makes the same choice.
		FirstDialogBean bean = Constant.firstDialogBean != null ? Constant.firstDialogBean : FirstDialogBean.getInstance();
		String imageUrl = BootADActivity.getImageUrl(bean.imageUrl);
		if (imageUrl == null) {
			finish();
			return;
		}
		getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
		float uiScale = Manager.getUiScale(this);
		// Sizes are base units times uiScale; zero or negative sizes fall back to 542 by 685.
		int width = (int) ((bean.width > 0 ? bean.width : 542) * uiScale);
		int height = (int) ((bean.height > 0 ? bean.height : 685) * uiScale);
		int maxWidth = (int) (Manager.getScreenWidth(this) * 0.9f);
		// Cards wider than 90% of the screen shrink keeping the aspect ratio. Example: uiScale 1
		// and a 500 px screen give maxWidth 450, so 542 x 685 becomes 450 x 568 (685*450/542 =
		// 568.7, cut to int).
		if (width > maxWidth) {
			height = height * maxWidth / width;
			width = maxWidth;
		}

		RelativeLayout root = new RelativeLayout(this);

		LinearLayout card = new LinearLayout(this);
		card.setOrientation(LinearLayout.VERTICAL);
		card.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(card, cardParams);

		ImageView picture = new ImageView(this);
		picture.setScaleType(ImageView.ScaleType.FIT_XY);
		card.addView(picture, new LinearLayout.LayoutParams(width, height));
		ImageHelper.setImageWithCache(imageUrl, picture, -1, true, false, 20 * uiScale);

		if (bean.buttonText != null && bean.buttonText.length() > 0) {
			TextView button = new TextView(this);
			button.setText(bean.buttonText);
			button.setTextColor(0xffffffff);
			button.setGravity(Gravity.CENTER);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * uiScale);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(0xff85cd69);
			bg.setCornerRadius(40 * uiScale);
			button.setBackground(bg);
			button.setOnClickListener(this);
			// The button is 70% of the picture width, so it shrinks along with the picture.
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) (width * 0.7f), (int) (80 * uiScale));
			buttonParams.topMargin = (int) (30 * uiScale);
			card.addView(button, buttonParams);
			// Remembered so onClick can tell it apart; stays null without button text, and then no
			// clicked view matches it.
			buttonView = button;
		}

		ImageView close = new ImageView(this);
		close.setImageResource(R.drawable.adclose);
		close.setOnClickListener(this);
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		closeParams.topMargin = (int) (30 * uiScale);
		card.addView(close, closeParams);
		closeView = close;

		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		FirstDialogBean bean = Constant.firstDialogBean != null ? Constant.firstDialogBean : FirstDialogBean.getInstance();
		// The resource opens only for the button, only when i is set and only when a bean is
		// returned for type t; otherwise the click just closes the screen.
		XbResource res = v == buttonView && bean.i != null ? XbResourceType.getResourceBean(bean.t, true) : null;
		if (res != null) {
			res.setOrid(bean.i);
			XbResourceType.startResourceActivity(this, res);
		}
		if (v == closeView || v == buttonView) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getTongjiPageName() {
		return "首页-通知弹窗";
	}
}
