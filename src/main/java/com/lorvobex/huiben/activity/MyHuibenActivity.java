/*
 * Lists the picture books the user has collected, by category. Each onResume and each retry tap
 * calls getCollectData. It posts a start message, then on a pool thread waits, checks user data,
 * fetches into a fresh map through ResourceService.wd, and posts either the map or a failure text
 * to UIHandler. On success the handler replaces collectData, rebuilds the category switcher and
 * shows the first category. Picking another category calls showCategory with its index. The
 * adapter's footer opens the picture book channel rather than loading another page.
 */
package com.lorvobex.huiben.activity;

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

import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.huiben.adapter.HuibenPHAdapter;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.ActivityHelper;
import com.lorvobex.park.activity.BaseActivity;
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

/**
 * My picture books: the picture books the user has collected (ResourceService.wd), grouped by
 * category, with switchable categories; the link at the end of the list opens the "故事绘本"
 * (story picture books) channel.
 */
public class MyHuibenActivity extends BaseActivity {

	/** Picture book resource type */
	private int resType = XbResourceType.XBRESTYPE_HUIBEN;

	/**
	 * This receives the start, success and failure messages that getCollectData sends from its
	 * worker thread and applies them to the views.
	 */
	private UIHandler uiHandler = new UIHandler(this);
	private LinearLayout menuLayout;
	private LoadingUI loadingUI;
	private HomeTitleUI titleUI;
	/**
	 * It is created once in onCreate. Each successful load removes it from menuLayout and re-adds
	 * it only when there are two or more categories.
	 */
	private CatalogChangeLineUI catalogChangeLineUI;
	private HuibenPHAdapter collectAdapter;
	private ListView listView;
	/** Category -> collected items of that category, in insertion order */
	private LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> collectData;

