package com.lorvobex.migu.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.lorvobex.common.Manager;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.xingbook.ui.XingBookgiftUI;

/**
 * Result of claiming the gift pack: a dimmed, see-through screen holding XingBookgiftUI. The extra
 * "isGetgifted" is "0" when the pack was claimed now and "1" when it had been claimed before.
 * "立即查看" opens the package page and closes this screen; Back closes it. Needs a translucent
 * theme in the manifest.
 */
public class GiftDialogActivity extends BaseActivity {

	public static final String EXTRA_ISGETGIFTED = "isGetgifted";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String isGetgifted = getIntent().getStringExtra(EXTRA_ISGETGIFTED);
		if (isGetgifted == null) {
			isGetgifted = "0";
		}
		getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));

		RelativeLayout root = new RelativeLayout(this);
		XingBookgiftUI giftUI = new XingBookgiftUI(this, Manager.getUiScale(this), isGetgifted);
		root.addView(giftUI, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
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
		return "礼包领取结果";
	}
}
