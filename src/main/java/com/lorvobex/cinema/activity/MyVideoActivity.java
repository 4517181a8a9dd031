/*
 * Shows the user's collected videos grouped by category, with a title bar, an optional catalog
 * line for switching category and a list fed by VideoCollectAdapter. Each resume, and each reload
 * tap on the loading view, runs getCollectData. It fetches on a pool thread into a new map.
 * Through UIHandler on the main thread, it then swaps that map into collectData and sends start,
 * success or failure messages that rebuild the menu and list. The key order of collectData sets
 * the catalog line's order and which category an index selects.
 */
package com.lorvobex.cinema.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorvobex.cinema.adapter.VideoCollectAdapter;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.activity.BaseFragmentActivity;
import com.lorvobex.park.bean.XbResourceBlockTitle;
import com.lorvobex.park.common.ui.CatalogChangeLineUI;
import com.lorvobex.park.common.ui.LoadingMoreUI;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.ui.AudioPlayingAniUI;
import com.lorvobex.park.ui.HomeTitleUI;
import com.lorvobex.park.ui.LoadingUI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 我的影院; my cinema's hall. my collected stories' playing UI
 */
public class MyVideoActivity extends BaseActivity {
	/**
	 * Passed through getBaseType and getMixedType to choose the resource type requested from
	 * ResourceService.wd.
	 */
	private int resType = XbResourceType.XBRESTYPE_VIDEO;
	// ----------------------------------------------------------
	private UIHandler uiHandler = new UIHandler(this);
	private RelativeLayout mainLayout;// main layout[root]
	private LinearLayout menuLayout;
	private LoadingUI loadingUI;
	private HomeTitleUI titleUI;// app's home title ui
	private CatalogChangeLineUI catalogChangeLineUI;// collect type change line
													// ui
	private VideoCollectAdapter collectAdapter;// collected video's list view
												// adapter
	private ListView listView;// container for collected video's list view
	/**
	 * Maps each category title to its items, in the order the service filled them. Each load
	 * replaces the whole map, and it is only ever assigned on the UI thread.
	 */
	private LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> collectData;// collected
																				// video's
																				// data
																				// resource

	@Override
	public String getTongjiPageName() {
		return "我的影院";
	}

	@Override
	public void onResume() {
		super.onResume();
		// The 150 ms delay runs on the pool thread before the fetch; the loading-start message is
		// still sent at once.
		getCollectData(150);
	}