	@Override
	public String getTongjiPageName() {
		return "我的绘本";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Context context = getApplicationContext();
		RelativeLayout mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		setContentView(mainLayout);
		float uiScale = Manager.getUiScale(this);
		loadingUI = LoadingUI.setup(this, mainLayout, uiScale, loadingUICallback);
		catalogChangeLineUI = new CatalogChangeLineUI(this, uiScale, catalogChangeCallback);
		catalogChangeLineUI.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The map is empty until the first load succeeds. Any selection before then fails the
		// range check in showCategory and does nothing.
		collectData = new LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>>();
		collectAdapter = new HuibenPHAdapter(this, loadingMoreCallback);

		menuLayout = new LinearLayout(context);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		menuLayout.setId(R.id.quality_menulayout);
		listView = new ListView(context);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0xffffff);
		titleUI = HomeTitleUI.setup(this, mainLayout, uiScale, titleCallback, true, false);
		titleUI.setId(R.id.hometitleui);
		titleUI.setTitle("我的绘本");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.hometitleui);
		menuLayout.setLayoutParams(params);
		mainLayout.addView(menuLayout);
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.quality_menulayout);
		listView.setLayoutParams(params);
		mainLayout.addView(listView);
		// The loading UI reuses the list's layout params, so it covers the area below the category
		// bar. bringToFront keeps it above the list.
		loadingUI.setLayoutParams(params);
		loadingUI.bringToFront();
		AudioPlayingAniUI.setup(this, mainLayout, uiScale, 0, 0, 0, 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reload every time this page is shown again, so items uncollected on other pages disappear
		getCollectData(150);
	}

	/**
	 * delay is in milliseconds before the request: onResume passes 150 and a retry tap passes 0.
	 * The map is filled on the pool thread and swapped into collectData only inside the handler.
	 */
	public void getCollectData(final int delay) {
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START).sendToTarget();
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The result starts as a failure with the user-data text and stays that way when
				// Manager.checkUserData returns false.
				int what = UIHandler.MSG_WHAT_LOAD_FAILED;
				String message = "用户数据加载失败，轻触屏幕重试！";
				if (Manager.checkUserData()) {
					LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> data = new LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>>();
					ResponseMessage rm = ResourceService.wd(data,
							XbResourceType.getMixedType(XbResourceType.getBaseType(resType)), 0);
					int analyzeResult = HttpClient.analyzeResponseResult(rm);
					// Fresh and cached answers both count as success. FAILED takes the server's
					// message, ERROR takes a network text, and any other result keeps the
					// user-data text as a failure.
					if (analyzeResult == ResponseMessage.ANALYZE_RESULT_OK || analyzeResult == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
						what = UIHandler.MSG_WHAT_LOAD_SUCCEED;
						message = analyzeResult == ResponseMessage.ANALYZE_RESULT_CACHE_OK ? "网络数据加载失败，请稍后再试！" : null;
					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_FAILED) {
						message = rm.getMessage();
					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_ERROR) {
						message = "由于网络原因获取数据失败，轻触屏幕重试！";
					}
					if (what == UIHandler.MSG_WHAT_LOAD_SUCCEED) {
						// On success the map itself is the message object. The return skips the
						// failure post below.
						uiHandler.obtainMessage(what, data).sendToTarget();
						return;
					}
				}
				uiHandler.obtainMessage(what, message).sendToTarget();
			}
		});
	}

	private void showCategory(int selectedIndex) {
		// An out-of-range index does nothing, and so does any index while collectData is empty.
		if (selectedIndex < 0 || selectedIndex >= collectData.size()) {
			return;
		}
		// A LinkedHashMap has no index access, so the keys are walked selectedIndex + 1 times. For
		// example, index 2 stops on the third category in insertion order.
		Iterator<XbResourceBlockTitle> kit = collectData.keySet().iterator();
		XbResourceBlockTitle title = null;
		for (int i = 0; i <= selectedIndex; i++) {
			title = kit.next();
		}
		collectAdapter.setData(collectData.get(title), title.getResType(), title.getTitle(),
				catalogChangeLineUI.getSelectedTag());
		// The list jumps back to the first row so a newly picked category starts at its top.
		listView.setSelection(0);
	}

	private HomeTitleUI.Callback titleCallback = ActivityHelper.backTitleCallback(this);

	private LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {
		@Override
		public void reload() {
			getCollectData(0);
		}
	};

	private CatalogChangeLineUI.Callback catalogChangeCallback = new CatalogChangeLineUI.Callback() {
		@Override
		public void onChangeSelected(int selectedIndex) {
			showCategory(selectedIndex);
		}
	};

	private LoadingMoreUI.Callback loadingMoreCallback = new LoadingMoreUI.Callback() {
		@Override
		public void loadMore() {
			// The list footer opens the picture book channel instead of loading a further page of
			// collected items.
			HuibenMainActivity.startCurActivity(MyHuibenActivity.this);
		}
	};

	private static class UIHandler extends Handler {
		protected static final int MSG_WHAT_LOADING_START = 1;
		protected static final int MSG_WHAT_LOAD_FAILED = 2;
		protected static final int MSG_WHAT_LOAD_SUCCEED = 3;

		private WeakReference<MyHuibenActivity> ref;

		public UIHandler(MyHuibenActivity act) {
			this.ref = new WeakReference<MyHuibenActivity>(act);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Once the activity has been collected, the message is passed on without touching any
			// views.
			MyHuibenActivity act = ref.get();
			if (act == null) {
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
				case MSG_WHAT_LOAD_SUCCEED:
					act.collectData = (LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>>) msg.obj;
					// The switcher is removed first so a repeated load never adds it twice. It is
					// re-added only for two or more categories, so a single category shows no
					// switcher.
					act.menuLayout.removeView(act.catalogChangeLineUI);
					if (act.collectData.size() > 0) {
						// Selection starts at index 0 to match the showCategory(0) call below.
						act.catalogChangeLineUI.setData(act.collectData.keySet(), 0);
						if (act.collectData.size() > 1) {
							act.menuLayout.addView(act.catalogChangeLineUI);
						}
						act.showCategory(0);
						act.collectAdapter.getMoreUI().endLoading(false, "更多精彩，点击进入『故事绘本』看看吧~");
					} else {
						// With no categories, the adapter is cleared with type -1 and the footer
						// invites the user into the channel.
						act.collectAdapter.setData(null, -1, null, null);
						act.collectAdapter.getMoreUI().endLoading(false, "没有内容哦,点击进入『故事绘本』看看吧~");
					}
					// The adapter is attached again here because MSG_WHAT_LOADING_START set it to
					// null.
					act.listView.setAdapter(act.collectAdapter);
					act.loadingUI.succeedLoading();
					break;
				case MSG_WHAT_LOAD_FAILED:
					act.loadingUI.failedLoading((String) msg.obj);
					break;
				case MSG_WHAT_LOADING_START:
					// The switcher and list rows are cleared while loading, so stale categories
					// are not shown under the loading UI.
					act.menuLayout.removeAllViews();
					act.listView.setAdapter(null);
					act.loadingUI.startLoading(null);
					break;
			}
			super.handleMessage(msg);
		}
	}
}
