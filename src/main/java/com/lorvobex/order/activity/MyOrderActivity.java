/*
 * Loads the order list on a worker thread and shows it as group titles and resource rows. loadData
 * runs the request through ListScreen.load on the thread pool and posts the outcome to UIHandler.
 * On the main thread the handler clears the loading flag, records whether login is needed and
 * hands the blocks to showBlocks. showBlocks flattens every block through getOrderData into items,
 * which OrderAdapter draws with two view types. The loading flag keeps at most one request in
 * flight, and needLogin steers what a tap on the failure screen does and whether onResume reloads.
 */
package com.lorvobex.order.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.order.help.MyOrderCondition;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.bean.XbResourceBlockTitle;
import com.lorvobex.park.common.NewConstant;
import com.lorvobex.park.fragment.MiguTodayFragment;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.ui.ListScreen;
import com.lorvobex.park.ui.LoadingUI;
import com.lorvobex.special.bean.SpecialBean;

import java.util.ArrayList;

/**
 * My orders: requests NewConstant.SERVER_PARK_MY_ORDER_URL (tpackage/getOrderList.do); the reply has
 * the same block format as the home page (<b p="..."><i t="..">...</i></b>). Monthly package blocks
 * (0x120) and single story book blocks (0x30) are assembled by XbResourceBlock.getOrderData and listed
 * in two groups, "包月订购" (monthly) and "单本订购" (single). Tapping an item opens it by resource
 * type. When the server answers not logged in (2004/2024) it asks to log in; a tap opens the login.
 */
public class MyOrderActivity extends BaseActivity {

	private static final int COLOR_TITLE = 0xFF506FA5;

	private RelativeLayout mainLayout;
	private ListView listView;
	private LoadingUI loadingUI;
	private OrderAdapter adapter;
	private float uiScale;
	/**
	 * Group titles and XbResource rows in display order; only XbResource entries are clickable and
	 * count as content.
	 */
	private final ArrayList<Object> items = new ArrayList<Object>();
	/**
	 * Shared by all blocks of one load so each group title is added once; reset at the start of
	 * every showBlocks.
	 */
	private final MyOrderCondition condition = new MyOrderCondition();
	/**
	 * Set before the worker starts and cleared only in UIHandler, on the main thread.
	 */
	private boolean loading = false;
	/**
	 * Taken from arg1 of the latest result; a later load without a login failure sets it back to
	 * false.
	 */
	private boolean needLogin = false;
	private UIHandler uiHandler = new UIHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiScale = Manager.getUiScale(this);
		mainLayout = ListScreen.contentView(this);
		ListScreen.addTitleBar(this, mainLayout, "我的订购", COLOR_TITLE);

