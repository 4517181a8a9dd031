/*
 * Shows a purchase screen for a special. A web page for the special's orid fills the upper area, a
 * BuyButtonUI bar sits at the bottom, and a back icon overlays the top corner. The special and the
 * class bean arrive as serializable intent extras. Tapping buy opens XingBookPayActivity. A
 * WHAT_FINISH message to the static ClassBuyHandler then marks the class bean as purchased and
 * free, opens it through XbResourceType.startMoreLink, and finishes the screen. The static act and
 * classBean fields are shared with that handler and hold the values of the most recently created
 * screen.
 */
package com.lorvobex.parentclass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.parentclass.Bean.ParentClassBean;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.special.bean.SpecialBean;
import com.lorvobex.ui.XbWebView;
import com.lorvobex.ui.utilsUI.BuyButtonUI;
import com.lorvobex.util.Utils;
import com.lorvobex.xingbook.activity.XingBookPayActivity;

public class ClassBuyActivity extends BaseActivity implements View.OnClickListener, XbWebView.XbWebViewListener{
	/**
	 * Used as an extra key, with the value true, in the intent that opens the pay screen.
	 */
	public static final String INTENT_FORM 		             = ClassBuyActivity.class.getName();
	private RelativeLayout mainLayout;
	/**
	 * Created in the static initializer when the class loads, before any instance exists.
	 */
	public static ClassBuyHandler handler;
	private ImageView imageView;
	/**
	 * Reassigned in each onCreate; finishAndStatr does nothing while it is null.
	 */
	private static Activity act;
	private static final int BACK_SIZE                           = 100;
	private BuyButtonUI buyButtonUI;
	private SpecialBean special;
	private XbWebView webView;
	/**
	 * Static so that the static finishAndStatr can reach it.
	 */
	private static ParentClassBean classBean;
	static {
		handler = new ClassBuyHandler();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		Context cont = getApplicationContext();
		// Multiplies the fixed pixel sizes below. For example, BACK_SIZE 100 at scale 1.5 gives a
		// 150-pixel back icon.
		float scale = Manager.getUiScale(this);

		// special is dereferenced when the URL is built, so callers must supply it.
		special = (SpecialBean)getIntent().getSerializableExtra("special");
		classBean = (ParentClassBean)getIntent().getSerializableExtra("classBean");

		mainLayout = new RelativeLayout(cont);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(params);
		mainLayout.setBackgroundColor(0xffffffff);
		setContentView(mainLayout);


		imageView = new ImageView(cont);
        imageView.setId(R.id.parentclass_image);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(R.drawable.top_btn_back);
		imageView.setOnClickListener(this);
		int size = (int) (BACK_SIZE * scale);
		params = new RelativeLayout.LayoutParams(
				size, size);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imageView.setLayoutParams(params);


		buyButtonUI = new BuyButtonUI(this,scale,callback);
        // The web view's ABOVE rule refers to this id.
        buyButtonUI.setId(R.id.buy_buy_layout);
		// The bar height, 100 times scale, is also subtracted from the web view height below.
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int)(100 * scale));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buyButtonUI.setLayoutParams(params);
		mainLayout.addView(buyButtonUI);

        String url = Constant.SERVER_URL_PREFIX+"popbuy/index.html?orid="+special.getOrid();
		webView = new XbWebView(this, this,
													  0x00ffffff,//TAB颜色(定值,背景为无色)
													  "",        //TAB完整路径(定值,无路径)
													  url,       //url
													  null,      //filter
													  null,      //js
													  null,      //css
													  this,
													  null);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ABOVE, R.id.buy_buy_layout);

		webView.setLayoutParams(params);
		// Height example: screen 1920, status bar 60 and scale 1.5 give 1920 - 60 - 150 = 1710.
		webView.setWebViewLayout(0, 0,
								 Manager.getScreenWidth(this),
								 Manager.getScreenHeight(this) - Utils.getStatusBarHeight(this) - (int)(100 * scale));
		mainLayout.addView(webView);
		// Added after the web view so the back icon draws on top of it.
		mainLayout.addView(imageView);
		webView.loadUrl();

		setData();
	}
	//更新数据
	public void setData(){
		buyButtonUI.setData(special);
	}

	/**
	 * special is read only when buy is tapped, after onCreate has set it.
	 */
	public BuyButtonUI.Callback callback = new BuyButtonUI.Callback() {
		@Override
		public void showBuyAct() {
			Intent intent = new Intent(getApplicationContext(), XingBookPayActivity.class);
			intent.putExtra("special", special);
			intent.putExtra(INTENT_FORM, true);
			startActivity(intent);
		}
	};

	@Override
	public String getTongjiPageName() {
		return "父母课堂订购界面";
	}

	@Override
	public void onClick(View v) {
		if(v == imageView){
			finish();
		}
	}

	/**
	 * Recreates the handler only if it is null; the static initializer normally has already set
	 * it.
	 */
	public static ClassBuyHandler getHandler(){
		if(handler == null){
			handler = new ClassBuyHandler();
		}
		return handler;
	}

	public static class ClassBuyHandler extends Handler{
		public static final int WHAT_FINISH = 1;
		@Override
		public void handleMessage(Message msg) {
			// Only WHAT_FINISH has an action; every other value falls through to the superclass.
			switch (msg.what) {
				case WHAT_FINISH:
					finishAndStatr();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

	public static void finishAndStatr(){
		if(null != act){
			// State 1 means purchased, and setSprice(0) zeroes the price before the class opens.
			classBean.setSpecialState(1);
			classBean.setSprice(0);
			XbResourceType.startMoreLink(act, classBean);
			// Finishes the most recently created screen, not necessarily the one that sent the
			// message.
			act.finish();
		}
	}

	/**
	 * The web view's back event closes the screen; the other callbacks are ignored.
	 */
	@Override public void onBack() {finish();}
	@Override public void onAction(int ctrlBarId) {}
	@Override public void openOutUrl(String url) {}
	@Override public void onXingbookUrl(char d, String s) {}
	@Override public void onMessageBox(int button) {}
}
