/*
 * Shows a titled page on a light grey, scrollable XbLayout and closes on the Back key. The title
 * bar is placed by hand across the full screen width at TitleBarView.height. The same title string
 * is returned as the page name used for analytics.
 */
package com.lorvobex.park.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lorvobex.common.Manager;
import com.lorvobex.ui.TitleBarView;
import com.lorvobex.ui.XbLayout;

public class BaohuAct extends BaseActivity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XbLayout xbLayout=new XbLayout(this);
		xbLayout.setBackgroundColor(Color.rgb(245, 245, 245));
		xbLayout.setScrollContainer(true);
		xbLayout.setVerticalScrollBarEnabled(true);
		
		TitleBarView titleBar=new TitleBarView(this,null);
		titleBar.title="儿童保护";
		titleBar.setBackgroundColor(0xff506fa5);
		// Positioned with layout() directly rather than through layout params.
		titleBar.layout(0, 0,Manager.getScreenWidth(this),TitleBarView.height);
		xbLayout.addView(titleBar);
		setContentView(xbLayout);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			this.finish();
			result = true;
		}
		
		return result; 

	}

	@Override
	public String getTongjiPageName() {
		return "儿童保护";
	}
}
