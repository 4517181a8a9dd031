/*
 * Runs the story-book channel home screen with ranking, featured and all tabs, and takes the
 * starting tab from the launch intent. All three adapters build their book views through
 * XingBookAllAdapter.createBookUI and wire them to the shared itemCallback, so a download, open or
 * detail tap takes the same path from any tab. A download opens the detail page for a priced,
 * unbought store book when the user is not a member; otherwise it runs a NormalPurchase, which
 * reports progress and coin shortage back through iPurchase. Opening a book checks the reading
 * right on the thread pool and returns to the main thread through mainHandler before it starts any
 * screen.
 */
package com.lorvobex.xingbook.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.util.ReloadXingBookUtil;
import com.lorvobex.park.activity.BaseXbMainActivity;
import com.lorvobex.park.adapter.BaseAllAdapter;
import com.lorvobex.park.adapter.BaseJXAdapter;
import com.lorvobex.park.adapter.BasePHAdapter;
import com.lorvobex.park.common.Constant;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.ui.Dialogs;
import com.lorvobex.service.download.DownloadRequestInterface;
import com.lorvobex.xingbook.adapter.XingBookAllAdapter;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.bean.XingBookStoreBean;
import com.lorvobex.xingbook.helper.NormalPurchase;
import com.lorvobex.xingbook.helper.PurchasedXingBook;
import com.lorvobex.xingbook.ui.XingBookListItemUI;

/**
 * Story book channel home: three tabs, ranking, featured and all. A book row can download, read or open
 * the details: a book with a price that is not bought (for non-members) opens the details page to buy it,
 * the others download directly through NormalPurchase; a downloaded book checks the reading right and opens.
 */
public class XingBookMainActivity extends BaseXbMainActivity implements DownloadRequestInterface {

	/**
	 * Intent extra holding the tab index to open; dealIntent reads it and uses the all tab when it
	 * is absent.
	 */
	public static final String EXTRA_PAGE = "com.lorvobex.xingbook.activity.XingBookMainActivity.EXTRA_PAGE";

