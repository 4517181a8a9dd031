package com.lorvobex.park.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;
import com.lorvobex.ui.TitleBarView;
import com.lorvobex.ui.XbLabelView;
import com.lorvobex.ui.XbLayout;
import com.lorvobex.util.Utils;

public class AboutAct extends BaseActivity implements View.OnClickListener {

	private static final int BTN_ID_CHECK = 1;
	private static final int BTN_ID_SCORE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 主容器XbLayout
		XbLayout mainLayout = new XbLayout(this);
		mainLayout.setBackgroundColor(0xFFF5F5F5);

		// 标题栏
		TitleBarView titleBar = new TitleBarView(this, null);
		titleBar.title = "关于";
		titleBar.bgColor = 0xFF506FA5;
		titleBar.layout(0, 0, Manager.getScreenWidth(this),
				TitleBarView.height);
		mainLayout.addView(titleBar);

		float ratio = Manager.getUiScaleX(this);
		int MARGIN = Math.round(20 * ratio);
		int PADDING_HORIZONTAL = Math.round(20 * ratio);
		int PADDING_VERTICAL = Math.round(20 * ratio);
		ImageView logo = new ImageView(this);
		Bitmap bmLogo = Manager.decodeBitmap(getResources(),
				R.drawable.start_title_130);
		logo.setImageBitmap(bmLogo);
		int top = TitleBarView.height + PADDING_VERTICAL;
		// Centers the logo horizontally; for example, a 1080-pixel-wide screen and a 400-pixel
		// bitmap give left 340 and right 740.
		int left = Math.round((Manager.getScreenWidth(this) - bmLogo.getWidth()) / 2.0f);
		int right = left + bmLogo.getWidth();
		int bottom = top + bmLogo.getHeight();
		logo.layout(left, top, right, bottom);
		mainLayout.addView(logo);

		int BTN_HEIGHT = Math.round(100 * ratio);
		int MARGIN_START_X = PADDING_HORIZONTAL;
		int MARGIN_END_X = Manager.getScreenWidth(this) - PADDING_HORIZONTAL;

		StringBuilder aboutInfo = new StringBuilder();
		// Falls back to a fixed message when the package manager cannot find this package, so the
		// label is never left empty.
		try {
			PackageInfo pi = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			aboutInfo.append("Version ").append(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			aboutInfo.append("未能检测到版本号");
		}

		// 信息
		top = bottom + PADDING_VERTICAL;
		XbLabelView info = new XbLabelView(this);
		info.text = aboutInfo.toString();
		info.textSize = 46 * ratio;
		info.textColor = 0xff666666;
		info.bgColor = 0xfff5f5f5;
		info.textGravity = Gravity.CENTER;
		info.layout(MARGIN_START_X, top, MARGIN_END_X, top + BTN_HEIGHT);
		mainLayout.addView(info);

		// 渠道
		top += BTN_HEIGHT;
		// Math.round yields an int that is widened into a float; the later top += height truncates
		// it back to int, so the mail row starts exactly at the bottom of the channel label.
		float height = Math.round(0.5f * BTN_HEIGHT);
		XbLabelView pid = new XbLabelView(this);
		pid.text = Constant.PID;
		pid.textSize = 36 * ratio;
		pid.textColor = 0xffdcdcdc;
		pid.bgColor = 0xfff5f5f5;
		pid.textGravity = Gravity.CENTER;
		pid.layout(MARGIN_START_X, top, MARGIN_END_X, top + Math.round(height));
		mainLayout.addView(pid);

		// 邮箱按钮
		top += height;
		XbLabelView email = new XbLabelView(this);
		email.icon = Manager.decodeBitmap(getResources(), R.drawable.mail);
		email.text = "service@mail.example";
		email.textSize = info.textSize;
		email.textColor = 0xff666666;
		email.bgColor = 0xffffffff;
		email.roundCornerSize = 10;
		email.textGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		email.setBorder(0xff888888, 1, 1, 1, 1);
		email.padding = MARGIN;
		email.setHilighted(0xffd5d5d5);
		email.layout(MARGIN_START_X, top, MARGIN_END_X, top + BTN_HEIGHT);
		mainLayout.addView(email);

		// 描述和版权等信息
		BTN_HEIGHT = Math.round(0.75f * BTN_HEIGHT);

		// Anchors the last label to the bottom, taking off a fixed 20 pixels and the status bar
		// height so it stays inside the visible content area.
		top = Manager.getScreenHeight(this) - BTN_HEIGHT
				- 20
				- Utils.getStatusBarHeight(this);
		XbLabelView desc = new XbLabelView(this);
		desc.text = "©示例科技有限公司&故事乐园";
		desc.textSize = info.textSize * 0.8f;
		desc.textColor = 0xff666666;
		desc.textGravity = Gravity.CENTER;
		desc.layout(MARGIN_START_X, top, MARGIN_END_X,
				top + BTN_HEIGHT);
		mainLayout.addView(desc);

		top -= BTN_HEIGHT;

		XbLabelView copyright = new XbLabelView(this);
		copyright.text = "Copyright@" + "2015";
		copyright.textSize = info.textSize * 0.8f;
		copyright.textColor = 0xff666666;
		copyright.textGravity = Gravity.CENTER;
		copyright
				.layout(MARGIN_START_X, top, MARGIN_END_X, top + BTN_HEIGHT);
		mainLayout.addView(copyright);

		setContentView(mainLayout);
	}

	@Override
	public String getTongjiPageName() {
		return "软件版本";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled, by closing the screen; any other key returns false without
		// passing the event to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case BTN_ID_CHECK:
			Intent update = new Intent(this, UpdateAct.class);
			startActivity(update);
			break;
		case BTN_ID_SCORE:
			Intent updateMarket = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getPackageName()));
			updateMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(updateMarket);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有安装有效的应用商店哦~", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}
}
