/*
 * Builds the shelf screen in code: a title, the edit bar inside a menu layout below it, and the
 * list, the empty text and the loading view all sharing the area below the menu. Each database
 * read, delete and read-right check runs on ManagerInterface.threadPool and posts its result to
 * UIHandler, which updates the views on the main thread. The adapter is registered as a download
 * listener from onCreate until onDestroy and passes every download event on to the rows it has
 * created. onCreate loads the list once, and every later onResume loads it again.
 */
package com.lorvobex.xingbook.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.ActivityHelper;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.ui.AudioPlayingAniUI;
import com.lorvobex.park.ui.Dialogs;
import com.lorvobex.park.ui.EditItemUI;
import com.lorvobex.park.ui.HomeTitleUI;
import com.lorvobex.park.ui.ISelectInterface;
import com.lorvobex.park.ui.ListScreen;
import com.lorvobex.park.ui.LoadingUI;
import com.lorvobex.service.download.DownloadRequestInterface;
import com.lorvobex.service.download.ViewDownloadListener;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.bean.XingBookShelfBean;
import com.lorvobex.xingbook.helper.NormalPurchase;
import com.lorvobex.xingbook.ui.XingBookListItemUI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * My story books: the story books on the shelf (downloaded or downloading), from the local database
 * shelfbooks/books. A tap on a downloaded book checks the reading right and opens it; the other books
 * show their download progress or open the details. After "编辑" (edit) one can select all and delete
 * (the shelf records are deleted, then DatabaseHelper.filterBooks deletes the book files and download
 * tasks no longer referenced).
 */
public class MyDownXingBookActivity extends BaseActivity implements DownloadRequestInterface {

	private static final float BASE_EMPTY_TEXTSIZE = 30f;

	private Context context;
	private float uiScale;
	private HomeTitleUI titleUI;
	private LinearLayout menuLayout;
	private EditItemUI editUI;
	private ListView listView;
	private TextView emptyView;
	private LoadingUI loadingUI;
	private BookAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * Set at the end of onCreate so that the first onResume after it skips a second load; every
	 * later resume reloads the list.
	 */
	private boolean createToOnResume = false;

	/**
	 * Extends ListScreen.WeakHandler, which receives the activity in handle for each message.
	 */
	private UIHandler uiHandler = new UIHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = getApplicationContext();
		uiScale = Manager.getUiScale(this);

		RelativeLayout mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		setContentView(mainLayout);

		titleUI = HomeTitleUI.setup(this, mainLayout, uiScale, titleCallback, true, false);
		// The id is needed because the menu layout is placed BELOW it.
		titleUI.setId(R.id.hometitleui);
		titleUI.setTitle("我的故事书");

		adapter = new BookAdapter();

		menuLayout = new LinearLayout(context);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		menuLayout.setId(R.id.quality_menulayout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.hometitleui);
		menuLayout.setLayoutParams(params);
		mainLayout.addView(menuLayout);

		// The edit bar drives selection through the adapter, which serves as its ISelectInterface.
		editUI = new EditItemUI(this, uiScale, adapter, true);
		editUI.setId(R.id.parkeditlayout);
		editUI.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		menuLayout.addView(editUI);