		listView = ListScreen.addListView(this, mainLayout);
		listView.setDivider(null);
		adapter = new OrderAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = items.get(position);
				if (obj instanceof XbResource) {
					XbResourceType.startResourceActivity(MyOrderActivity.this, (XbResource) obj);
				}
			}
		});

		loadingUI = ListScreen.addLoadingUI(this, mainLayout, uiScale, new LoadingUI.Callback() {
			@Override
			public void reload() {
				// needLogin is handed to ListScreen.reloadOrLogin together with loadData as the
				// reload action.
				ListScreen.reloadOrLogin(MyOrderActivity.this, needLogin, new Runnable() {
					@Override
					public void run() {
						loadData();
					}
				});
			}
		});

		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on return only when ListScreen.loggedInSinceFailure returns true for the loading
		// screen and needLogin.
		if (ListScreen.loggedInSinceFailure(loadingUI, needLogin)) {
			loadData();
		}
	}

	@Override
	public String getTongjiPageName() {
		return "我的订购";
	}

	private void loadData() {
		// A second call while a request runs, such as a reload tap, is ignored.
		if (loading) {
			return;
		}
		loading = true;
		loadingUI.startLoading(null);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				final ArrayList<XbResourceBlock> blocks = new ArrayList<XbResourceBlock>();
				ListScreen.Result r = ListScreen.load(new ListScreen.Request() {
					@Override
					public ResponseMessage request() {
						return requestBlocks(NewConstant.SERVER_PARK_MY_ORDER_URL, blocks);
					}
				}, "登录后才能查看订购记录，轻触屏幕登录");
				// arg1 carries r.login as 1 or 0; obj is the block list on success and the failure
				// text otherwise, and the handler casts it back by what.
				Message msg = uiHandler.obtainMessage(r.ok ? UIHandler.MSG_SUCCEED : UIHandler.MSG_FAILED,
						r.login ? 1 : 0, 0, r.ok ? blocks : r.message);
				msg.sendToTarget();
			}
		});
	}

	/**
	 * GETs url (with parameters pairs) and parses the blocks of the reply (<b>/<i>, same format as the
	 * home page) into out; returns null on a network or parse failure. Call on a worker thread. The
	 * parsing is done by MiguTodayFragment.loadBlocks; only the blocks are kept here.
	 */
	public static ResponseMessage requestBlocks(String url, ArrayList<XbResourceBlock> out,
			NameValuePair... pairs) {
		ArrayList<Object> blocks = new ArrayList<Object>();
		ResponseMessage rm = MiguTodayFragment.loadBlocks(url, blocks, pairs);
		for (Object o : blocks) {
			if (o instanceof XbResourceBlock) {
				out.add((XbResourceBlock) o);
			}
		}
		return rm;
	}

	private void showBlocks(ArrayList<XbResourceBlock> blocks) {
		items.clear();
		// Without the reset, a reload would find both title flags already set and leave the group
		// titles out.
		condition.reset();
		for (XbResourceBlock block : blocks) {
			items.addAll(block.getOrderData(condition));
		}
		adapter.notifyDataSetChanged();
		// Titles alone do not count: a reply holding only group titles still shows the empty-list
		// message.
		boolean hasItem = false;
		for (Object obj : items) {
			if (obj instanceof XbResource) {
				hasItem = true;
				break;
			}
		}
		if (hasItem) {
			loadingUI.succeedLoading();
		} else {
			loadingUI.failedLoading("您还没有订购任何内容，轻触屏幕刷新");
		}
	}

	private static class UIHandler extends ListScreen.WeakHandler<MyOrderActivity> {
		static final int MSG_SUCCEED = 1;
		static final int MSG_FAILED = 2;

		UIHandler(MyOrderActivity act) {
			super(act);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void handle(MyOrderActivity act, Message msg) {
			// Cleared first so any later loadData, including a reload from the failure screen, can
			// start again.
			act.loading = false;
			act.needLogin = msg.arg1 == 1;
			if (msg.what == MSG_SUCCEED) {
				act.showBlocks((ArrayList<XbResourceBlock>) msg.obj);
			} else {
				act.loadingUI.failedLoading((String) msg.obj);
			}
		}
	}

	private class OrderAdapter extends BaseAdapter {
		private static final int TYPE_TITLE = 0;
		private static final int TYPE_ITEM = 1;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Anything that is not an XbResource is drawn as a title row; an object that is not an
			// XbResourceBlockTitle shows empty text.
			return items.get(position) instanceof XbResource ? TYPE_ITEM : TYPE_TITLE;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == TYPE_ITEM;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object obj = items.get(position);
			int padding = (int) (30 * uiScale);
			// Because there are two view types, the list hands back a convertView of the matching
			// kind; the class check keeps the cast safe anyway.
			if (!(obj instanceof XbResource)) {
				TextView titleView = convertView instanceof TextView ? (TextView) convertView
						: new TextView(MyOrderActivity.this);
				titleView.setBackgroundColor(0xffefefef);
				titleView.setTextColor(0xff666666);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * uiScale);
				titleView.setPadding(padding, padding / 2, padding, padding / 2);
				String title = obj instanceof XbResourceBlockTitle ? ((XbResourceBlockTitle) obj).getTitle() : null;
				titleView.setText(title == null ? "" : title);
				return titleView;
			}
			XbResource res = (XbResource) obj;
			int size = (int) (120 * uiScale);
			LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView
					: ListScreen.newIconTextRow(MyOrderActivity.this, uiScale, size, size, 1, 2);
			ListScreen.bindIconTextRow(row, res, describe(res));
			return row;
		}
	}

	/** Description of an order item: a monthly package shows its order state and price, others their brief */
	private static String describe(XbResource res) {
		StringBuilder sb = new StringBuilder();
		if (res instanceof SpecialBean) {
			SpecialBean special = (SpecialBean) res;
			// STATE_PAID and state 4 both show "已订购", any other state "未生效"; the monthly price
			// follows after four spaces only when above zero.
			sb.append(special.getState() == SpecialBean.STATE_PAID || special.getState() == 4
					? "已订购" : "未生效");
			if (special.getSprice() > 0) {
				sb.append("    ").append(SpecialBean.formatYuan(special.getSprice())).append("元/月");
			}
		} else {
			// Other resources show the raw sprice, then the brief unless empty or "-". Example:
			// sprice 5 and brief "abc" give "价格：5    abc"; sprice 0 and brief "-" give an empty
			// line.
			if (res.getSprice() > 0) {
				sb.append("价格：").append(res.getSprice());
			}
			String brief = res.getBrief();
			if (brief != null && brief.length() > 0 && !"-".equals(brief)) {
				if (sb.length() > 0)
					sb.append("    ");
				sb.append(brief);
			}
		}
		return sb.toString();
	}
}
