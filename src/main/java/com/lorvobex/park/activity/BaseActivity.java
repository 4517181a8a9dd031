/*
 * Base for the app's activities. On creation it resets resources to the default configuration and
 * reports app start to the Umeng push agent. It reports page start, page end, resume and pause to
 * MobclickAgent under the name from getTongjiPageName. Starts and finishes play no animation
 * unless they go through an overload that takes an ANITYPE_ code. Those overloads clear a one-shot
 * flag so the plain method skips its zero transition and re-arms the flag, then apply the pair
 * chosen by setOverridePendingTransition.
 */
package com.lorvobex.park.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.lorvobex.common.XbTongjiInterface;
import com.lorvobex.migu.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public abstract class BaseActivity extends Activity implements XbTongjiInterface {
	
	/**
	 * Transition codes accepted by the whichAni overloads; any other value gives no animation.
	 */
	public final static int 	ANITYPE_HYPERSPACE_ENTER = 1;
	public final static int 	ANITYPE_HYPERSPACE_QUIT  = 2;
	public final static int 	ANITYPE_SLIDE_LTOR 		 = 3;
	public final static int 	ANITYPE_SLIDE_RTOL 		 = 4;
	public final static int 	ANITYPE_ZOOM_OUT 		 = 5;
	public final static int 	ANITYPE_ZOOM_IN 		 = 6;
	
	/**
	 * One-shot flags: while true, the plain start and finish methods cancel the animation; the
	 * whichAni overloads set them false for a single call.
	 */
	boolean defaultStartAni = true;
	boolean defaultFinishAni = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 将资源配置重置为默认值
		Resources res = getResources();
	    // A fresh Configuration set to defaults replaces the current one, so values such as a
	    // system font scale other than 1 are not applied to this app's resources.
	    Configuration config = new Configuration();    
	    config.setToDefaults();
	    res.updateConfiguration(config, res.getDisplayMetrics());
		

		//Umeng 推送：统计应用启动
	    PushAgent.getInstance(this).onAppStart();
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		if(defaultStartAni) {
			overridePendingTransition(0,0);
		} else {
			defaultStartAni = true;
		}
	}
	
	public void startActivityForResult(Intent intent, int requestCode, int whichAni) {
		defaultStartAni = false;
		// Example: startActivity(intent, ANITYPE_ZOOM_IN) clears the flag, the plain call skips
		// its zero transition and sets the flag true again, then zoom_in_enter and zoom_in_exit
		// are applied.
		startActivityForResult(intent, requestCode);
		setOverridePendingTransition(whichAni);
	}
	
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		if(defaultStartAni) {
			overridePendingTransition(0,0);
		} else {
			defaultStartAni = true;
		}
	}
	
	public void startActivity(Intent intent, int whichAni){
		defaultStartAni = false;
		startActivity(intent);
		setOverridePendingTransition(whichAni);
	}
	
	public void finish() {
		super.finish();
		if(defaultFinishAni) {
			overridePendingTransition(0,0);
		} else {
			defaultFinishAni = true;
		}
	}
	
	public void finish(int whichAni) {
		defaultFinishAni = false;
		// Same order as the start overloads: clear the flag, finish, then apply the chosen pair.
		finish();
		setOverridePendingTransition(whichAni);
	}
	
	
	protected void onResume() {
		super.onResume();
		// Subclasses that return a null page name skip analytics entirely.
		String page_name = getTongjiPageName();
		if(page_name != null){
			MobclickAgent.onPageStart(getTongjiPageName());
			MobclickAgent.onResume(this);
		}
	}
	
	protected void onPause() {
		super.onPause();
		String page_name = getTongjiPageName();
		if(page_name != null){
			MobclickAgent.onPageEnd(getTongjiPageName());
			MobclickAgent.onPause(this);
		}
	}
	
	private void setOverridePendingTransition(int whichAni){
		// Maps a code to an enter/exit animation pair; unknown codes fall back to no animation.
		if(whichAni==ANITYPE_HYPERSPACE_ENTER) 
			overridePendingTransition(R.anim.hyperspace_in,R.anim.hyperspace_out);
		else if(whichAni==ANITYPE_HYPERSPACE_QUIT)
			overridePendingTransition(R.anim.hyperspace_in,R.anim.hyperspace_out_back);
		else if(whichAni==ANITYPE_SLIDE_LTOR)
			overridePendingTransition(R.anim.slide_ltr_in,R.anim.slide_ltr_out);
		else if(whichAni==ANITYPE_SLIDE_RTOL)
			overridePendingTransition(R.anim.slide_rtl_in,R.anim.slide_rtl_out);
		else if(whichAni==ANITYPE_ZOOM_OUT)
			overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
		else if(whichAni==ANITYPE_ZOOM_IN)
			overridePendingTransition(R.anim.zoom_in_enter,R.anim.zoom_in_exit);
		else 
			overridePendingTransition(0,0);
	}
}