	private int resType = XbResourceType.XBRESTYPE_XINGBOOK;
	/**
	 * Tab index handed to the title bar; it stays on the all tab unless dealIntent gets a non-null
	 * intent.
	 */
	private int page = TAG_INDEX_ALL;
	/**
	 * Shared by showProgressDialog, which passes the current instance back to
	 * Dialogs.showProgress, and by dismissProgressDialog and onDestroy.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Bound to the main looper so the reading-right result computed on the thread pool is applied
	 * on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void dealIntent(Intent intent) {
		if (intent != null) {
			page = intent.getIntExtra(EXTRA_PAGE, TAG_INDEX_ALL);
		}
	}

	@Override
	public int getResType() {
		return resType;
	}

	@Override
	public void setupTitleUI() {
		// The three labels are in tab order ranking, featured, all, and page is passed with them.
		titleUI.setData("故事书", page, "排行", "精选", "全部");
	}

	@Override
	public BasePHAdapter createPHAdapter() {
		return new BasePHAdapter(this) {
			@Override
			public void onDataChange() {
			}

			@Override
			public IXbResUI getXbResUI(int aReserveID, boolean needPaddingH) {
				// Uses the same factory and item callback as the all tab, so a book tapped on the
				// ranking tab takes the same download and open paths.
				IXbResUI ui = XingBookAllAdapter.createBookUI(XingBookMainActivity.this, uiScale, aReserveID, needPaddingH, itemCallback);
				addDownView(ui);
				return ui;
			}
		};
	}

	@Override
	public BaseJXAdapter createJXAdapter() {
		return new BaseJXAdapter(this, blockTitleCallback) {
			@Override
			public IXbResUI getXbResUI(int aReserveID, boolean needPaddingH) {
				// Featured blocks pass needPaddingH as given, so a false value yields a cover icon
				// and a series type yields a series tile.
				IXbResUI ui = XingBookAllAdapter.createBookUI(XingBookMainActivity.this, uiScale, aReserveID, needPaddingH, itemCallback);
				addDownView(ui);
				return ui;
			}
		};
	}

	@Override
	public BaseAllAdapter createAllAdapter() {
		return new XingBookAllAdapter(this, itemCallback, allLoadMoreCallback);
	}

	@Override
	protected void onResume() {
		// The reload receives this activity as the download requester, along with the same
		// purchase and item callbacks that taps use.
		super.onResume();
		// A book whose opening failed and was asked to download again.
		ReloadXingBookUtil.reloadXingBook(this, this, iPurchase, itemCallback);
	}

	@Override
	protected void onDestroy() {
		// Dismisses a progress dialog left open by a purchase so it does not outlive the
		// activity's window.
		Dialogs.dismiss(progressDialog);
		super.onDestroy();
	}

	@Override
	public String getTongjiPageName() {
		return "故事书-主页";
	}

	@Override
	public void requestDownload(String id, String name, String url, int type) {
		// NormalPurchase and the reload helper call this with the activity as requester; the
		// request goes unchanged to the shared download client.
		Manager.getInstance().getDownloadClient().requestDownload(id, name, url, type);
	}

	private XingBookListItemUI.Callback itemCallback = new XingBookListItemUI.Callback() {
		@Override
		public void down(XingBookBean book) {
			if (book == null) {
				return;
			}
			// Only store beans get the price and purchase check; any other bean goes straight to
			// the one-argument transact.
			if (book instanceof XingBookStoreBean) {
				// The detail page opens only when all three hold: the price is non-zero, the user
				// is not in Constant.MEMBERIDS, and the orid is not recorded as bought. A free
				// book, a member, or a bought book takes the else branch.
				if (book.getSprice() != 0 && !Manager.getIdentify().isSuchMember(Constant.MEMBERIDS)
						&& !PurchasedXingBook.isPurchased(book.getOrid())) {
					// Not bought: buy on the details page
					XbResourceType.startResourceActivity(XingBookMainActivity.this, book);
				} else {
					new NormalPurchase(XingBookMainActivity.this, book, XingBookMainActivity.this, iPurchase)
							.transact(0, book.getSprice());
				}
			} else {
				new NormalPurchase(XingBookMainActivity.this, book, XingBookMainActivity.this, iPurchase).transact(0);
			}
		}

		@Override
		public void openBook(final XingBookBean book) {
			// Orid and type are read before the background task starts; book is final so the
			// posted runnable can still hand it to the next screen.
			final String orid = book.getOrid();
			final int bookType = book.getResType();
			ManagerInterface.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					ResponseMessage rm = ResourceService.canReadBook(orid, bookType);
					// Only a result of exactly 1 grants reading; any other result sends the user
					// to the detail page.
					final boolean canRead = HttpClient.analyzeResponseResult(rm) == 1;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Runs after the network round trip, so a screen that was closed in
							// the meantime starts nothing.
							if (isFinishing()) {
								return;
							}
							if (canRead) {
								startActivity(XingBookDetailActivity.readerIntent(getApplicationContext(), book));
							} else {
								openDetailAct(book);
							}
						}
					});
				}
			});
		}

		@Override
		public void openDetailAct(XingBookBean book) {
			XingBookDetailActivity.startCuActivity(XingBookMainActivity.this, book.getOrid(), false);
		}
	};

	private NormalPurchase.IXingbookPurchase iPurchase = new NormalPurchase.IXingbookPurchase() {
		@Override
		public void showProgressDialog(String message, boolean isCancelable) {
			// The returned dialog replaces the field, so later dismiss calls act on the latest
			// instance.
			progressDialog = Dialogs.showProgress(XingBookMainActivity.this, progressDialog, message, isCancelable);
		}

		@Override
		public void dismissProgressDialog() {
			Dialogs.dismiss(progressDialog);
		}

		@Override
		public void onPaySucceed() {
		}

		@Override
		public void onInsufficient() {
			// A coin shortage opens the coin screen and then shows the shortage toast.
			XbResourceType.startXingbiAct(XingBookMainActivity.this);
			Toast.makeText(XingBookMainActivity.this, "您的金币不足~", Toast.LENGTH_SHORT).show();
		}
	};
}