		listView = new ListView(context);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0xffffff);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		listParams.addRule(RelativeLayout.BELOW, R.id.quality_menulayout);
		listView.setLayoutParams(listParams);
		mainLayout.addView(listView);

		emptyView = new TextView(context);
		emptyView.setText("还没有下载的故事书哦，快去『故事书』看看吧~");
		emptyView.setTextColor(0xff999999);
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_EMPTY_TEXTSIZE * uiScale);
		emptyView.setGravity(Gravity.CENTER);
		// The same LayoutParams object is used for the list, the empty text and the loading view,
		// so all three cover the area below the menu; changing it moves all of them.
		emptyView.setLayoutParams(listParams);
		emptyView.setVisibility(View.GONE);
		mainLayout.addView(emptyView);

		loadingUI = LoadingUI.setup(this, mainLayout, uiScale, loadingCallback);
		loadingUI.setLayoutParams(listParams);
		loadingUI.bringToFront();

		AudioPlayingAniUI.setup(this, mainLayout, uiScale, 0, 0, 0, 0);
		super.onCreate(savedInstanceState);

		// Paired with the removal in onDestroy; without it, rows would get no download progress.
		Manager.getInstance().getDownloadClient().addViewDownloadListener(adapter);
		createToOnResume = true;
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (createToOnResume) {
			createToOnResume = false;
		} else {
			loadData();
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		if (adapter != null) {
			Manager.getInstance().getDownloadClient().removeViewDownloadListener(adapter);
		}
		super.onDestroy();
	}

	@Override
	public String getTongjiPageName() {
		return "我的故事书";
	}

	private void loadData() {
		// Sent before the background work starts, so the list is emptied and the loading view
		// shows before any result arrives.
		uiHandler.sendEmptyMessage(UIHandler.WHAT_LOAD_START);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				DatabaseHelper helper = Manager.getInstance().getDatabaseHelper();
				// A missing helper or a null result both become an empty list, so
				// WHAT_LOAD_SUCCEED always carries a list that its handler can call size() on.
				ArrayList<XingBookShelfBean> books = helper == null ? null : helper.listShelfXingbookInfos();
				if (books == null) {
					books = new ArrayList<XingBookShelfBean>();
				}
				uiHandler.obtainMessage(UIHandler.WHAT_LOAD_SUCCEED, books).sendToTarget();
			}
		});
	}

	private void deleteBooks(final ArrayList<String> ids) {
		showProgressDialog("正在删除...");
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				DatabaseHelper helper = Manager.getInstance().getDatabaseHelper();
				boolean ok = false;
				if (helper != null) {
					// filterBooks runs only when the shelf delete succeeded.
					ok = helper.deleteShelfBooks(ids);
					if (ok) {
						// Delete records, files and download tasks of books the shelf no longer references
						helper.filterBooks();
					}
				}
				// arg1 is 1 on success and 0 on failure; the handler reloads the list either way.
				uiHandler.obtainMessage(UIHandler.WHAT_DELETE_DONE, ok ? 1 : 0, 0).sendToTarget();
			}
		});
	}

	private void showProgressDialog(String msg) {
		progressDialog = Dialogs.showProgress(this, progressDialog, msg, true);
	}

	private void dismissProgressDialog() {
		Dialogs.dismiss(progressDialog);
	}

	@Override
	public void requestDownload(String id, String name, String url, int type) {
		Manager.getInstance().getDownloadClient().requestDownload(id, name, url, type);
	}

	private HomeTitleUI.Callback titleCallback = ActivityHelper.backTitleCallback(this);

	private LoadingUI.Callback loadingCallback = new LoadingUI.Callback() {
		@Override
		public void reload() {
			loadData();
		}
	};

	/**
	 * Purchase callbacks for down; onPaySucceed does nothing here.
	 */
	private NormalPurchase.IXingbookPurchase iPurchase = new NormalPurchase.IXingbookPurchase() {
		@Override
		public void showProgressDialog(String message, boolean isCancelable) {
			MyDownXingBookActivity.this.showProgressDialog(message);
		}

		@Override
		public void dismissProgressDialog() {
			MyDownXingBookActivity.this.dismissProgressDialog();
		}

		@Override
		public void onPaySucceed() {
		}

		@Override
		public void onInsufficient() {
			XbResourceType.startXingbiAct(MyDownXingBookActivity.this);
			Toast.makeText(MyDownXingBookActivity.this, "您的金币不足~", Toast.LENGTH_SHORT).show();
		}
	};

	private XingBookListItemUI.Callback itemCallback = new XingBookListItemUI.Callback() {
		@Override
		public void openBook(final XingBookBean book) {
			final String orid = book.getOrid();
			final int resType = book.getResType();
			ManagerInterface.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					// The network check runs on the pool thread. Only a result of 1 opens the
					// reader; any other result opens the details page.
					ResponseMessage rm = ResourceService.canReadBook(orid, resType);
					int res = HttpClient.analyzeResponseResult(rm);
					uiHandler.obtainMessage(res == 1 ? UIHandler.WHAT_CAN_OPEN : UIHandler.WHAT_CAN_NOT_OPEN,
							book).sendToTarget();
				}
			});
		}

		@Override
		public void down(XingBookBean book) {
			if (book != null) {
				// Starts a purchase of the tapped book at its sale price, with this activity as
				// the download requester.
				new NormalPurchase(MyDownXingBookActivity.this, book, MyDownXingBookActivity.this, iPurchase)
						.transact(0, book.getSprice());
			}
		}

		@Override
		public void openDetailAct(XingBookBean book) {
			XingBookDetailActivity.startCuActivity(MyDownXingBookActivity.this, book.getOrid(), false);
		}
	};

	/**
	 * The shelf list; also the selection interface of the edit bar, and passes download events to the rows.
	 */
	private class BookAdapter extends BaseAdapter implements ISelectInterface, ViewDownloadListener {

		private ArrayList<XingBookShelfBean> books = new ArrayList<XingBookShelfBean>();
		/**
		 * Holds the orids of the selected books, in the order they were selected, which is also
		 * the order of the ids passed to deleteBooks.
		 */
		private LinkedHashSet<String> selected = new LinkedHashSet<String>();
		private boolean selectMode = false;
		/**
		 * Weak references to every row view this adapter has created, so download events can reach
		 * them without keeping them alive.
		 */
		private ArrayList<WeakReference<XingBookListItemUI>> itemRefs = new ArrayList<WeakReference<XingBookListItemUI>>();

		void setData(ArrayList<XingBookShelfBean> data) {
			// Selection is cut down to the orids now listed: with {a, b} selected and the new
			// books [b, c], only b stays selected.
			books = data == null ? new ArrayList<XingBookShelfBean>() : data;
			// Books that no longer exist do not stay selected
			ArrayList<String> ids = new ArrayList<String>();
			for (XingBookShelfBean b : books) {
				ids.add(b.getOrid());
			}
			selected.retainAll(ids);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			XingBookListItemUI itemUI;
			// A recycled row is reused as it is; only a newly created row is added to itemRefs, so
			// each row is registered once.
			if (convertView instanceof XingBookListItemUI) {
				itemUI = (XingBookListItemUI) convertView;
			} else {
				itemUI = new XingBookListItemUI(MyDownXingBookActivity.this, uiScale, itemCallback, this);
				itemUI.setLayoutParams(new android.widget.AbsListView.LayoutParams(
						android.widget.AbsListView.LayoutParams.MATCH_PARENT,
						android.widget.AbsListView.LayoutParams.WRAP_CONTENT));
				itemRefs.add(new WeakReference<XingBookListItemUI>(itemUI));
			}
			XingBookShelfBean book = books.get(position);
			itemUI.setData(book, book.getResType(), true, true, false, 0);
			return itemUI;
		}

		@Override
		public boolean hasSeleted() {
			return selected.size() > 0;
		}

		@Override
		public boolean selectAll() {
			for (XingBookShelfBean book : books) {
				selected.add(book.getOrid());
			}
			onSelectChanged();
			return true;
		}

		@Override
		public boolean clearSelected() {
			selected.clear();
			onSelectChanged();
			return true;
		}

		@Override
		public boolean deleteSelected() {
			if (selected.size() == 0) {
				return false;
			}
			// The ids are copied before the dialog opens. The selection is cleared and the delete
			// starts only when the user confirms; with nothing selected this returns false and no
			// dialog opens.
			final ArrayList<String> ids = new ArrayList<String>(selected);
			Dialogs.confirmDelete(MyDownXingBookActivity.this, "删除故事书",
					"确定删除选中的" + ids.size() + "本故事书吗？", new Runnable() {
						@Override
						public void run() {
							selected.clear();
							deleteBooks(ids);
						}
					});
			return true;
		}

		@Override
		public boolean hasData() {
			return books.size() > 0;
		}

		@Override
		public void setSelectMode(boolean isSelectMode) {
			selectMode = isSelectMode;
			// Leaving select mode also drops the selection.
			if (!isSelectMode) {
				selected.clear();
			}
			onSelectChanged();
		}

		@Override
		public boolean isSelectMode() {
			return selectMode;
		}

		@Override
		public boolean changeSelected(String id) {
			// Works as a toggle. A new id is added, giving true. An id already present is removed;
			// remove returns true, so the result is false. Only the edit bar is refreshed here,
			// not the list.
			boolean isSelected = selected.add(id) || !selected.remove(id);
			editUI.refresh(false);
			return isSelected;
		}

		@Override
		public boolean isAllSelected() {
			// An empty list never counts as all selected.
			return books.size() > 0 && selected.size() == books.size();
		}

		@Override
		public boolean isSelected(String id) {
			return selected.contains(id);
		}

		private void onSelectChanged() {
			notifyDataSetChanged();
			editUI.refresh(false);
		}

		@Override
		public void onList() {
		}

		@Override
		public void onCreateDownloadTask(String taskId) {
			// The event goes to every live row; each row gets the taskId and decides what to do
			// with it.
			for (XingBookListItemUI ui : liveItems()) {
				ui.onCreateDownloadTask(taskId);
			}
		}

		@Override
		public void onDelete(String taskId) {
			for (XingBookListItemUI ui : liveItems()) {
				ui.onDelete(taskId);
			}
		}

		@Override
		public void onState(String taskId, int state) {
			for (XingBookListItemUI ui : liveItems()) {
				ui.onState(taskId, state);
			}
		}

		@Override
		public void onProgress(String taskId, int progress) {
			for (XingBookListItemUI ui : liveItems()) {
				ui.onProgress(taskId, progress);
			}
		}

		@Override
		public void onError(String taskId, int error) {
			for (XingBookListItemUI ui : liveItems()) {
				ui.onError(taskId, error);
			}
		}

		/**
		 * Collects the rows still alive and removes the cleared references while doing so. The
		 * returned copy is what the download callbacks loop over.
		 */
		private ArrayList<XingBookListItemUI> liveItems() {
			ArrayList<XingBookListItemUI> list = new ArrayList<XingBookListItemUI>();
			Iterator<WeakReference<XingBookListItemUI>> it = itemRefs.iterator();
			while (it.hasNext()) {
				XingBookListItemUI ui = it.next().get();
				if (ui == null) {
					it.remove();
				} else {
					list.add(ui);
				}
			}
			return list;
		}
	}

	private static class UIHandler extends ListScreen.WeakHandler<MyDownXingBookActivity> {
		protected static final int WHAT_LOAD_START = 0;
		protected static final int WHAT_LOAD_SUCCEED = 1;
		protected static final int WHAT_DELETE_DONE = 2;
		protected static final int WHAT_CAN_OPEN = 3;
		protected static final int WHAT_CAN_NOT_OPEN = 4;

		UIHandler(MyDownXingBookActivity act) {
			super(act);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void handle(MyDownXingBookActivity act, Message msg) {
			switch (msg.what) {
				case WHAT_LOAD_START:
					// The adapter is detached while loading and attached again in
					// WHAT_LOAD_SUCCEED.
					act.listView.setAdapter(null);
					act.emptyView.setVisibility(View.GONE);
					act.loadingUI.startLoading(null);
					break;
				case WHAT_LOAD_SUCCEED: {
					ArrayList<XingBookShelfBean> books = (ArrayList<XingBookShelfBean>) msg.obj;
					act.adapter.setData(books);
					act.listView.setAdapter(act.adapter);
					act.loadingUI.succeedLoading();
					// An empty shelf ends select mode and shows the empty text in place of the
					// list.
					if (books.size() == 0) {
						act.adapter.setSelectMode(false);
						act.emptyView.setVisibility(View.VISIBLE);
					} else {
						act.emptyView.setVisibility(View.GONE);
					}
					act.editUI.refresh(false);
					break;
				}
				case WHAT_DELETE_DONE:
					act.dismissProgressDialog();
					if (msg.arg1 == 1) {
						Toast.makeText(act, "删除成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(act, "删除失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					act.loadData();
					break;
				case WHAT_CAN_OPEN: {
					XingBookBean book = (XingBookBean) msg.obj;
					act.startActivity(XingBookDetailActivity.readerIntent(act.context, book));
					break;
				}
				case WHAT_CAN_NOT_OPEN: {
					XingBookBean book = (XingBookBean) msg.obj;
					// A book the check did not allow goes to its details page instead of the
					// reader.
					act.itemCallback.openDetailAct(book);
					break;
				}
			}
		}
	}
}
