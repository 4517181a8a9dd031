/*
 * Builds a version/about screen in code and places every view with explicit layout() coordinates.
 * The views stack from the top: title bar, centered logo, version label, then two tappable rows.
 * The running value bound holds the next free top edge and advances after each view. onClick
 * dispatches on the two row ids. The check row opens UpdateAct, and the score row opens the app's
 * store page, falling back to a toast when no store app can handle it.
 */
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

import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;
import com.lorvobex.ui.TitleBarView;
import com.lorvobex.ui.XbLabelView;
import com.lorvobex.ui.XbLayout;

public class VersionAct extends BaseActivity implements View.OnClickListener {
	
	/**
	 * View ids given to the two tappable rows; onClick switches on these values, so they must stay
	 * distinct.
	 */
	private final static int BTN_ID_CHECK = 1;
	private final static int BTN_ID_SCORE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XbLayout mainView = new XbLayout(this);
		mainView.setBackgroundColor(0xfff5f5f5);
		TitleBarView titleBar = new TitleBarView(this, null);
		titleBar.title = "软件版本";
		titleBar.bgColor = 0xff506fa5;
		titleBar.layout(0, 0, Manager.getScreenWidth(this), TitleBarView.height);
		mainView.addView(titleBar);
		// Every size is scaled by the horizontal UI factor; e.g. a factor of 1.5 makes
		// optionHeight round(150) = 150 and each 20-unit spacing 30.
		float scaleF = Manager.getUiScaleX(this);
		int mainPadding = Math.round(20 * scaleF);
		int mainMargin = Math.round(20 * scaleF);
		int optionSpace = Math.round(20 * scaleF);
		int optionHeight = Math.round(100 * scaleF);
		// bound is the top edge for the next view; each block lays its view out from bound and
		// then advances it, so the order of these blocks sets the vertical order on screen.
		int bound = TitleBarView.height+mainPadding;
		Bitmap logo = Manager.decodeBitmap(getResources(), R.drawable.main_logo);
		ImageView imgView = new ImageView(this);
		imgView.setImageBitmap(logo);
		// Center the logo horizontally below the title bar
		imgView.layout(Math.round((Manager.getScreenWidth(this)-logo.getWidth())/2f), bound,
				Math.round((Manager.getScreenWidth(this)-logo.getWidth())/2f)+logo.getWidth(),
				bound+logo.getHeight());
		bound += logo.getHeight();
		mainView.addView(imgView);
		
		// Rows span the screen width minus optionSpace on each side; e.g. a 720-wide screen at
		// factor 1 gives x from 20 to 700.
		int boundX = optionSpace;
		int boundX2 = Manager.getScreenWidth(this)-optionSpace;
		int paddingBase = Math.round(20*scaleF);
		StringBuilder sb = new StringBuilder();
		sb.append("故事乐园 ");
		// If the package lookup fails, the label falls back to a text without a version number
		// instead of aborting the screen.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			sb.append('v');
			sb.append(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			sb.append("- 未能检测到版本号");
		}
		bound += mainMargin;
		XbLabelView labelView = new XbLabelView(this);
		labelView.text = sb.toString();
		labelView.textSize = 46*scaleF;
		labelView.textColor = 0xff666666;
		labelView.bgColor = 0xfff5f5f5;
		labelView.textGravity = Gravity.CENTER;
		labelView.layout(boundX, bound, boundX2, bound+optionHeight);
		mainView.addView(labelView);
		
		// Skip past the version label plus one gap before placing the first row.
		bound += optionHeight+optionSpace;
		XbLabelView labelCheck = new XbLabelView(this);
		labelCheck.setOnClickListener(this);
		labelCheck.setId(BTN_ID_CHECK);
		labelCheck.text = "软件更新";
		labelCheck.textSize = labelView.textSize;
		labelCheck.textColor = 0xff666666;
		labelCheck.optionText = "立即检测";
		labelCheck.optionTextColor = 0xff5abbf6;
		labelCheck.optionTextSize = 36*scaleF;
		labelCheck.bgColor = 0xffffffff;
		labelCheck.roundCornerSize = 10f;
		labelCheck.textGravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		labelCheck.setArrow(0xff9a9a9a, Math.round(26*scaleF), Math.round(48*scaleF), 1);
		labelCheck.setBorder(0xff888888, 1, 1, 1, 1);
		labelCheck.padding = paddingBase;
		labelCheck.setHilighted(0xffd5d5d5);
		labelCheck.layout(boundX, bound, boundX2, bound+optionHeight);
		mainView.addView(labelCheck);
		
		bound += optionHeight+optionSpace;
		// The score row comes from labelCheck.clone() and then gets only its own listener, id,
		// texts and position; every other style setting is left as the clone provides it.
		XbLabelView labelScore = labelCheck.clone();
		labelScore.setOnClickListener(this);
		labelScore.setId(BTN_ID_SCORE);
		labelScore.text = "去评分";
		labelScore.optionText = "查看";
		labelScore.layout(boundX, bound, boundX2, bound+optionHeight);
		mainView.addView(labelScore);
		
		setContentView(mainView);
		
	}

	@Override
	public String getTongjiPageName() {
		return "软件版本";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean cancel = false;
		// Back finishes the activity and returns true to consume the event; other keys return
		// false without reaching the superclass handler.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			finish();
			cancel = true;
		}
		return cancel;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		
		case BTN_ID_CHECK:
			Intent checkIntent = new Intent(VersionAct.this, UpdateAct.class);
			startActivity(checkIntent);
			break;
		case BTN_ID_SCORE:
			// Opens the store details page for this app's own package name via the market scheme.
			Intent marketIntent = new Intent(Intent.ACTION_VIEW,  
					Uri.parse("market://details?id="+getPackageName()));  
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     		// startActivity throws ActivityNotFoundException when no app handles the market URI;
     		// catching it turns that into a short toast instead of a crash.
     		try {  
     			startActivity(marketIntent);  
     		} catch (ActivityNotFoundException e) {
     			Toast.makeText(this, "没有安装有效的应用商店哦~",
     					Toast.LENGTH_SHORT).show();
     		}
			break;
		
		}
		
	}

}
