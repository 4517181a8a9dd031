/*
 * Shows a payment page inside a WebView, starting from the intent's url extra and keeping every
 * followed link in the same view. When a page load begins whose URL contains the server's
 * /recharge/success.html, it clears paying and opens MiGuChargePaySuccessActivity with passId,
 * chargeAmount and entrance_type. Other page loads show a loading dialog while paying is still
 * true, and every finished load closes it. Back steps through the page history and, on the first
 * page, cancels and closes the activity.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cmcc.util.LoadingDialog;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.SdkConfig;

@SuppressLint("NewApi")
public class ChargeMiGuCMCCPayActivity extends BaseActivity {
	
	protected static final String TAG = ChargeMiGuCMCCPayActivity.class.getSimpleName();

	
	/**
	 * Refers to the activity itself, so the anonymous WebViewClient and the toast can use it as a
	 * Context.
	 */
	final Context context = this; // 匿名类中使用的Context

    protected WebView webView;
    protected String url;
    /**
     * Set true in onCreate and cleared when the success page starts or the user backs out, after
     * which new page loads no longer show the dialog.
     */
    boolean paying; // 打开支付，但是未完成最后一步
    String passId;
    String chargeAmount;
    int entranceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context,"activity_webview"));
		
		paying = true;
		url = getIntent().getStringExtra("url");
		chargeAmount = getIntent().getStringExtra("chargeAmount");
		passId = getIntent().getStringExtra("passId");
		// Defaults to 0 when the extra is absent, and is only passed on to the success screen.
		entranceType = getIntent().getIntExtra("entrance_type", 0);
		
		webView = (WebView) findViewById(ResourceUtil.getId(context,"mWebView")); // WebView加WebSettings可以
																// 用来显示一个URL指向的网络页面
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocus();
		webView.getSettings().setJavaScriptEnabled(true); //开启JavaScript支持
		// Drops JavaScript interfaces that some platform versions expose under these names, since
		// JavaScript is turned on just above.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setUseWideViewPort(true);//设置支持Viewport
		webView.getSettings().setLoadWithOverviewMode(true); //自适应屏幕
		webView.getSettings().setBuiltInZoomControls(true); // 使用内置缩放机制
		webView.getSettings().setSupportZoom(true); // 开启缩放功能

		// LOAD_NO_CACHE is applied only from API 19 upward, so on those versions every page is
		// fetched from the network.
		if(Build.VERSION.SDK_INT >= 19){
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		
		if(Build.VERSION.SDK_INT >= 21){
			// From API 21, compatibility mode lets a secure page load some insecure subresources
			// instead of blocking all of them.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		
		webView.getSettings().setAppCacheEnabled(false);
		
		webView.setWebViewClient(new WebViewClient() { // 在本页面内跳转，不走系统浏览器
			
			// Created on the first page start that is not the success page, then reused for later
			// pages.
			private LoadingDialog progressDialog;


			/**
			 * 每次点击新链接时都会去调用这里的方法
			 * 比如，在WebView中点击一个超链接，返回值为true 表示拦截此url,返回false表示不拦截此url
			 */
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL into the same view and returning true keeps each link inside
				// this WebView and its back history.
				view.loadUrl(url);
				
				return true;
			}
			
			/**
			 * 页面开始加载时调用：充值成功页跳转到成功界面，否则支付中显示加载框
			 */
			public final void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				
				// This is a substring match, so the success page is still recognized when a query
				// string or fragment follows the path.
				if (url.contains(SdkConfig.getServerUrl(context)
						+ "/recharge/success.html")) {
					paying = false;
					Intent intent = new Intent(context,
							MiGuChargePaySuccessActivity.class);
					intent.putExtra("passId", passId);
					intent.putExtra("chargeAmount", chargeAmount);
					intent.putExtra("entrance_type", entranceType);
					// This activity is not finished here, so it stays on the back stack under the
					// success screen.
					startActivity(intent);
				}
				else {
					if (progressDialog == null) {
						progressDialog = new LoadingDialog(ChargeMiGuCMCCPayActivity.this);
					}
					if (paying) {
							progressDialog.showRes(
							ResourceUtil
									.getStringId(context, "app_progress_msg"));
					}
				}
			}

			@Override
			public final void onPageFinished(WebView view,
					String url) {
				// The dialog is null until a non-success page has started, so a finish with no
				// such start is ignored.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

        });
        
      	webView.loadUrl(url);
      }
      
    @Override
    public void onBackPressed() {
        // Back first walks the WebView history, and only on the first page does it count as a
        // cancel that closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
        	Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show();
        	paying = false;
            finish();
        }
    }
    
}
