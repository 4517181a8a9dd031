/*
 * Loads a picture book by orid and hands it to the reading screen. open builds the intent.
 * onCreate builds the title and loading views, then either reports a bad orid or calls load. load
 * posts a start message and, on a pool thread, requests the details through
 * ResourceService.xqData. Only a HuibenBean that has pages is kept in huiben and reported as
 * success. UIHandler then either shows the failure text with a retry, or calls startReading, which
 * stops playback, starts HuibenReadingActivity with the bean and finishes this screen.
 */
package com.lorvobex.huiben.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.huiben.bean.HuibenBean;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.ActivityHelper;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.ui.HomeTitleUI;
import com.lorvobex.park.ui.LoadingUI;
import com.lorvobex.ting.play.MusicService;

import java.lang.ref.WeakReference;

/**
 * Opens a picture book: gets its reading data (page images, narration, time points of each page), then hands
 * it to HuibenReadingActivity for reading. The data comes with the details (xq) the server gives for the orid.
 * This page is shown while loading and when loading fails (tap to retry on failure).
 */
public class OpenHuibenAct extends BaseActivity {

	public static final String EXTRA_ORID = "com.lorvobex.huiben.activity.OpenHuibenAct.EXTRA_ORID";

	private String orid;
	private HuibenBean huiben;
	private LoadingUI loadingUI;
	private HomeTitleUI titleUI;
	private UIHandler uiHandler = new UIHandler(this);

	/**
	 * Opens a picture book by orid.
	 */
	public static void open(Context context, String orid) {
		// A null context or a null or empty orid starts nothing.
		if (context == null || orid == null || "".equals(orid)) {
			return;
		}
		Intent intent = new Intent(context, OpenHuibenAct.class);
		intent.putExtra(EXTRA_ORID, orid);
		ActivityHelper.start(context, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			orid = intent.getStringExtra(EXTRA_ORID);
		}
		Context context = getApplicationContext();
		float uiScale = Manager.getUiScale(this);
		RelativeLayout mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		setContentView(mainLayout);

		titleUI = HomeTitleUI.setup(this, mainLayout, uiScale, titleCallback, true, false);
		titleUI.setId(R.id.hometitleui);
		titleUI.setTitle("故事绘本");

		loadingUI = LoadingUI.setup(this, mainLayout, uiScale, loadingCallback);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.hometitleui);
		loadingUI.setLayoutParams(params);
		super.onCreate(savedInstanceState);

		// A missing or empty orid shows an error and makes no request. reload also refuses, so the
		// error stays on screen.
		if (orid == null || "".equals(orid)) {
			loadingUI.failedLoading("抱歉，绘本信息错误，无法打开！");
			return;
		}
		load();
	}

	private void load() {
		uiHandler.sendEmptyMessage(UIHandler.WHAT_LOAD_START);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				int what = UIHandler.WHAT_LOAD_FAILED;
				String message = "用户数据加载失败，轻触屏幕重试！";
				if (Manager.checkUserData()) {
					// The details request passes null as its last argument. The reading data is
					// expected inside the returned object.
					ResponseMessage rm = ResourceService.xqData(XbResourceType.XBRESTYPE_HUIBEN, orid, null);
					int result = HttpClient.analyzeResponseResult(rm);
					// Cached answers count as well, but only when the object is a HuibenBean. A
					// successful answer with any other object falls to the final else branch and
					// its generic text.
					if ((result == ResponseMessage.ANALYZE_RESULT_OK || result == ResponseMessage.ANALYZE_RESULT_CACHE_OK) && rm.getObj() instanceof HuibenBean) {
						HuibenBean bean = (HuibenBean) rm.getObj();
						// When the answer lacks an orid, the requested one is filled in before the
						// bean goes to the reader.
						if (bean.getOrid() == null) {
							bean.setOrid(orid);
						}
						// A book without pages is treated as a failure with its own retry text.
						if (bean.hasPages()) {
							// huiben is written on the worker thread and read by startReading only
							// after the success message reaches the handler.
							huiben = bean;
							what = UIHandler.WHAT_LOAD_SUCCEED;
						} else {
							message = "该绘本暂时没有内容，轻触屏幕重试！";
						}
					} else if (result == ResponseMessage.ANALYZE_RESULT_FAILED) {
						message = rm.getMessage();
					} else if (result == ResponseMessage.ANALYZE_RESULT_ERROR) {
						message = "由于网络原因获取数据失败，轻触屏幕重试！";
					} else {
						message = "绘本数据加载失败，轻触屏幕重试！";
					}
				}
				// For success, the message text is carried along but not used by the handler.
				uiHandler.obtainMessage(what, message).sendToTarget();
			}
		});
	}

	/**
	 * Stops the audio that is playing, then opens the reading page.
	 */
	private void startReading() {
		MusicService musicService = MusicService.instance;
		// Playback is stopped only when a MusicService instance exists. The stop intent is limited
		// to this app's package.
		if (musicService != null) {
			Intent stop = new Intent("com.lorvobex.migu.musicservice.action.STOP");
			stop.setPackage(getPackageName());
			startService(stop);
		}
		Intent intent = new Intent(this, HuibenReadingActivity.class);
		intent.putExtra(HuibenReadingActivity.INTENT_BEAN, huiben);
		startActivity(intent);
		// finish removes this loading screen, so going back from the reader does not return here.
		finish();
	}

	@Override
	public String getTongjiPageName() {
		return "绘本-打开绘本";
	}

	private HomeTitleUI.Callback titleCallback = ActivityHelper.backTitleCallback(this);

	private LoadingUI.Callback loadingCallback = new LoadingUI.Callback() {
		@Override
		public void reload() {
			if (orid != null && !"".equals(orid)) {
				load();
			}
		}
	};

	private static class UIHandler extends Handler {
		protected static final int WHAT_LOAD_START = 0;
		protected static final int WHAT_LOAD_SUCCEED = 1;
		protected static final int WHAT_LOAD_FAILED = 2;

		private WeakReference<OpenHuibenAct> ref;

		UIHandler(OpenHuibenAct act) {
			ref = new WeakReference<OpenHuibenAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			OpenHuibenAct act = ref.get();
			// Messages are dropped once the activity is gone or finishing, for example after
			// startReading has called finish.
			if (act == null || act.isFinishing()) {
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
				case WHAT_LOAD_START:
					act.loadingUI.startLoading("正在打开绘本...");
					break;
				case WHAT_LOAD_SUCCEED:
					act.loadingUI.succeedLoading();
					act.startReading();
					break;
				case WHAT_LOAD_FAILED:
					act.loadingUI.failedLoading((String) msg.obj);
					break;
			}
			super.handleMessage(msg);
		}
	}
}