	// ----------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Context context = getApplicationContext();
		// root layout
		mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		setContentView(mainLayout);
		float uiScale = Manager.getUiScale(this);
		loadingUI = LoadingUI.setup(this, mainLayout, uiScale, loadingUICallback);
		catalogChangeLineUI = new CatalogChangeLineUI(this, uiScale, catalogChangeCallback);
		catalogChangeLineUI.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		collectData = new LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>>();
		collectAdapter = new VideoCollectAdapter(this, loadingMoreCallback);
		// ui for collected video's list view
		menuLayout = new LinearLayout(context);
		menuLayout.setId(R.id.quality_menulayout);
		listView = new ListView(context);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0xffffff);
		titleUI = HomeTitleUI.setup(this, mainLayout, uiScale, titleCallback, true, false);
		titleUI.setId(R.id.hometitleui);
		titleUI.setTitle("我的影院");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.hometitleui);
		menuLayout.setLayoutParams(params);
		mainLayout.addView(menuLayout);
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.quality_menulayout);
		listView.setLayoutParams(params);
		mainLayout.addView(listView);
		// The list and the loading view share these params, so the loading view covers exactly the
		// list area below the menu; bringToFront keeps it above the list.
		loadingUI.setLayoutParams(params);
		loadingUI.bringToFront();
		/** global audio play ui manager */
		AudioPlayingAniUI.setup(this, mainLayout, Manager.getUiScale(this), 0, 0, 0, 0);
		super.onCreate(savedInstanceState);
	}

	/**
	 * load the user's collected video data after the given delay
	 */
	public void getCollectData(final int delay) {
		// Sent before the pool task so the menu and list are cleared before collectData is
		// replaced.
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START).sendToTarget();
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// An interrupted sleep is only logged and the fetch still proceeds.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// These defaults hold when checkUserData fails: the failure message is sent, and
				// the empty map still replaces collectData.
				int what = UIHandler.MSG_WHAT_LOAD_FAILED;
				String message = "用户数据加载失败，轻触屏幕重试！";
				final LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> loaded = new LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>>();
				if (Manager.checkUserData()) {
					// Fills a fresh map on the pool thread; collectData is swapped to it on the UI
					// thread before the result message.
					ResponseMessage rm = ResourceService.wd(loaded, XbResourceType.getMixedType(XbResourceType.getBaseType(resType)), 0);
					int analyzeResult = HttpClient.analyzeResponseResult(rm);
					if (analyzeResult == ResponseMessage.ANALYZE_RESULT_OK) {
						what = UIHandler.MSG_WHAT_LOAD_SUCCEED;
					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
						what = UIHandler.MSG_WHAT_LOAD_SUCCEED;
						message = "网络数据加载失败，请稍后再试！";
					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_FAILED) {
						// A failed analysis shows the server's own text; a result matching none of
						// these branches keeps the default failure text.
						message = rm.getMessage();
					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_ERROR) {
						message = "由于网络原因获取数据失败，轻触屏幕重试！";
					}
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						collectData = loaded;
					}
				});
				uiHandler.obtainMessage(what, message).sendToTarget();
			}
		});
	}

	// ----------------------------------------------------------
	/**
	 * finish current activity
	 */
	private void finishAct() {
		MyVideoActivity.this.finish();
	}

	public static void startCurActivity(Context context) {
		Intent intent = new Intent(context, MyVideoActivity.class);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
		// Android throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Base activity types are started through their two-argument startActivity; any other
		// context uses the plain call.
		if (context instanceof BaseActivity) {
			((BaseActivity) context).startActivity(intent, 6);
		} else if (context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context).startActivity(intent, 6);
		} else {
			context.startActivity(intent);
		}
	}

	private HomeTitleUI.Callback titleCallback = new HomeTitleUI.Callback() {
		@Override
		public void onSeachClick() {
			// under video collected page, no search
		}

		@Override
		public void onOptionClick() {
		}

		@Override
		public void onBackClick() {
			finishAct();
		}
	};
	private LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {
		@Override
		public void reload() {
			// A reload starts at once with no delay, unlike the one from onResume.
			getCollectData(0);
		}
	};
	private CatalogChangeLineUI.Callback catalogChangeCallback = new CatalogChangeLineUI.Callback() {
		@Override
		public void onChangeSelected(int selectedIndex) {
			// Out-of-range indexes are ignored, which also covers an empty map.
			if (selectedIndex < 0 || selectedIndex >= collectData.size()) {
				return;
			}
			XbResourceBlockTitle title = null;
			Set<XbResourceBlockTitle> keySet = collectData.keySet();
			Iterator<XbResourceBlockTitle> kit = keySet.iterator();
			// LinkedHashMap has no index access, so the loop steps the key iterator; for index 2
			// it skips two keys and takes the third.
			for (int i = 0; i <= selectedIndex; i++) {
				if (i != selectedIndex) {
					kit.next();
				} else {
					title = kit.next();
					break;
				}
			}
			// Rebinds the adapter to the chosen category's items and scrolls the list back to the
			// top.
			collectAdapter.setData(collectData.get(title), title.getResType(), title.getTitle(), catalogChangeLineUI.getSelectedTag());
			listView.setSelection(0);
		}
	};
	private LoadingMoreUI.Callback loadingMoreCallback = new LoadingMoreUI.Callback() {
		@Override
		public void loadMore() {
			// The adapter's load-more action opens the main cinema page instead of fetching more
			// items.
			XingVideoMainActivity.startCurActivity(MyVideoActivity.this);
		}
	};
	// ----------------------------------------------------------

	private static class UIHandler extends Handler {
		protected static final int MSG_WHAT_LOADING_START = 1;
		protected static final int MSG_WHAT_LOAD_FAILED = 2;
		protected static final int MSG_WHAT_LOAD_SUCCEED = 3;
		// ------------------------------------------------------
		private WeakReference<MyVideoActivity> ref;

		/**
		 * Holds the activity weakly, so queued messages do not keep a finished activity alive;
		 * messages that arrive after it is collected are ignored.
		 */
		public UIHandler(MyVideoActivity act) {
			this.ref = new WeakReference<MyVideoActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			MyVideoActivity act = ref.get();
			if (act == null) {
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
				case MSG_WHAT_LOAD_SUCCEED:// load success UI
					// When two loads overlap, both starts can run before both successes, so the line
					// may be shown already.
					act.menuLayout.removeView(act.catalogChangeLineUI);
					if (act.collectData.size() > 0) {
						// Hands the catalog line every key with index 0 selected; the load-more
						// row shows a prompt whether or not there are items.
						act.catalogChangeLineUI.setData(act.collectData.keySet(), 0);
						// The catalog line appears only when there is more than one category.
						if (act.collectData.size() > 1) {
							act.menuLayout.addView(act.catalogChangeLineUI);
						}
						String moreMsg = "更多精彩，点击进入『故事影院』看看吧~";
						act.collectAdapter.getMoreUI().endLoading(false, moreMsg);
					} else {
						// With no collected items, the adapter is cleared and the prompt points
						// the user to the main cinema page.
						String moreMsg = "没有内容哦,点击进入『故事影院』看看吧~";
						act.collectAdapter.getMoreUI().endLoading(false, moreMsg);
						act.collectAdapter.setData(null, -1, null, null);
					}
					// The adapter is reattached here because the loading-start branch detached it.
					act.listView.setAdapter(act.collectAdapter);
					act.loadingUI.succeedLoading();
					break;
				case MSG_WHAT_LOAD_FAILED:// load failed's fail message
					act.loadingUI.failedLoading((String) msg.obj);
					break;
				case MSG_WHAT_LOADING_START: {// load start
					// Clears the catalog line and detaches the list before the loading view
					// appears, so old items are not shown while collectData is being replaced.
					act.menuLayout.removeAllViews();
					act.listView.setAdapter(null);
					act.loadingUI.startLoading(null);
					break;
				}
			}
			super.handleMessage(msg);
		}
	}
}
