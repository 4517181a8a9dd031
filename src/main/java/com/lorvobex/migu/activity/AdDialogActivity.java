package com.lorvobex.migu.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.bean.AdBean;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.xingbook.ui.XingBookadUI;

/**
 * The gift / order pop-up of the home screen: a dimmed, see-through screen holding XingBookadUI
 * (the INDEXPOP page in a rounded card with a close button) for the AdBean extra. The card's page
 * claims the gift or opens the package and closes this screen itself; Back closes it too.
 * Needs a translucent theme in the manifest.
 */
public class AdDialogActivity extends BaseActivity {

	public static final String EXTRA_ADBEAN = "AdBean";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdBean adBean = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(EXTRA_ADBEAN)) {
			adBean = (AdBean) bundle.getSerializable(EXTRA_ADBEAN);
		}
		if (adBean == null) {
			finish();
			return;
		}
		getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));

		RelativeLayout root = new RelativeLayout(this);
		XingBookadUI adUI = new XingBookadUI(this, Manager.getUiScale(this), adBean);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(adUI, params);
		setContentView(root);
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
		return "首页-礼包弹窗";
	}
}
