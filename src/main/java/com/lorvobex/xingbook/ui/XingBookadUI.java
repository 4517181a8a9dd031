/*
 * Builds a rounded popup that hosts a WebView on the INDEXPOP page and exposes a JavaScript bridge
 * named "kf", through which that page can claim a gift, open SpecialActivity, or report a show
 * state to the server. Every view starts hidden, and onPageFinished reveals the card, the WebView
 * and the close button together. Bridge calls are honoured only while currentPageUrl, set in
 * onPageStarted, has the same scheme and host as INDEXPOP. When no usable login or ad bean is
 * present, getGift starts SSO, and UIHandler decides from HomeActivity.mAdBean whether to finish
 * the hosting Activity. The close button and each navigation out of the popup finish that
 * Activity.
 */
package com.lorvobex.xingbook.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;
import com.lorvobex.migu.activity.GiftDialogActivity;
import com.lorvobex.migu.bean.AdBean;
import com.lorvobex.migu.util.MiguToast;
import com.lorvobex.park.activity.HomeActivity;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.net.SaxHandler;
import com.lorvobex.park.service.UserService;
import com.lorvobex.park.ui.ParkUIUtils;
import com.lorvobex.special.activity.SpecialActivity;
import com.lorvobex.util.StorageUtils;

import java.lang.ref.WeakReference;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XingBookadUI extends RelativeLayout implements View.OnClickListener {
	/**
	 * Design sizes in base units, each multiplied by uiScale; at uiScale 0.5 the card is 293 x 408
	 * px, because the int cast truncates 293.5 to 293.
	 */
	private static final int BASE_WIDTH = 587;
	private static final int BASE_HEIGHT = 816;
	private static final int BASE_RADIU = 35;
	
	private Activity act;
	private UIHandler uiHandler = new UIHandler(this);
	private AuthnHelper authnHelper;
	
	private int screenWidth;
	private float uiScale;
	private ImageView closeView;
	
	private AdBean mAdBean;
	/**
	 * Written from the WebView callback in onPageStarted and read by the bridge methods through
	 * isIndexPageLoaded, which run on a WebView background thread, hence volatile.
	 */
	private volatile String currentPageUrl;

	@SuppressLint("NewApi")
	public XingBookadUI(final Activity act,final float uiScale,AdBean mAdBean) {
		super(act.getApplicationContext());
		// UIHandler and the JS bridge act on this popup's Activity.
		this.act = act;
		this.uiScale = uiScale;
        // 0xffffff has a zero alpha byte, so the root background is fully transparent.
        setBackgroundColor(0xffffff);
        this.mAdBean = mAdBean;

		screenWidth = Manager.getScreenWidth(act);
		Context context = act.getApplicationContext();

		RelativeLayout contentView = new RelativeLayout(context);
		final RelativeLayout wcontentView = new RelativeLayout(context);

		final WebView mWebView = new WebView(act);

		// Id 222 lets closeView be positioned BELOW this card inside their shared parent
		// wcontentView.
		contentView.setId(222);
		// Returning true consumes touches that reach the card itself, so they are not passed on to
		// the containers behind it.
		contentView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
                return true;
			}
		});

		// Scaled corner radius, e.g. 35 * 1.5 = 52.5 truncates to 52, repeated in all eight
		// entries of the radii array.
		int radiu = (int) (BASE_RADIU * uiScale);
		float[] radii = { radiu, radiu, radiu, radiu, radiu, radiu, radiu, radiu };
        mWebView.setBackgroundColor(Color.TRANSPARENT);


		//设置圆角

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			mWebView.setBackground(ParkUIUtils.getGradientDrawable(Color.TRANSPARENT, 0xffffff, radii, 0xffffffff));
			wcontentView.setBackground(ParkUIUtils.getGradientDrawable(Color.TRANSPARENT, 0xffffff, radii, 0xffffff));
			contentView.setBackground(ParkUIUtils.getGradientDrawable(Color.TRANSPARENT, 0xffffff, radii, 0xffffffff));

		} else {
			mWebView.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0x00000000, 0xffffff, radii, 0xffffffff));
			contentView.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0x00000000, 0xffffff, radii, 0xffffffff));
		}


		// The outer container is 600 scaled units taller than the card, leaving room below it for
		// the close button; at uiScale 1 it is 587 x 1416 px.
		LayoutParams params = new LayoutParams((int) (BASE_WIDTH * uiScale),
				(int) (BASE_HEIGHT * uiScale+600 * uiScale));
		wcontentView.setLayoutParams(params);


		LayoutParams params1 = new LayoutParams((int) (BASE_WIDTH * uiScale),
				(int) (BASE_HEIGHT * uiScale));
		params1.addRule(CENTER_IN_PARENT);
		contentView.setLayoutParams(params1);


		addView(wcontentView);
		wcontentView.addView(contentView);
		// The card and the WebView stay hidden until a page finishes loading.
		contentView.setVisibility(GONE);
        mWebView.setVisibility(GONE);
		mWebView.setWebViewClient(new WebViewClient(){

			// Every link is loaded inside this same WebView; returning true tells the WebView the
			// navigation was handled here.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Records each page start so the bridge methods can check which origin is
				// currently showing.
				currentPageUrl = url;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every finished load, including later navigations; setting VISIBLE
				// again has no further effect.
				closeView.setVisibility(VISIBLE);
                mWebView.setVisibility(VISIBLE);
                contentView.setVisibility(VISIBLE);
                wcontentView.setVisibility(VISIBLE);
			}
		});
		WebSettings settings = mWebView.getSettings();
		// The page reaches the bridge methods as kf.getGift(...) and kf.isShow(...).
		mWebView.addJavascriptInterface(new KfJsObject(act, mWebView), "kf");
		// Appends a fixed token to the default user agent string for every request from this
		// WebView.
		settings.setUserAgentString(settings.getUserAgentString() + " miguxingbao/20160811");
		settings.setJavaScriptEnabled(true);// 设置要支持js:
		// 支持缩放
		settings.setSupportZoom(true);
		// 让JavaScript可以自动打开windows
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true); //设置本地存储
		settings.setLoadsImagesAutomatically(true);//能否使用所有的网络图像可分辨UI html 和 CSS中定义的前景和背景图二者皆可
		settings.setBuiltInZoomControls(true);//缩放按钮
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);//要求加载时使用缓存数据，如果没有则从网络获取。
		settings.setAppCacheEnabled(true);//开启H5(APPCache)缓存功能
		settings.setAppCachePath(Constant.CACHE_PATH);
		mWebView.setId(123);
		// Logged in with order_isPopUp "1" loads state=2; otherwise get_isPopUp "1" loads state=0;
		// logged out always loads state=0. Logged in with neither flag "1" loads nothing, so the
		// popup stays hidden.
		if(Manager.accountInfo.isLogin()) {
            if (mAdBean.getOrder_isPopUp().equals("1")) {
                // 订购广告
                mWebView.loadUrl(com.lorvobex.park.common.Constant.INDEXPOP + "?state=" + 2);
            } else if (mAdBean.getGet_isPopUp().equals("1")) {
                // 未领取广告
                mWebView.loadUrl(com.lorvobex.park.common.Constant.INDEXPOP + "?state=" + 0);
            }
        }else {
            //未登录广告状态，也是0
            mWebView.loadUrl(com.lorvobex.park.common.Constant.INDEXPOP + "?state=" + 0);
        }


		// The WebView is two radii shorter than the card, e.g. 816 - 70 = 746 px at uiScale 1, and
		// centred so the rounded top and bottom of the card show around it.
		LayoutParams params2 = new LayoutParams((int) (BASE_WIDTH * uiScale),
				(int) (BASE_HEIGHT * uiScale) - radiu * 2);
		params2.addRule(CENTER_IN_PARENT);
		mWebView.setLayoutParams(params2);
		contentView.addView(mWebView);


		closeView=new ImageView(context);
		closeView.setOnClickListener(this);
		closeView.setScaleType(ImageView.ScaleType.FIT_XY);
		closeView.setImageResource(R.drawable.adclose);
		LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.topMargin = (int) (30 * uiScale);
		// Sits 30 scaled units below the card (id 222), centred horizontally in wcontentView.
		params3.addRule(RelativeLayout.BELOW, 222);
		params3.addRule(RelativeLayout.CENTER_HORIZONTAL);


		closeView.setLayoutParams(params3);
		closeView.setVisibility(GONE);
		wcontentView.addView(closeView);
		wcontentView.setVisibility(GONE);
	}


	/**
	 * Compares only scheme and host, case-insensitively, against INDEXPOP; path and query are
	 * ignored. Returns false before the first onPageStarted, and also when INDEXPOP has no host or
	 * scheme.
	 */
	private boolean isIndexPageLoaded() {
		// Reads the volatile field once so the null check and the parse use the same value.
		String url = currentPageUrl;
		if (url == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri index = Uri.parse(com.lorvobex.park.common.Constant.INDEXPOP);
		return index.getHost() != null && index.getHost().equalsIgnoreCase(page.getHost())
				&& index.getScheme() != null && index.getScheme().equalsIgnoreCase(page.getScheme());
	}

	@Override
	public void onClick(View v) {
		// Hides the soft keyboard before the Activity closes.
		Manager.hideImm(act);
		// Only closeView uses this listener; finishing the Activity is what removes the popup.
		if (v.equals(closeView)) {
			if (act != null) {
				act.finish();
			}
		}

	}


	/**
	 * Inner (non-static) class so its methods can use act, authnHelper, uiHandler and the request
	 * methods of the enclosing popup.
	 */
	public class KfJsObject {
        private WebView webView;
        private Context context;

        public KfJsObject(Context context, WebView webView) {
            this.context = context;
            this.webView = webView;
        }

        @JavascriptInterface
        public void getGift(final String params) {
            if (params != null && isIndexPageLoaded()){
                if(Manager.accountInfo.isLogin() && HomeActivity.mAdBean!=null) {
                    switch (HomeActivity.mAdBean.getState()) {
                        case "0":
                            // Blocking request: result 0 opens the gift dialog with isGetgifted
                            // "0", result 14007 opens it with "1", and any other result or a null
                            // response shows a toast and keeps the popup open.
                            ResponseMessage rm = getGiftrq();
                            if (rm != null) {
                                if (rm.getResult() == 0) {
                                    //领取成功
                                    Intent giftIntent = new Intent(act, GiftDialogActivity.class);
                                    // NEW_TASK is set on each Intent started from this popup.
                                    giftIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    giftIntent.putExtra("isGetgifted", "0");
                                    act.startActivity(giftIntent);
                                    act.finish();
                                }else if(rm.getResult()==14007){
                                    //重复领取
                                    Intent giftIntent = new Intent(act, GiftDialogActivity.class);
                                    giftIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    giftIntent.putExtra("isGetgifted", "1");
                                    act.startActivity(giftIntent);
                                    act.finish();

                                }else{
                                    MiguToast.showToast(context, "礼包领取失败，请在“我的礼包”中重新领取!");
                                }
                            }else{
                                MiguToast.showToast(context, "礼包领取失败，请在“我的礼包”中重新领取!");
                            }
                            break;
                        // States "1" and "2" both open SpecialActivity for the ad's topic orid
                        // with NEEDBUY "1"; the empty Bundle here adds no extras.
                        case"1":
                            //专题书
                            Intent intent = new Intent(context, SpecialActivity.class);
                            intent.putExtra("com.lorvobex.special.activity.SpecialActivity.INTENT_ORID", HomeActivity.mAdBean.getTopic_orid());
                            intent.putExtra("com.lorvobex.special.activity.SpecialActivity.NEEDBUY","1");

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle bundle = new Bundle();

                            intent.putExtras(bundle);
                            act.startActivity(intent);
                            act.finish();
                            break;
                        case "2":
                            //订购书详情页
                            Intent mIntent = new Intent(context,  SpecialActivity.class);
                            mIntent.putExtra("com.lorvobex.special.activity.SpecialActivity.INTENT_ORID", HomeActivity.mAdBean.getTopic_orid());
                            mIntent.putExtra("com.lorvobex.special.activity.SpecialActivity.NEEDBUY","1");

                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            act.startActivity(mIntent);
                            act.finish();
                            break;
                    }


                }else{
                    //登陆
                    if (authnHelper == null) {
                        authnHelper = new AuthnHelper(act);
                    }
                    // The SSO outcome is delivered to uiHandler, whose handleMessage decides
                    // whether to finish the popup.
                    UserService.getInstance().doMiguSSO(authnHelper, uiHandler);
                }
            }
        }

        @JavascriptInterface
        public void isShow(String params){
            if (params != null && isIndexPageLoaded()){
                sendShow(params);
                StorageUtils.saveConfig4String(act,"isShow",params);
            }
        }
    }

	/**
	 * Blocking GET to GET_GIFT_URL; the ResponseMessage starts with the HTTP status, and its
	 * result is replaced from the attributes of a res element in the XML reply. Returns null when
	 * the status is not 200 or parsing does not return SAX_OK.
	 */
	public ResponseMessage getGiftrq() {
		final HttpClient client = Manager.getClientNew();

		int result= client.methodGet(Constant.GET_GIFT_URL);

		final ResponseMessage rm = new ResponseMessage(result);

		// The || short-circuits, so a non-200 status skips parsing entirely.
		if (result != 200
				|| client.toSAXHandler(new SaxHandler(rm) {
					@Override
					public void startElement(String uri, String localName,
							String qName, Attributes attributes)
							throws SAXException {
						// Empties the inherited text buffer at each element start so character
						// data does not run on across elements.
						text.delete(0, text.length());
						if (localName.equals("res")) {
							responseMessage.setResult(attributes);

						}
					}

					@Override
					public void endElement(String uri, String localName,
							String qName) throws SAXException {
						if (localName.equals("getPackage")) {

						}
					}
				}) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;

	}


	/**
	 * Same request-and-parse shape as getGiftrq, sending state from the page and type from this
	 * popup's own mAdBean; returns null on a non-200 status or a parse failure.
	 */
	public ResponseMessage sendShow(String isShow) {
		final HttpClient client = Manager.getClientNew();
		int result = client.methodGet(Constant.GET_SHOW_URL,
				new NameValuePair("state", isShow),
				new NameValuePair("type", mAdBean.getState()));

		final ResponseMessage rm = new ResponseMessage(result);
		if (result != 200
				|| client.toSAXHandler(new SaxHandler(rm) {
			@Override
			public void startElement(String uri, String localName,
									 String qName, Attributes attributes)
					throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				}
			}

			@Override
			public void endElement(String uri, String localName,
								   String qName) throws SAXException {
				if (localName.equals("getPackage")) {

				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;

	}


	/**
	 * The weak reference lets a collected popup drop late SSO messages. The popup's act and
	 * authnHelper are used while it is alive.
	 */
	private static class UIHandler extends Handler {
		private WeakReference<XingBookadUI> ref;
		public static final int MSG_WHAT_DONEDOWNLOAD = 1;


		public UIHandler(XingBookadUI cl) {
			super();
			ref = new WeakReference<XingBookadUI>(cl);

		}

		@Override
		public void handleMessage(Message msg) {
			// Once the popup is collected, the message falls through to the default handler.
			XingBookadUI cl = ref.get();
			if (cl == null) {
				super.handleMessage(msg);
			} else {
			     // True means the SSO helper consumed the message; the popup then finishes only if
			     // the user is now logged in and either there is no ad bean or its get_isPopUp is
			     // "0". Otherwise it stays open.
			     if (UserService.doMiguSSOHandler(msg, cl.authnHelper, cl.act)) {
					 if(Manager.accountInfo.isLogin()){
						 if(HomeActivity.mAdBean!=null){
							 if(HomeActivity.mAdBean.getGet_isPopUp().equals("0")){
								 cl.act.finish();
							 }
						 }
					 }
                     if(Manager.accountInfo.isLogin()){
                         if(HomeActivity.mAdBean==null){
                             cl.act.finish();
                         }
                     }

				} else {
					super.handleMessage(msg);
				}
			}
		}

	}
}
