/*
 * Shows a channel's filter dimensions above a paged list of matching resources, and reloads the
 * list whenever a choice changes. startCurActivity parks the caller's FilterBean in a static field
 * for onCreate to pick up, so choices made here change the caller's own object. loadData and
 * getMoreData run ResourceService.ssData on the shared thread pool and post each answer to
 * UIHandler. loadToken ties each answer to the first-page request it belongs to, and the loading
 * and loadingMore flags keep requests from overlapping. The adapter is registered as a download
 * listener in onCreate and removed again in onDestroy.
 */
package com.lorvobex.park.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.migu.R;
import com.lorvobex.park.adapter.BaseAllAdapter;
import com.lorvobex.park.adapter.SearchAdapter;
import com.lorvobex.park.bean.FilterBean;
import com.lorvobex.park.bean.FilterItemBean;
import com.lorvobex.park.bean.SearchCondition;
import com.lorvobex.park.common.ui.FilterItemUI;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.LoadingMoreUI;
import com.lorvobex.park.helper.FilterHelper;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.ui.TitleBarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Filter page of a channel. It shows every dimension of the channel's filter (FilterItemUI per
 * FilterItemBean) with the current choice, and under it the resources the chosen filter gives
 * (ResourceService.ssData, paged). A choice changes the FilterBean itself (linked dimensions
 * follow through FilterBean.onSelectedChange), so the channel page sees the new filter when it
 * comes back and reloads its list.
 */
public class FilterActivity extends BaseActivity implements FilterItemUI.Callback {

	/**
	 * Carries only the resource type; onCreate uses it to check that pendingFilter belongs to this
	 * launch.
	 */
	private static final String EXTRA_RESTYPE = "com.lorvobex.park.activity.FilterActivity.EXTRA_RESTYPE";

	/** The filter handed over by startCurActivity (FilterBean is not parcelable). */
	private static FilterBean pendingFilter;

	private FilterBean filter;
	private SearchCondition condition;
	private ArrayList<FilterItemUI> itemUIs = new ArrayList<FilterItemUI>();
	private ListView listView;
	private BaseAllAdapter adapter;
	/**
	 * True from the start of a first-page request until its answer is handled; getMoreData does
	 * nothing while it is set.
	 */
	private boolean loading = false;
	/**
	 * True while a next-page request runs; UIHandler clears it even when the answer is dropped as
	 * stale.
	 */
	private boolean loadingMore = false;
	private final UIHandler uiHandler = new UIHandler(this);

