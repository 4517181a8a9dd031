/*
 * Loads the lessons of one series on a worker thread and lists them as picture rows. loadData
 * fetches the blocks with MyOrderActivity.requestBlocks and the orid parameter, wrapped in
 * ListScreen.load, and posts the result to UIHandler. The handler clears the loading flag and
 * calls showBlocks on the main thread. showBlocks merges the contents of every block into classes,
 * takes the page title from the first block that has one, and switches the loading screen to the
 * list or to an empty message.
 */
package com.lorvobex.parentclass.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.order.activity.MyOrderActivity;
import com.lorvobex.parentclass.Bean.ParentClassBean;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.common.NewConstant;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.ui.ListScreen;
import com.lorvobex.park.ui.LoadingUI;
import com.lorvobex.ui.TitleBarView;

import java.util.ArrayList;

/**
 * Lesson list of a parent class series: the extra "orid" is the series id; requests
 * NewConstant.SERVER_CLASSROOM_LIST (r/classroomList.do, parameter orid); the reply is in data block format,
 * each item a parent class resource (0x130). The title is the first data block's title; a tapped lesson opens
 * by the parent class rules (XbResourceType.dealOpenClass: free ones open directly, paid ones first require
 * login and check the purchase state of the lesson package).
 */
public class ParentClassListActivity extends BaseActivity {

	public static final String INTENT_ORID = "orid";
	private static final int COLOR_TITLE = 0xFF506FA5;

	private RelativeLayout mainLayout;
	private TitleBarView titleBar;
	private ListView listView;
	private LoadingUI loadingUI;
	private ClassAdapter adapter;
	private float uiScale;
	private String seriesOrid;
	/**
	 * Lessons of all blocks in reply order; the adapter and the click listener both index into it.
	 */
	private final ArrayList<XbResource> classes = new ArrayList<XbResource>();
	private boolean loading = false;
	private UIHandler uiHandler = new UIHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiScale = Manager.getUiScale(this);
		// A missing extra leaves seriesOrid null, which is handled below.
		seriesOrid = getIntent() == null ? null : getIntent().getStringExtra(INTENT_ORID);

		mainLayout = ListScreen.contentView(this);
		titleBar = ListScreen.addTitleBar(this, mainLayout, "父母课堂", COLOR_TITLE);

		listView = ListScreen.addListView(this, mainLayout);
		listView.setDividerHeight(1);
		adapter = new ClassAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bounds check skips positions outside classes.
				if (position >= 0 && position < classes.size()) {
					XbResourceType.dealOpenClass(ParentClassListActivity.this, classes.get(position));
				}
			}
		});

		loadingUI = ListScreen.addLoadingUI(this, mainLayout, uiScale, new LoadingUI.Callback() {
			@Override
			public void reload() {
				loadData();
			}
		});

		// Stops before any request; for a null seriesOrid a tap on this message leaves it as is,
		// since loadData returns at once.
		if (seriesOrid == null || seriesOrid.length() == 0) {
			loadingUI.failedLoading("参数错误，无法打开该课程");
			return;
		}
		loadData();
	}

	@Override
	public String getTongjiPageName() {
		return "父母课堂列表";
	}

	private void loadData() {
		if (loading || seriesOrid == null) {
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
						// Reuses the order screen's block request, so only XbResourceBlock entries
						// come back in blocks.
						return MyOrderActivity.requestBlocks(NewConstant.SERVER_CLASSROOM_LIST,
								blocks, new NameValuePair("orid", seriesOrid));
					}
				}, null);
				// arg1 stays 0: no login state is tracked here, and ListScreen.load gets no login
				// text.
				uiHandler.obtainMessage(r.ok ? UIHandler.MSG_SUCCEED : UIHandler.MSG_FAILED,
						r.ok ? blocks : r.message).sendToTarget();
			}
		});
	}

	private void showBlocks(ArrayList<XbResourceBlock> blocks) {
		classes.clear();
		String title = null;
		for (XbResourceBlock block : blocks) {
			// Only the first non-null block title is used; a null or empty title keeps "父母课堂".
			if (title == null && block.getBlockTitle() != null) {
				title = block.getBlockTitle().getTitle();
			}
			classes.addAll(block.getContents());
		}
		if (title != null && title.length() > 0) {
			titleBar.setTitle(title);
		}
		adapter.notifyDataSetChanged();
		// An empty merged list shows the empty message instead of a blank list.
		if (classes.isEmpty()) {
			loadingUI.failedLoading("暂时没有课程，轻触屏幕刷新");
		} else {
			loadingUI.succeedLoading();
		}
	}

	private static class UIHandler extends ListScreen.WeakHandler<ParentClassListActivity> {
		static final int MSG_SUCCEED = 1;
		static final int MSG_FAILED = 2;

		UIHandler(ParentClassListActivity act) {
			super(act);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void handle(ParentClassListActivity act, Message msg) {
			// Cleared before showing so a reload from the failure screen can start a new request.
			act.loading = false;
			if (msg.what == MSG_SUCCEED) {
				act.showBlocks((ArrayList<XbResourceBlock>) msg.obj);
			} else {
				act.loadingUI.failedLoading((String) msg.obj);
			}
		}
	}

	/** Description line of a lesson: lecturer/honours, number of listeners, price */
	private static String describe(XbResource res) {
		StringBuilder sb = new StringBuilder();
		if (res instanceof ParentClassBean) {
			ParentClassBean bean = (ParentClassBean) res;
			if (bean.getHonor() != null && bean.getHonor().length() > 0) {
				sb.append(bean.getHonor());
			}
			if (bean.getListenNum() != null && bean.getListenNum().length() > 0) {
				if (sb.length() > 0)
					sb.append("    ");
				sb.append(bean.getListenNum()).append("人在听");
			}
		}
		// The separator is added only after lecturer or listener text, so a resource that is not a
		// ParentClassBean shows just the price word.
		if (sb.length() > 0)
			sb.append("    ");
		// Example: honour "abc", listen number "120", sprice 10 and pricetype 0 give "abc
		// 120人在听    收费"; sprice 0 or pricetype 1 would end in "免费".
		if (res.getSprice() == 0 || Constant.pricetype == 1) {
			sb.append("免费");
		} else {
			sb.append("收费");
		}
		return sb.toString();
	}

	private class ClassAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return classes.size();
		}

		@Override
		public Object getItem(int position) {
			return classes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The picture is 200 by 150 base units (w * 3 / 4); at uiScale 1.5 that is 300 by 225
			// px.
			int w = (int) (200 * uiScale);
			LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView
					: ListScreen.newIconTextRow(ParentClassListActivity.this, uiScale, w, w * 3 / 4, 2, 1);
			XbResource res = classes.get(position);
			ListScreen.bindIconTextRow(row, res, describe(res));
			return row;
		}
	}
}
