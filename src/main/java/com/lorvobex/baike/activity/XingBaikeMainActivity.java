/*
 * Shows a paged, filterable list of XBRESTYPE_BAIKE resources under a title bar, with a loading
 * overlay and a close overlay. onCreate builds the whole layout in code and schedules the first
 * load after 150 ms. getAllData and getMoreAllData run on a shared thread pool, fill allData
 * through ResourceService.ssData while holding the lock on allData, and post result codes to
 * UIHandler, which updates the views on the main thread. A further page is requested when
 * scrolling stops near the end of the list or when the adapter's load-more row asks for one, and
 * the loadingMore flag keeps at most one such request running.
 */
package com.lorvobex.baike.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorvobex.baike.adapter.BaikeAdapter;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.activity.SearchAct;
import com.lorvobex.park.adapter.BaseAllAdapter;
import com.lorvobex.park.bean.FilterBean;
import com.lorvobex.park.bean.SearchCondition;
import com.lorvobex.park.common.ui.FilterShowLineUI;
import com.lorvobex.park.common.ui.LoadingMoreUI;
import com.lorvobex.park.helper.FilterHelper;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.ui.AudioPlayingAniUI;
import com.lorvobex.park.ui.CloseUI;
import com.lorvobex.park.ui.HomeTitleUI;
import com.lorvobex.park.ui.LoadingUI;
import com.lorvobex.ting.play.MusicService;
import com.lorvobex.ting.play.TingRetriever;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class XingBaikeMainActivity extends BaseActivity {

	private LoadingUI loadingUI = null;
	/**
	 * When LoadingUI asks for a reload, the first page is requested again with no delay.
	 */
	private LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {
		@Override
		public void reload() {
			getAllData(0);
		}
	};

	/**
	 * The same condition object is passed to every ssData call, for the first page and for later
	 * pages; UIHandler treats its getLimit() as the page size.
	 */
	private SearchCondition condition = null;

	private RelativeLayout mainLayout = null;
	private LinearLayout menuLayout = null;
	private FilterBean filterBean = null;

	private FilterShowLineUI filterLineUI = null;

	private ListView listView = null;
	/**
	 * The flag is read and written by the main thread and by worker threads, and only through the
	 * synchronized accessors.
	 */
	private boolean loadingMore = false;

	/**
	 * ssData fills this list with the latest result. The list also serves as the lock that keeps
	 * two workers from filling it at the same time, and UIHandler reads it after each result
	 * message.
	 */
	private ArrayList<Object> allData = null;

	private BaseAllAdapter allAdapter = null;

	protected HomeTitleUI titleUI = null;

	@Override
	public String getTongjiPageName() {
		return "百科主页";
	}

	protected int getResType() {
		return XbResourceType.XBRESTYPE_BAIKE;
	}

	/**
	 * Handler() binds to the looper of the thread that builds the activity, which is the main
	 * thread, so handleMessage runs there. The WeakReference lets the activity be collected while
	 * messages are still pending.
	 */
	private UIHandler uiHandler = new UIHandler(this);

	private CloseUI closeUI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Context context = this.getApplicationContext();
		mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(0xffffffff);

		float uiScale = Manager.getUiScale(this);
		titleUI = HomeTitleUI.setup(this, mainLayout, uiScale,
				new HomeTitleUI.Callback() {
					@Override
					public void onSeachClick() {
						SearchAct.startSearchAct(XingBaikeMainActivity.this,
								-1, null, false);
					}

					@Override
					public void onOptionClick() {

					}

					@Override
					public void onBackClick() {
						finishAct();
					}
				}, true, 1);
		titleUI.setTitle("故事百科");
		titleUI.setId(R.id.hometitleui);

		// 列表选择条！！
		menuLayout = new LinearLayout(context);
		menuLayout.setId(R.id.quality_menulayout);
		// The filter bar sits below the title, and the list sits below the filter bar.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.hometitleui);
		menuLayout.setLayoutParams(params);
		mainLayout.addView(menuLayout);

		listView = new ListView(context);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0x00FFFFFF);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.quality_menulayout);
		listView.setLayoutParams(params);
		mainLayout.addView(listView);

		// The overlay is given the list's LayoutParams instance, so it covers the same area below
		// the filter bar.
		loadingUI = LoadingUI.setup(this, mainLayout, uiScale,
				loadingUICallback);
		loadingUI.setLayoutParams(params);

		filterLineUI = new FilterShowLineUI(this, Manager.getUiScale(this));
		filterLineUI.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		menuLayout.addView(filterLineUI);

		condition = new SearchCondition();
		condition.setType(getResType());

		allData = new ArrayList<Object>();
		// The adapter's load-more callback takes the same guarded path as the scroll trigger.
		allAdapter = new BaikeAdapter(this, new LoadingMoreUI.Callback() {
			@Override
			public void loadMore() {
				getMoreAllData();
			}
		});

		setContentView(mainLayout);

		// onScroll records whether the last or second-to-last item is visible. For example, with
		// 20 items, first visible 12 and 7 visible, 19 >= 19 holds. A new page is then requested
		// once scrolling goes idle.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean mLastItemVisible = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& mLastItemVisible) {
					getMoreAllData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mLastItemVisible = (totalItemCount > 0)
						&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
			}
		});

		closeUI = CloseUI.setup(mainLayout, this, Manager.getUiScale(this),
				Constant.getCloseUICallback(this));
		closeUI.hide();

		// super.onCreate runs only after the content view has been set. The playing animation is
		// added afterwards, on top of mainLayout.
		super.onCreate(savedInstanceState);
		AudioPlayingAniUI.setup(this.getApplicationContext(), mainLayout,
				Manager.getUiScale(this), 0, 0, 0, 0);

		getAllData(150);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When refreshView returns true, the list is reloaded from the first page.
		if (filterLineUI.refreshView()) {
			getAllData(0);
		}
	}

	private void getAllData(final int delay) {
		// The start message is posted before the worker runs, so the list is detached and the
		// spinner shown before any data changes.
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START)
				.sendToTarget();

		ManagerInterface.threadPool.execute(new Runnable() {
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				int msgWhat = UIHandler.MSG_WHAT_LOAD_FAILED;
				String msgObj = "筛选信息加载失败失败，轻触屏幕重试！";
				// The filter is fetched once and then cached. While it stays null, the default
				// failure text about the filter is posted.
				if (filterBean == null) {
					filterBean = FilterHelper.getFilter(getResType());
				}
				if (filterBean != null) {
					boolean succeed = Manager.checkUserData();
					if (!succeed) {
						msgWhat = UIHandler.MSG_WHAT_LOAD_FAILED;
						msgObj = "用户数据加载失败，轻触屏幕重试！";
					} else {
						ResponseMessage rm;
						synchronized (allData) {
							condition.setFilterParams(filterBean);
							rm = ResourceService
									.ssData(allData, condition);
						}
						int response = HttpClient.analyzeResponseResult(rm);

						// OK and CACHE_OK both count as success; the CACHE_OK text is ignored by
						// the success case. A result code matched by no branch keeps the initial
						// failure code and text.
						if (response == ResponseMessage.ANALYZE_RESULT_OK) {
							msgWhat = UIHandler.MSG_WHAT_LOAD_SUCCEED;
						} else if (response == ResponseMessage.ANALYZE_RESULT_FAILED) {
							msgWhat = UIHandler.MSG_WHAT_LOAD_FAILED;
							msgObj = rm.getMessage();
						} else if (response == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
							msgWhat = UIHandler.MSG_WHAT_LOAD_SUCCEED;
							msgObj = "网络数据加载失败，请稍后再试！";
						} else if (response == ResponseMessage.ANALYZE_RESULT_ERROR) {
							msgWhat = UIHandler.MSG_WHAT_LOAD_FAILED;
							msgObj = "由于网络原因获取数据失败，轻触屏幕重试！";
						}
					}
				}
				uiHandler.obtainMessage(msgWhat, msgObj).sendToTarget();
			}
		});
	}

	public synchronized boolean isLoadingMore() {
		return loadingMore;
	}

	public synchronized void setLoadingMore(boolean loadingMore) {
		this.loadingMore = loadingMore;
	}

	/**
	 * The flag is cleared only after the worker has posted its result, so a new page cannot start
	 * while one is in flight.
	 */
	protected void getMoreAllData() {
		if (!isLoadingMore()) {
			setLoadingMore(true);

			uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADMORE_START)
					.sendToTarget();
			ManagerInterface.threadPool.execute(new Runnable() {
				public void run() {
					int msgWhat = UIHandler.MSG_WHAT_LOADMORE_FAILED;
					String msgObj = "由于网络原因获取数据失败！";
					ResponseMessage rm;
					synchronized (allData) {
						rm = ResourceService
								.ssData(allData, condition);
					}
					int response = HttpClient.analyzeResponseResult(rm);
					if (response == ResponseMessage.ANALYZE_RESULT_OK) {
						msgWhat = UIHandler.MSG_WHAT_LOADMORE_SUCCEED;
					} else if (response == ResponseMessage.ANALYZE_RESULT_FAILED) {
						msgWhat = UIHandler.MSG_WHAT_LOADMORE_FAILED;
						msgObj = rm.getMessage();
					} else if (response == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
						msgWhat = UIHandler.MSG_WHAT_LOADMORE_SUCCEED;
						msgObj = "网络数据加载失败，请稍后再试！";
					} else if (response == ResponseMessage.ANALYZE_RESULT_ERROR) {
						msgWhat = UIHandler.MSG_WHAT_LOADMORE_FAILED;
						msgObj = "由于网络原因获取数据失败！";
					}
					uiHandler.obtainMessage(msgWhat, msgObj).sendToTarget();
					setLoadingMore(false);
				}
			});
		}
	}

	private static class UIHandler extends Handler {
		protected static final int MSG_WHAT_LOADING_START = 1;
		protected static final int MSG_WHAT_LOAD_FAILED = 2;
		protected static final int MSG_WHAT_LOAD_SUCCEED = 3;

		protected static final int MSG_WHAT_LOADMORE_START = 4;
		protected static final int MSG_WHAT_LOADMORE_FAILED = 5;
		protected static final int MSG_WHAT_LOADMORE_SUCCEED = 6;

		private WeakReference<XingBaikeMainActivity> ref = null;

		public UIHandler(XingBaikeMainActivity act) {
			ref = new WeakReference<XingBaikeMainActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			XingBaikeMainActivity act = ref.get();
			if (act != null)
				switch (msg.what) {
				case MSG_WHAT_LOADING_START:
					// The adapter is detached during a full reload, so the list shows nothing
					// stale while allData is being refilled.
					act.listView.setAdapter(null);
					act.loadingUI.startLoading(null);
					break;
				case MSG_WHAT_LOAD_FAILED:
					act.loadingUI.failedLoading((String) msg.obj);
					break;
				case MSG_WHAT_LOAD_SUCCEED:
					act.filterLineUI.setData(act.filterBean);
					act.allAdapter.setData(act.allData);
					act.listView.setAdapter(act.allAdapter);
					// Fewer items than the limit means no further page. With a limit of 20, 7
					// items end paging silently, while 0 items end it with the empty-list hint.
					if (act.allData == null
							|| act.allData.size() < act.condition.getLimit()) {
						act.allAdapter.getMoreUI().endLoading(
								false,
								act.allData.size() == 0 ? "没有内容哦，试试其他筛选条件吧~"
										: null);
					}
					act.loadingUI.succeedLoading();
					break;
				case MSG_WHAT_LOADMORE_START:
					act.allAdapter.getMoreUI().startLoading();
					break;
				case MSG_WHAT_LOADMORE_FAILED:
					act.allAdapter.getMoreUI().endLoading(true, (String) msg.obj);
					break;
				case MSG_WHAT_LOADMORE_SUCCEED:
					// A full page keeps paging enabled, for example 20 of 20 gives true. A
					// non-empty page is appended, and an empty page shows the hint only when the
					// adapter holds nothing.
					boolean hasData = act.allData.size() > 0;
					act.allAdapter.getMoreUI().endLoading(
							act.allData.size() < act.condition.getLimit() ? false
									: true, null);
					if (hasData) {
						act.allAdapter.addData(act.allData);
					} else {
						if (!act.allAdapter.hasData()) {
							act.allAdapter.getMoreUI().endLoading(false,
									"没有内容哦，试试其他筛选条件吧~");
						}
					}
					break;
				}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		// The adapter is unregistered as a download listener before the activity goes away.
		Manager.getInstance().getDownloadClient()
				.removeViewDownloadListener(allAdapter);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In the child app, Back toggles the close overlay instead of finishing the activity.
			if (Constant.isChildApp()) {
				changeCloseLayoutVisibile();
			} else {
				finishAct();
			}
			processed = true;
		} else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}

	private void changeCloseLayoutVisibile() {
		if (closeUI.getVisibility() == LinearLayout.VISIBLE) {
			closeUI.hide();
		} else {
			TingRetriever tr = TingRetriever.getInstance();
			// The overlay is told whether TingRetriever is currently playing.
			closeUI.show(null != tr && tr.mState == MusicService.State.Playing);
		}
	}

	private void finishAct() {
		this.finish(5);
	}
}
