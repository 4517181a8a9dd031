/*
 * Keeps one ListView and swaps its adapter as tabs change. Each tab is loaded on a worker thread,
 * and the result comes back through a UIHandler that holds the activity only weakly. showTab
 * records currentIndex and either shows the loaded adapter or clears the list and calls loadTab.
 * loadTab sets a per-tab loading flag and fetches blocks or a catalogue page. onTabLoaded then
 * clears the flag, marks the tab loaded, and attaches the adapter only if that tab is still
 * current. The catalogue tab pages on through getMoreAllData, guarded by loadingMore and by
 * allGeneration; both requests lock the shared SearchCondition while using it.
 */
package com.lorvobex.park.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.migu.R;
import com.lorvobex.park.adapter.BaseAllAdapter;
import com.lorvobex.park.adapter.BaseJXAdapter;
import com.lorvobex.park.adapter.BasePHAdapter;
import com.lorvobex.park.bean.FilterBean;
import com.lorvobex.park.bean.SearchCondition;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.common.NewConstant;
import com.lorvobex.park.common.ui.CommonMainTitleUI;
import com.lorvobex.park.common.ui.FilterShowLineUI;
import com.lorvobex.park.common.ui.LoadingMoreUI;
import com.lorvobex.park.common.ui.XbResBlockTitleUI;
import com.lorvobex.park.fragment.MiguTodayFragment;
import com.lorvobex.park.helper.FilterHelper;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.ui.AudioPlayingAniUI;
import com.lorvobex.park.ui.LoadingUI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Base of a channel's main page (picture books, cinema, ...): a CommonMainTitleUI with three tabs
 * and one list. The tabs are the ranking ("排行", r/ph.do), the featured blocks ("精选", r/jx.do),
 * both in the block format and asked for with t=<resType>, and the whole catalogue ("全部",
 * ResourceService.ssData with the type's filter, paged). The subclass names the resource type,
 * the tab order and the three adapters.
 */
public abstract class BaseXbMainActivity extends BaseActivity {

	protected CommonMainTitleUI titleUI;
	protected RelativeLayout mainLayout;
	protected ListView listView;
	protected LoadingUI loadingUI;
	protected FilterShowLineUI filterLineUI;
	protected LinearLayout menuLayout;

	protected BasePHAdapter phAdapter;
	protected BaseJXAdapter jxAdapter;
	protected BaseAllAdapter allAdapter;

	/**
	 * The Loaded flags stay true once set, except allLoaded, which onResume clears after a filter
	 * change; the Loading flags block a second request for the same tab until onTabLoaded runs.
	 */
	private boolean phLoaded = false;
	private boolean jxLoaded = false;
	private boolean allLoaded = false;
	private boolean phLoading = false;
	private boolean jxLoading = false;
	private boolean allLoading = false;
	/**
	 * Read and written through the synchronized accessors, because the worker thread clears it.
	 */
	private boolean loadingMore = false;
	/**
	 * Bumped by every catalogue load; a page request keeps the value it started with, and is
	 * skipped or its result dropped once the value has moved on. Volatile because workers read it.
	 */
	private volatile int allGeneration = 0;

	/**
	 * Paging state of the catalogue, shared by the first load and every further page.
	 */
	private SearchCondition condition;
	/**
	 * Fetched lazily on the worker thread during the first catalogue load and null until then,
	 * which the filter line checks and onResume test.
	 */
	private FilterBean filterBean;
	/**
	 * -1 until a tab is shown, so a reload before then matches no tab and loadTab returns at once.
	 */
	private int currentIndex = -1;

	/**
	 * "更多" of a block title in the featured tab: shows the whole catalogue.
	 */
	protected XbResBlockTitleUI.Callback blockTitleCallback = new XbResBlockTitleUI.Callback() {
		@Override
		public void showAll(String pictype) {
			if (titleUI != null) {
				titleUI.setSelected(getAllTagIndex());
			}
		}
	};

	private CommonMainTitleUI.Callback titleCallback = new CommonMainTitleUI.Callback() {
		@Override
		public void clickBack() {
			finishAct();
		}

		@Override
		public void clickSearch() {
			SearchAct.startSearchAct(BaseXbMainActivity.this, -1, null, false);
		}

		@Override
		public void clickItem(int index, int animT) {
			showTab(index);
		}
	};

	private LoadingUI.Callback loadingCallback = new LoadingUI.Callback() {
		@Override
		public void reload() {
			// Retries whichever tab is current; loadTab ignores the call while that tab is still
			// loading.
			loadTab(currentIndex);
		}
	};

	/** Reads the start options (e.g. the first tab) from the intent. */
	public abstract void dealIntent(Intent intent);

	/** The channel's resource type (e.g. 112 picture books, 96 videos). */
	public abstract int getResType();

	/** Sets title and tab names on titleUI; selecting the first tab loads it. */
	public abstract void setupTitleUI();

	/**
	 * The usual tab order, as set in setupTitleUI: 0 ranking (排行), 1 picks (精选), 2 all (全部).
	 * The tab methods below follow it unless a channel overrides them.
	 */
	protected static final int TAG_INDEX_PH = 0;
	protected static final int TAG_INDEX_JX = 1;
	protected static final int TAG_INDEX_ALL = 2;

	/**
	 * The tab tests compare with the getters rather than the constants, so a channel with another
	 * tab order only overrides the three getters.
	 */
	public boolean isAllTag(int index) {
		return index == getAllTagIndex();
	}

	public boolean isPHTag(int index) {
		return index == getPHTagIndex();
	}

	public boolean isJXTag(int index) {
		return index == getJXTagIndex();
	}

	public int getAllTagIndex() {
		return TAG_INDEX_ALL;
	}

	public int getJXTagIndex() {
		return TAG_INDEX_JX;
	}

	public int getPHTagIndex() {
		return TAG_INDEX_PH;
	}

	/**
	 * Footer callback for the all-tab adapter: loads the next page only while the all tab is
	 * selected, so a footer callback after a tab switch fetches nothing.
	 */
	protected final LoadingMoreUI.Callback allLoadMoreCallback = new LoadingMoreUI.Callback() {
		@Override
		public void loadMore() {
			if (isAllTag(titleUI.getSelectedIndex())) {
				getMoreAllData();
			}
		}
	};

	public abstract BasePHAdapter createPHAdapter();

	public abstract BaseJXAdapter createJXAdapter();

	public abstract BaseAllAdapter createAllAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any view exists, so it can only store options; setupTitleUI at the end
		// selects the tab.
		dealIntent(getIntent());

		Context context = getApplicationContext();
		float uiScale = Manager.getUiScale(this);

		mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(0xffffffff);

		titleUI = CommonMainTitleUI.setup(this, mainLayout, uiScale, titleCallback);
		titleUI.setId(R.id.hometitleui);

		menuLayout = new LinearLayout(context);
		menuLayout.setId(R.id.quality_menulayout);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Layout chain: title bar, menuLayout with the filter line below it, the list below
		// menuLayout; the loading UI sits below the title and covers both.
		menuParams.addRule(RelativeLayout.BELOW, R.id.hometitleui);
		menuLayout.setLayoutParams(menuParams);
		mainLayout.addView(menuLayout);

		filterLineUI = new FilterShowLineUI(this, uiScale);
		filterLineUI.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		filterLineUI.setVisibility(View.GONE);
		menuLayout.addView(filterLineUI);

		listView = new ListView(context);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0x00ffffff);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		listParams.addRule(RelativeLayout.BELOW, R.id.quality_menulayout);
		listView.setLayoutParams(listParams);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean lastItemVisible = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Asks for the next page when scrolling stops with the end in view on the
				// catalogue tab; getMoreAllData checks the rest.
				if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && isAllTag(currentIndex)) {
					getMoreAllData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Near the end means the last or second-to-last row is visible: 20 rows, first 12
				// and 7 visible gives 19 >= 19.
				lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
			}
		});
		mainLayout.addView(listView);

		loadingUI = LoadingUI.setup(this, mainLayout, uiScale, loadingCallback);
		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		loadingParams.addRule(RelativeLayout.BELOW, R.id.hometitleui);
		loadingUI.setLayoutParams(loadingParams);

		setContentView(mainLayout);
		AudioPlayingAniUI.setup(context, mainLayout, uiScale, 0, 0, 0, 0);

		condition = new SearchCondition();
		condition.setType(getResType());

		phAdapter = createPHAdapter();
		jxAdapter = createJXAdapter();
		allAdapter = createAllAdapter();
		// Registering the adapters lets download updates reach them; onDestroy removes the same
		// three.
		Manager.getInstance().getDownloadClient().addViewDownloadListener(phAdapter);
		Manager.getInstance().getDownloadClient().addViewDownloadListener(jxAdapter);
		Manager.getInstance().getDownloadClient().addViewDownloadListener(allAdapter);

		setupTitleUI();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the stored one and setupTitleUI runs again, possibly selecting
		// another tab; data already loaded is kept.
		setIntent(intent);
		dealIntent(intent);
		setupTitleUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (phAdapter != null) {
			phAdapter.notifyDataSetChanged();
		}
		if (jxAdapter != null) {
			jxAdapter.notifyDataSetChanged();
		}
		if (allAdapter != null) {
			allAdapter.notifyDataSetChanged();
		}
		// The filter page changes the shared filter; reload the catalogue when its text changed.
		if (allLoaded && filterBean != null && filterLineUI.refreshView()) {
			allLoaded = false;
			if (isAllTag(currentIndex)) {
				loadTab(currentIndex);
			}
		}
	}

	@Override
	protected void onDestroy() {
		Manager.getInstance().getDownloadClient().removeViewDownloadListener(phAdapter);
		Manager.getInstance().getDownloadClient().removeViewDownloadListener(jxAdapter);
		Manager.getInstance().getDownloadClient().removeViewDownloadListener(allAdapter);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishAct();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void finishAct() {
		finish(ANITYPE_ZOOM_OUT);
	}

	/**
	 * Shows the list of a tab, loading it the first time.
	 */
	protected void showTab(int index) {
		currentIndex = index;
		// The filter line shows only on the catalogue tab and only when the filter has items.
		filterLineUI.setVisibility(isAllTag(index) && filterBean != null && filterBean.getItemSize() > 0 ? View.VISIBLE
				: View.GONE);
		loadingUI.resetState();
		if (isPHTag(index)) {
			// An unloaded tab shows an empty list while it loads, never the rows of the previous
			// tab.
			listView.setAdapter(phLoaded ? phAdapter : null);
			if (!phLoaded) {
				loadTab(index);
			}
		} else if (isJXTag(index)) {
			listView.setAdapter(jxLoaded ? jxAdapter : null);
			if (!jxLoaded) {
				loadTab(index);
			}
		} else if (isAllTag(index)) {
			listView.setAdapter(allLoaded ? allAdapter : null);
			if (!allLoaded) {
				loadTab(index);
			}
		}
	}

	private void loadTab(final int index) {
		final int resType = getResType();
		if (isPHTag(index)) {
			if (phLoading) {
				return;
			}
			phLoading = true;
		} else if (isJXTag(index)) {
			if (jxLoading) {
				return;
			}
			jxLoading = true;
		} else if (isAllTag(index)) {
			if (allLoading) {
				return;
			}
			allLoading = true;
			// A new catalogue load moves the generation on, so a page still in flight for the old
			// condition is ignored.
			allGeneration++;
		} else {
			// Unknown index: nothing loads and the loading UI is left as it is.
			return;
		}
		loadingUI.startLoading(null);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Defaults describe a network failure; the user data check, a success or the
				// server's own message replace them.
				int what = UIHandler.WHAT_LOAD_FAILED;
				String message = "由于网络原因获取数据失败，轻触屏幕重试！";
				ArrayList<Object> data = new ArrayList<Object>();
				ResponseMessage rm = null;
				if (!Manager.checkUserData()) {
					message = "用户数据加载失败，轻触屏幕重试！";
				} else {
					if (isAllTag(index)) {
						if (filterBean == null) {
							// The filter is fetched here, on the worker thread, the first time
							// only.
							filterBean = FilterHelper.getFilter(resType);
						}
						// The lock keeps a page request from running ssData on the condition at
						// the same time as this reload.
						synchronized (condition) {
							condition.setFilterParams(filterBean);
							rm = ResourceService.ssData(data, condition);
						}
					} else {
						ArrayList<Object> blocks = new ArrayList<Object>();
						String url = isPHTag(index) ? NewConstant.SERVER_PARK_PH_URL : NewConstant.SERVER_PARK_JX_URL;
						rm = MiguTodayFragment.loadBlocks(url, blocks, new NameValuePair("t", String.valueOf(resType)));
						if (rm != null) {
							// With no reply, data stays empty; ranking blocks are flattened by
							// toPHData, featured ones by toShowData.
							data = isPHTag(index) ? toPHData(blocks) : MiguTodayFragment.toShowData(blocks);
						}
					}
					int analyze = HttpClient.analyzeResponseResult(rm);
					if (analyze == ResponseMessage.ANALYZE_RESULT_OK || analyze == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
						what = UIHandler.WHAT_LOAD_SUCCEED;
						// A reply from the cache still counts as success, with
						// NET_ERROR_USECACHE_TOAST as the message shown.
						message = analyze == ResponseMessage.ANALYZE_RESULT_CACHE_OK ? ResponseMessage.NET_ERROR_USECACHE_TOAST : null;
					} else if (analyze == ResponseMessage.ANALYZE_RESULT_FAILED) {
						message = rm.getMessage();
					}
				}
				// arg1 carries the tab index so onTabLoaded updates the right tab even after the
				// user switched.
				uiHandler.obtainMessage(what, index, 0, new Object[] { data, message }).sendToTarget();
			}
		});
	}

	/**
	 * Ranking blocks as list objects: the numbered items of each block, under the block's title
	 * when there are several blocks.
	 */
	private static ArrayList<Object> toPHData(ArrayList<Object> blocks) {
		ArrayList<Object> data = new ArrayList<Object>();
		// Blocks are counted first so titles appear only with several blocks: two blocks give
		// title, rows, title, rows; one gives just its rows.
		int count = 0;
		for (Object o : blocks) {
			if (o instanceof XbResourceBlock) {
				count++;
			}
		}
		for (Object o : blocks) {
			if (o instanceof XbResourceBlock) {
				XbResourceBlock block = (XbResourceBlock) o;
				if (count > 1) {
					data.add(block.getBlockTitle());
				}
				ArrayList<Object> rows = block.getPHData(true);
				for (Object r : rows) {
					if (r instanceof XbResourceBlock) {
						// Rows that are blocks themselves take the parent block's layout.
						MiguTodayFragment.copyLayout(block, (XbResourceBlock) r);
					}
				}
				data.addAll(rows);
			}
		}
		return data;
	}

	public synchronized boolean isLoadingMore() {
		return loadingMore;
	}

	public synchronized void setLoadingMore(boolean loadingMore) {
		this.loadingMore = loadingMore;
	}

	/**
	 * Loads the next page of the catalogue ("全部") and appends it.
	 */
	protected void getMoreAllData() {
		// No page before the first catalogue load, none while one is running, and none once the
		// condition has no more pages.
		if (!allLoaded || isLoadingMore() || !condition.canLoadMore()) {
			return;
		}
		setLoadingMore(true);
		allAdapter.getMoreUI().startLoading();
		// Ties this page to the catalogue load that was current when it started.
		final int generation = allGeneration;
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<Object> data = new ArrayList<Object>();
				ResponseMessage rm = null;
				synchronized (condition) {
					// If a reload started meanwhile, the request is skipped; rm stays null and the
					// handler drops the result, which carries the old generation.
					if (generation == allGeneration) {
						rm = ResourceService.ssData(data, condition);
					}
				}
				int analyze = HttpClient.analyzeResponseResult(rm);
				int what = UIHandler.WHAT_LOADMORE_FAILED;
				String message = "由于网络原因获取数据失败！";
				if (analyze == ResponseMessage.ANALYZE_RESULT_OK || analyze == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
					what = UIHandler.WHAT_LOADMORE_SUCCEED;
					message = null;
				} else if (analyze == ResponseMessage.ANALYZE_RESULT_FAILED) {
					message = rm.getMessage();
				}
				uiHandler.obtainMessage(what, generation, 0, new Object[] { data, message }).sendToTarget();
				// Cleared only after the result is posted.
				setLoadingMore(false);
			}
		});
	}

	private UIHandler uiHandler = new UIHandler(this);

	private static class UIHandler extends Handler {
		static final int WHAT_LOAD_SUCCEED = 1;
		static final int WHAT_LOAD_FAILED = 2;
		static final int WHAT_LOADMORE_SUCCEED = 3;
		static final int WHAT_LOADMORE_FAILED = 4;

		private WeakReference<BaseXbMainActivity> ref;

		UIHandler(BaseXbMainActivity act) {
			ref = new WeakReference<BaseXbMainActivity>(act);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			BaseXbMainActivity act = ref.get();
			// Results that arrive after the activity is gone or finishing are dropped.
			if (act == null || act.isFinishing()) {
				return;
			}
			Object[] result = (Object[]) msg.obj;
			ArrayList<Object> data = (ArrayList<Object>) result[0];
			String message = (String) result[1];
			// Page results from an older catalogue load are dropped; tab results carry a tab index
			// in arg1, not a generation, so they skip this test.
			if ((msg.what == WHAT_LOADMORE_SUCCEED || msg.what == WHAT_LOADMORE_FAILED)
					&& msg.arg1 != act.allGeneration) {
				return;
			}
			switch (msg.what) {
			case WHAT_LOAD_SUCCEED:
			case WHAT_LOAD_FAILED:
				act.onTabLoaded(msg.arg1, msg.what == WHAT_LOAD_SUCCEED, data, message);
				break;
			case WHAT_LOADMORE_SUCCEED: {
				// A page is full when it holds at least the condition's limit: with limit 20, a
				// page of 20 gives true and a page of 7 false.
				boolean full = data.size() >= act.condition.getLimit();
				act.allAdapter.getMoreUI().endLoading(full, null);
				if (data.size() > 0) {
					act.allAdapter.addData(data);
				}
				break;
			}
			case WHAT_LOADMORE_FAILED:
				// A failed page passes true, as a full page would, together with the error
				// message.
				act.allAdapter.getMoreUI().endLoading(true, message);
				break;
			}
		}
	}

	/**
	 * Anything other than the ranking or featured index is treated as the catalogue.
	 */
	private void onTabLoaded(int index, boolean succeed, ArrayList<Object> data, String message) {
		BaseAllAdapter adapter;
		if (isPHTag(index)) {
			phLoading = false;
			adapter = phAdapter;
		} else if (isJXTag(index)) {
			jxLoading = false;
			adapter = jxAdapter;
		} else {
			allLoading = false;
			adapter = allAdapter;
		}
		if (succeed) {
			if (isPHTag(index)) {
				phLoaded = true;
			} else if (isJXTag(index)) {
				jxLoaded = true;
			} else {
				allLoaded = true;
				// The filter line gets the filter only after a successful catalogue load.
				filterLineUI.setData(filterBean);
			}
			adapter.setData(data);
			if (isAllTag(index)) {
				boolean full = data.size() >= condition.getLimit();
				// An empty first page passes a hint to try other filters.
				adapter.getMoreUI().endLoading(full, data.size() == 0 ? "没有内容哦，试试其他筛选条件吧~" : null);
			}
			// A tab that loads while another is showing keeps its data for the next showTab but
			// leaves the list and the loading UI alone.
			if (index == currentIndex) {
				filterLineUI.setVisibility(isAllTag(index) && filterBean != null && filterBean.getItemSize() > 0
						? View.VISIBLE : View.GONE);
				listView.setAdapter(adapter);
				loadingUI.succeedLoading();
				if (message != null) {
					android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show();
				}
			}
		} else if (index == currentIndex) {
			// A failed load of a tab not on screen shows nothing; its Loaded flag stays false, so
			// showing the tab again retries.
			loadingUI.failedLoading(message);
		}
	}
}