	/**
	 * Opens the filter page for filter (the object the caller shows and searches with).
	 */
	public static void startCurActivity(Activity act, FilterBean filter) {
		if (act == null) {
			return;
		}
		// Without a filter there is nothing to show, so a "try again later" toast appears and the
		// page is not opened.
		if (filter == null) {
			Toast.makeText(act, "筛选信息加载中，请稍后再试~", Toast.LENGTH_SHORT).show();
			return;
		}
		// Set just before launching; onCreate reads it and clears it.
		pendingFilter = filter;
		Intent intent = new Intent(act, FilterActivity.class);
		intent.putExtra(EXTRA_RESTYPE, filter.getResType());
		// Base activities open the page with the right-to-left slide; any other activity uses the
		// default transition.
		if (act instanceof BaseActivity) {
			((BaseActivity) act).startActivity(intent, BaseActivity.ANITYPE_SLIDE_RTOL);
		} else if (act instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) act).startActivity(intent, BaseActivity.ANITYPE_SLIDE_RTOL);
		} else {
			act.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to -1 when the extra is missing.
		int resType = getIntent().getIntExtra(EXTRA_RESTYPE, -1);
		// The parked filter is used only if its type matches the intent: a leftover filter of type
		// 3 is ignored when type 5 is opened, and FilterHelper supplies the filter instead, which
		// may be null.
		if (pendingFilter != null && pendingFilter.getResType() == resType) {
			filter = pendingFilter;
		} else {
			filter = FilterHelper.getFilter(resType);
		}
		// Cleared so that the static field does not keep the filter alive after this launch.
		pendingFilter = null;

		final float uiScale = Manager.getUiScale(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xffffffff);

		TitleBarView titleBar = new TitleBarView(this, new TitleBarView.TitleBarListener() {
			@Override
			public void onTitleBarClicked(int action) {
				finishAct();
			}
		});
		titleBar.title = "筛选";
		titleBar.optionText = "完成";
		titleBar.setBackgroundColor(0xFF506FA5);
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TitleBarView.height));

		listView = new ListView(this);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		// The filter dimensions scroll with the results, as the list's header.
		LinearLayout header = new LinearLayout(this);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setPadding(0, 0, 0, (int) (20 * uiScale));
		// One FilterItemUI per dimension, in the FilterBean's order; itemUIs keeps that same order
		// so onFilterItemSelectedChange can refresh the views by index.
		if (filter != null) {
			for (FilterItemBean item : filter.getFilterItems()) {
				FilterItemUI ui = new FilterItemUI(getApplicationContext(), uiScale, this);
				ui.setData(item);
				header.addView(ui, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				itemUIs.add(ui);
			}
		}
		View line = new View(this);
		line.setBackgroundColor(0xfff0f0f0);
		header.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (22 * uiScale)));
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		// Added as not selectable, so taps on the dimensions are not treated as list item clicks.
		listView.addHeaderView(header, null, false);

		adapter = new BaseAllAdapter(this, new LoadingMoreUI.Callback() {
			@Override
			public void loadMore() {
				// Callback of the loading row: with results shown it asks for the next page; with
				// none (first page failed or was empty) it retries the first page, unless one is
				// already running.
				if (adapter.hasData()) {
					getMoreData();
				} else if (!loading && filter != null) {
					loadData();
				}
			}
		}) {
			@Override
			public IXbResUI getXbResUI(int resType, boolean needPaddingH) {
				// Each created result view is also handed to addDownView.
				IXbResUI ui = SearchAdapter.createResUI(act, uiScale, resType, needPaddingH, null, null, null);
				addDownView(ui);
				return ui;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean lastItemVisible = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging starts only once scrolling stops, not on every scroll frame.
				if (scrollState == SCROLL_STATE_IDLE && lastItemVisible) {
					getMoreData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True once the last or second-to-last row is on screen; for example, with 12 rows
				// in total (header included), a first visible row of 6 and 5 visible rows gives 11
				// >= 11.
				lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
			}
		});
		Manager.getInstance().getDownloadClient().addViewDownloadListener(adapter);

		setContentView(root);

		// Built here so that condition is not null even when the filter failed to load and no
		// request is made.
		condition = new SearchCondition();
		condition.setType(filter != null ? filter.getResType() : resType);
		if (filter == null) {
			// With no filter, the loading row shows a "go back and retry" message and no search
			// starts.
			adapter.getMoreUI().endLoading(false, "筛选信息加载失败，请返回重试~");
		} else {
			loadData();
		}
	}

	@Override
	public void onFilterItemSelectedChange(String paramsName, int id) {
		if (filter == null) {
			return;
		}
		// The FilterBean changes in place, which is how the caller sees the new choice.
		filter.onSelectedChange(paramsName, id);
		// Linked dimensions may now offer other options or another choice.
		ArrayList<FilterItemBean> items = filter.getFilterItems();
		// Stops at the shorter of the two lists, since the item count may differ from the views
		// built in onCreate.
		for (int i = 0; i < itemUIs.size() && i < items.size(); i++) {
			itemUIs.get(i).setData(items.get(i));
		}
		loadData();
	}

	/**
	 * Searches the first page with the current filter.
	 */
	private void loadData() {
		// Bumping the token makes any answer still in flight, from an earlier first-page or
		// next-page request, fail the check in UIHandler. Needs a non-null filter; both callers
		// check for it.
		final int token = ++loadToken;
		loading = true;
		// A new condition per search, so a changed filter never reuses the previous condition
		// object.
		condition = new SearchCondition();
		condition.setType(filter.getResType());
		condition.setFilterParams(filter);
		final SearchCondition cond = condition;
		// Clears the old results at once so they are not shown under the new filter.
		adapter.setData(null);
		adapter.getMoreUI().startLoading();
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<Object> data = new ArrayList<Object>();
				String message = "由于网络原因获取数据失败，轻触重试！";
				boolean ok = false;
				// Without user data no request is sent, and the answer carries the user-data retry
				// message.
				if (!Manager.checkUserData()) {
					message = "用户数据加载失败，轻触重试！";
				} else {
					ResponseMessage rm = ResourceService.ssData(data, cond);
					int analyze = HttpClient.analyzeResponseResult(rm);
					// A cached answer counts as success; only ANALYZE_RESULT_FAILED replaces the
					// default network message with the server's.
					if (analyze == ResponseMessage.ANALYZE_RESULT_OK || analyze == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
						ok = true;
					} else if (analyze == ResponseMessage.ANALYZE_RESULT_FAILED) {
						message = rm.getMessage();
					}
				}
				// arg1 carries the token and arg2 is 1 for success; obj holds the result list and
				// the message.
				uiHandler.obtainMessage(UIHandler.WHAT_LOADED, token, ok ? 1 : 0, new Object[] { data, message })
						.sendToTarget();
			}
		});
	}

	/** Increased per first-page request, so that an older answer is dropped. */
	private int loadToken = 0;

	private void getMoreData() {
		// Skips while any request runs, when no first page is shown, or when the condition reports
		// nothing more to load.
		if (loading || loadingMore || !adapter.hasData() || !condition.canLoadMore()) {
			return;
		}
		loadingMore = true;
		// Not incremented: the next page belongs to the current first page, and a later loadData
		// makes this answer stale.
		final int token = loadToken;
		// Following pages reuse the same condition object as the first page.
		final SearchCondition cond = condition;
		adapter.getMoreUI().startLoading();
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<Object> data = new ArrayList<Object>();
				ResponseMessage rm = ResourceService.ssData(data, cond);
				int analyze = HttpClient.analyzeResponseResult(rm);
				boolean ok = analyze == ResponseMessage.ANALYZE_RESULT_OK || analyze == ResponseMessage.ANALYZE_RESULT_CACHE_OK;
				String message = analyze == ResponseMessage.ANALYZE_RESULT_FAILED ? rm.getMessage() : "由于网络原因获取数据失败！";
				uiHandler.obtainMessage(UIHandler.WHAT_MORE_LOADED, token, ok ? 1 : 0, new Object[] { data, message })
						.sendToTarget();
			}
		});
	}

	private static class UIHandler extends Handler {
		static final int WHAT_LOADED = 1;
		static final int WHAT_MORE_LOADED = 2;
		private WeakReference<FilterActivity> ref;

		UIHandler(FilterActivity act) {
			ref = new WeakReference<FilterActivity>(act);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			FilterActivity act = ref.get();
			// Answers that arrive after the page is gone or closing are ignored; the weak
			// reference lets the activity be collected while requests still run.
			if (act == null || act.isFinishing()) {
				return;
			}
			Object[] result = (Object[]) msg.obj;
			ArrayList<Object> data = (ArrayList<Object>) result[0];
			String message = (String) result[1];
			// Cleared before the token check, so a stale next-page answer still frees the flag.
			if (msg.what == WHAT_MORE_LOADED) {
				act.loadingMore = false;
			}
			// Answers from before the latest loadData are dropped here; loading stays set for the
			// newer request.
			if (msg.arg1 != act.loadToken) {
				return;
			}
			int limit = act.condition.getLimit();
			if (msg.what == WHAT_LOADED) {
				act.loading = false;
				if (msg.arg2 == 1) {
					act.adapter.setData(data);
					// The first argument is true for a full page or a failure. With a limit of 20,
					// 20 items pass true and 7 items pass false. An empty success shows a "try
					// other filters" hint.
					act.adapter.getMoreUI().endLoading(data.size() >= limit,
							data.size() == 0 ? "没有内容哦，试试其他筛选条件吧~" : null);
				} else {
					act.adapter.getMoreUI().endLoading(true, message);
				}
			} else {
				if (msg.arg2 == 1) {
					// For next pages, endLoading runs before addData, and an empty page adds
					// nothing.
					act.adapter.getMoreUI().endLoading(data.size() >= limit, null);
					if (data.size() > 0) {
						act.adapter.addData(data);
					}
				} else {
					act.adapter.getMoreUI().endLoading(true, message);
				}
			}
		}
	}

	private void finishAct() {
		// Slides left to right, the reverse of the opening slide.
		finish(BaseActivity.ANITYPE_SLIDE_LTOR);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through finishAct so it uses the same animation as the title bar.
			finishAct();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		Manager.getInstance().getDownloadClient().removeViewDownloadListener(adapter);
		super.onDestroy();
	}

	@Override
	public String getTongjiPageName() {
		return "筛选";
	}
}
