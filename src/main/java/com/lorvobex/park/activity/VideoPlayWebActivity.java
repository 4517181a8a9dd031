/*
 * Shows a resource's playback page full-screen in a WebView. startCurActivity packs the resource
 * type, id and name into intent extras, and onCreate rebuilds an XBResourceInfo from those extras.
 * onCreate then sets up the WebView and loads the resource's play URL, or an inline error page
 * when that URL is null. onResume and onPause resume or pause the WebView and its timers. A
 * study-time record is started at creation and submitted with the elapsed milliseconds in
 * onDestroy.
 */
package com.lorvobex.park.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvobex.bean.XBResourceInfo;
import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Constant;
import com.lorvobex.park.helper.MultIntelStudyLogHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VideoPlayWebActivity extends BaseActivity {
	
	private WebView webView;
	private XbResource resource;
	
	/**
	 * Extra keys shared by startCurActivity, which writes them, and onCreate, which reads them;
	 * both sides must use the same constants.
	 */
	private static final String INTENT_RESTYPE = "com.lorvobex.park.activity.VideoPlayWebActivity.INTENT_RESTYPE";
	private static final String INTENT_ID = "com.lorvobex.park.activity.VideoPlayWebActivity.INTENT_ID";
	private static final String INTENT_NAME = "com.lorvobex.park.activity.VideoPlayWebActivity.INTENT_NAME";
	
	private String multIntelStudyResId;
	private long multIntelStudyStartTime;
	/**
	 * -1 marks no active record; a non-null multIntelStudyResId means a study-time log is still
	 * pending submission.
	 */
	private int multIntelStudyResType = -1;	

	public class WebJsObject {
		//JS交互接口
	}

	@Override
	protected void onResume() {
		// The WebView onResume call is looked up by reflection, so if the lookup or call fails,
		// the stack trace is printed and super.onResume still runs.
		try {
			webView.resumeTimers();
			Method onResumeMethod = webView.getClass().getMethod("onResume");
			onResumeMethod.invoke(webView, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		try {
			// pauseTimers pauses timers for every WebView in the process, not just this one;
			// onResume undoes it.
			webView.pauseTimers();
			Method onPauseMethod = webView.getClass().getMethod("onPause"); 
			onPauseMethod.invoke(webView, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	public String getTongjiPageName() {
		return "故事影院-网页播放";
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON  
                | WindowManager.LayoutParams.FLAG_FULLSCREEN  
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); 
        
        //加载intent
        Intent intent = getIntent();
        // A missing type extra yields -1, which is passed on as the resource type.
        resource = new XBResourceInfo(getIntent().getIntExtra(INTENT_RESTYPE, -1));
        resource.setOrid(getIntent().getStringExtra(INTENT_ID));
        resource.setName(getIntent().getStringExtra(INTENT_NAME));
        
        //初始化WebView
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient(){
			
        	// On a load error, replaces the content with an inline error page whose title includes
        	// the reported error code.
        	@Override
        	public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				//加载错误页面
				webView.loadData("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
            			+ "<title>出错了:" + errorCode + "</title></head><body>"
            			+ "<p>您正在访问错误的内容</p>"
            			+ "</body><html>", "text/html; charset=UTF-8", null);
			}
        	
        });
        
        //设置WebView
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置允许JS执行
        //缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);//允许缓存
        webSettings.setAppCachePath(Constant.CACHE_PATH);
	    webView.setWebChromeClient(new WebChromeClient());
        
        setContentView(webView);
        
        //加载url
        loadUrl();
        
        //启动多元智能统计
        startMultIntelStudyLog(intent.getStringExtra(INTENT_ID));
		
	}
	
	public void loadUrl(){
        // A null play URL shows the same inline error page instead of calling loadUrl with null.
        String url = resource.getPlayUrl();
        if(url==null){
			webView.loadData("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
        			+ "<title>出错了</title></head><body>"
        			+ "<p>您正在访问错误的内容</p>"
        			+ "</body><html>", "text/html; charset=UTF-8", null);
        }else{
        	webView.loadUrl(url);
        }
	}

	@Override
	protected void onDestroy() {
		//关闭及清理web视图
		try{
			// The WebView stops loading, is detached from its parent and then destroyed;
			// exceptions are swallowed so that the statistics submit and super.onDestroy still
			// run.
			webView.stopLoading();
			ViewParent parent = webView.getParent(); 
			if (parent != null && parent instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) parent;
		        group.removeView(webView);
		    }
			webView.destroy();
		}catch(Exception e){
			e.printStackTrace();
		}
		//提交多元智能统计
		submitMultIntelStudyLog();
		super.onDestroy();
	}
	
	/**
	 * 启动多元智能统计
	 * @param resId
	 */
	private void startMultIntelStudyLog(String resId){
		// Records the id, type and start time that submitMultIntelStudyLog later reports.
		multIntelStudyResId = resId;
		multIntelStudyResType = resource.getResType();
		multIntelStudyStartTime = System.currentTimeMillis();
	}
	
	/**
	 * 提交多元智能统计信息
	 */
	private void submitMultIntelStudyLog(){
		// The null check and the resets below make a second call a no-op, so each start yields at
		// most one submission. The elapsed time is cast to int milliseconds; e.g. 90 seconds gives
		// 90000.
		if(multIntelStudyResId != null){
			MultIntelStudyLogHelper.submitLog(multIntelStudyResType, multIntelStudyResId,
					(int)(System.currentTimeMillis()-multIntelStudyStartTime), true);
			multIntelStudyResId = null;
			multIntelStudyStartTime = 0;
			multIntelStudyResType = -1;
		}
	}
	
	/**
	 * Static launcher that keeps the extra keys private to this class.
	 */
	public static void startCurActivity(Context context, int resType, String orid, String name){
		Intent intent = new Intent(context, VideoPlayWebActivity.class);
		intent.putExtra(INTENT_RESTYPE, resType);
        intent.putExtra(INTENT_ID, orid);
        intent.putExtra(INTENT_NAME, name);
		// A non-Activity context has no task to start into, so NEW_TASK is required.
		if(!(context instanceof Activity)){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// The two base activity types get the overload with the zoom-in animation type; any other
		// context uses the plain startActivity.
		if(context instanceof BaseActivity){
			((BaseActivity)context).startActivity(intent, BaseActivity.ANITYPE_ZOOM_IN);
		}else if(context instanceof BaseFragmentActivity){
			((BaseFragmentActivity)context).startActivity(intent, BaseActivity.ANITYPE_ZOOM_IN);
		}else{
			context.startActivity(intent);
		}
	}

}
