/*
 * Shows one story book, chosen by the id in the launching intent, and drives a single action
 * button through buying, downloading and reading it. onCreate builds the whole layout in code,
 * scaled by the UI scale factor. loadData then fetches the book on the shared thread pool and
 * posts the outcome to UIHandler, which swaps the loading view for the content and calls showBook.
 * The button's label and its click both switch on the book's download state, with needPurchase and
 * the readDenied flag choosing between buy, download and read. Download-client callbacks, purchase
 * callbacks and onResume all update that one download state and then redraw the button through
 * refreshView.
 */
package com.lorvobex.xingbook.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.migu.util.ReloadXingBookUtil;
import com.lorvobex.park.activity.ActivityHelper;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.activity.OpenBookAct;
import com.lorvobex.park.common.Constant;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.ui.Dialogs;
import com.lorvobex.park.ui.HomeTitleUI;
import com.lorvobex.park.ui.ListScreen;
import com.lorvobex.park.ui.LoadingUI;
import com.lorvobex.service.download.DownloadRequestInterface;
import com.lorvobex.service.download.TaskItem;
import com.lorvobex.service.download.ViewDownloadListener;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.bean.XingBookShelfBean;
import com.lorvobex.xingbook.bean.XingBookStoreBean;
import com.lorvobex.xingbook.helper.NormalPurchase;
import com.lorvobex.xingbook.helper.PurchasedXingBook;


/**
 * Story book details and purchase page: cover, summary, price, preview images, and an action button that
 * follows the book's state (buy / download / pause / resume download / read). Buying and downloading go through
 * NormalPurchase; before reading, ResourceService.canReadBook checks the read permission, then OpenBookAct
 * opens the book.
 */
public class XingBookDetailActivity extends BaseActivity implements DownloadRequestInterface, ViewDownloadListener {

	/**
	 * Intent extra key for the book id; onCreate finishes the activity when this extra is absent
	 * or empty.
	 */
	public static final String EXTRA_ORID = "com.lorvobex.xingbook.activity.XingBookDetailActivity.EXTRA_ORID";

	/**
	 * Result of a web payment: XbWebView sets "1" (success) or "2" (failure) when returning from the payment
	 * page; this page handles it when back in the foreground and resets it to "0".
	 */
	public static String changlePayFlag = "0";

	/**
	 * Sizes below are in base units and are multiplied by uiScale before use; with a scale of 0.5,
	 * for example, the cover becomes 110 by 145 pixels.
	 */
	private static final int BASE_COVER_WIDTH = 220;
	private static final int BASE_COVER_HEIGHT = 290;
	private static final int BASE_MARGIN = 30;
	private static final int BASE_PREVIEW_WIDTH = 200;
	private static final int BASE_PREVIEW_HEIGHT = 150;
	private static final int BASE_BTN_HEIGHT = 80;
	private static final int BASE_BTN_WIDTH = 280;
	private static final float BASE_NAME_TEXTSIZE = 38f;
	private static final float BASE_INFO_TEXTSIZE = 28f;
	private static final float BASE_BTN_TEXTSIZE = 32f;
	private static final int COLOR_NAME = 0xff333333;
	private static final int COLOR_INFO = 0xff666666;
	private static final int COLOR_TITLE = 0xff506fa5;
	private static final int COLOR_BTN_BLUE = 0xff506fa5;
	/**
	 * Yellow marks the buy and refetch labels and gray marks a running download; every other label
	 * uses blue.
	 */
	private static final int COLOR_BTN_YELLOW = 0xfffabc4d;
	private static final int COLOR_BTN_GRAY = 0xffb4b4b4;

	/**
	 * Book id from the intent; it also serves as the download task id, since getTask, pause, start
	 * and isMine all look tasks up by it.
	 */
	private String orid;
	/**
	 * Set on the worker thread in loadData and read on the UI thread after the result message
	 * arrives; it stays null until a load succeeds, which is why most handlers check it first.
	 */
	private XingBookBean book;
	/** Read permission check failed: the button changes to buy */
	private boolean readDenied = false;

	private Context context;
	private float uiScale;
	private HomeTitleUI titleUI;
	private LoadingUI loadingUI;
	private ScrollView scrollView;
	private ImageView coverView;
	private TextView nameView;
	private TextView ageView;
	private TextView priceView;
	private TextView likeView;
	private Button actionBtn;
	private TextView briefView;
	private TextView summaryView;
	private LinearLayout previewLayout;
	private TextView previewTitle;
	private ProgressDialog progressDialog;

	/**
	 * Carries worker-thread results back to the UI thread; its handle method receives this
	 * activity as its first argument.
	 */
	private UIHandler uiHandler = new UIHandler(this);

	/**
	 * Opens the story book details. Every caller passes false for autoDown.
	 */
	public static void startCuActivity(Context context, String orid, boolean autoDown) {
		if (context == null || orid == null) {
			return;
		}
		Intent intent = new Intent(context, XingBookDetailActivity.class);
		intent.putExtra(EXTRA_ORID, orid);
		ActivityHelper.start(context, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			orid = intent.getStringExtra(EXTRA_ORID);
		}
		// An absent or empty id cannot be loaded, so the page shows a toast and closes, calling
		// super.onCreate first because the platform requires it even when the activity finishes at
		// once.
		if (orid == null || "".equals(orid)) {
			super.onCreate(savedInstanceState);
			Toast.makeText(this, "抱歉，当前页面数据错误，请重新获取！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		context = getApplicationContext();
		uiScale = Manager.getUiScale(this);

		RelativeLayout mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		setContentView(mainLayout);

		// The title gets a fixed id so the scroll view and the loading view can both be placed
		// BELOW it.
		titleUI = HomeTitleUI.setup(this, mainLayout, uiScale, titleCallback, true, false);
		titleUI.setId(R.id.hometitleui);
		titleUI.setTitle("故事书详情");

		scrollView = new ScrollView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.hometitleui);
		scrollView.setLayoutParams(params);
		mainLayout.addView(scrollView);
		scrollView.addView(createContent());

		// The loading view reuses the scroll view's params to cover the same area, and it is
		// brought to the front so it sits over the content while data loads.
		loadingUI = LoadingUI.setup(this, mainLayout, uiScale, loadingCallback);
		loadingUI.setLayoutParams(params);
		loadingUI.bringToFront();

		super.onCreate(savedInstanceState);
		// Registration here is paired with removal in onDestroy; loadData runs last because its
		// handler messages touch views built above.
		Manager.getInstance().getDownloadClient().addViewDownloadListener(this);
		loadData();
	}

	private View createContent() {
		int margin = (int) (BASE_MARGIN * uiScale);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(margin, margin, margin, margin);

		// Cover + basic info
		LinearLayout head = new LinearLayout(context);
		head.setOrientation(LinearLayout.HORIZONTAL);
		content.addView(head, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		coverView = new ImageView(context);
		coverView.setScaleType(ImageView.ScaleType.FIT_XY);
		coverView.setBackgroundColor(0xffeeeeee);
		head.addView(coverView, new LinearLayout.LayoutParams((int) (BASE_COVER_WIDTH * uiScale),
				(int) (BASE_COVER_HEIGHT * uiScale)));

		LinearLayout info = new LinearLayout(context);
		info.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 1 gives the info column all the width left beside the cover.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.leftMargin = margin;
		head.addView(info, lp);

		nameView = createText(BASE_NAME_TEXTSIZE, COLOR_NAME);
		nameView.setMaxLines(2);
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		info.addView(nameView);
		ageView = createText(BASE_INFO_TEXTSIZE, COLOR_INFO);
		info.addView(ageView);
		priceView = createText(BASE_INFO_TEXTSIZE, COLOR_INFO);
		info.addView(priceView);
		likeView = createText(BASE_INFO_TEXTSIZE, COLOR_INFO);
		info.addView(likeView);

		actionBtn = new Button(context);
		actionBtn.setTextColor(Color.WHITE);
		actionBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_BTN_TEXTSIZE * uiScale);
		actionBtn.setPadding(0, 0, 0, 0);
		actionBtn.setGravity(Gravity.CENTER);
		actionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionClick();
			}
		});
		lp = new LinearLayout.LayoutParams((int) (BASE_BTN_WIDTH * uiScale), (int) (BASE_BTN_HEIGHT * uiScale));
		// Integer division: a scaled margin of 15 gives a 7 pixel gap above the button.
		lp.topMargin = margin / 2;
		info.addView(actionBtn, lp);

		// Summary
		briefView = createText(BASE_INFO_TEXTSIZE, COLOR_INFO);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = margin;
		content.addView(briefView, lp);

		// Section titles are 1.15 times the info size, for example 28 times 1.15 gives 32.2 base
		// units before scaling.
		TextView summaryTitle = createText(BASE_INFO_TEXTSIZE * 1.15f, COLOR_TITLE);
		summaryTitle.setText("内容简介");
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = margin;
		content.addView(summaryTitle, lp);
		summaryView = createText(BASE_INFO_TEXTSIZE, COLOR_INFO);
		summaryView.setLineSpacing(0, 1.3f);
		content.addView(summaryView);

		// Preview images
		previewTitle = createText(BASE_INFO_TEXTSIZE * 1.15f, COLOR_TITLE);
		previewTitle.setText("精彩预览");
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = margin;
		content.addView(previewTitle, lp);
		previewLayout = new LinearLayout(context);
		previewLayout.setOrientation(LinearLayout.HORIZONTAL);
		content.addView(previewLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return content;
	}

	/**
	 * Sizes are set in raw pixels so the already scaled value is not scaled again by screen
	 * density; each text gets 6 scaled pixels of padding above and below.
	 */
	private TextView createText(float textSize, int color) {
		TextView view = new TextView(context);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * uiScale);
		view.setTextColor(color);
		view.setPadding(0, (int) (6 * uiScale), 0, (int) (6 * uiScale));
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Return from web payment
		if ("1".equals(changlePayFlag)) {
			// The flag is reset before acting on it so a later resume does not handle the same
			// payment again; recording the id makes needPurchase return false for this book, and
			// down then starts the download through NormalPurchase.
			changlePayFlag = "0";
			PurchasedXingBook.add(orid);
			Toast.makeText(this, "购买成功！", Toast.LENGTH_SHORT).show();
			if (book != null) {
				refreshView();
				down();
			}
		} else if ("2".equals(changlePayFlag)) {
			changlePayFlag = "0";
			Toast.makeText(this, "购买未完成", Toast.LENGTH_SHORT).show();
		}
		// Book to "download again" after reading failed
		ReloadXingBookUtil.reloadXingBook(this, this, iPurchase, null);
		// Downloads may have progressed or ended while the page was hidden, so the state is read
		// again from the database and the download client before the button is redrawn.
		if (book != null) {
			refreshDownState();
			refreshView();
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		// context is set only when onCreate got past the id check, so it tells whether the
		// download listener was registered at all.
		if (context != null) {
			Manager.getInstance().getDownloadClient().removeViewDownloadListener(this);
		}
		super.onDestroy();
	}

	@Override
	public String getTongjiPageName() {
		return "故事书-详情";
	}


	private void loadData() {
		// The start message hides the content behind the loading view; the worker then ends by
		// posting one result message. The default message is the user-data error, which is what
		// remains when checkUserData fails.
		uiHandler.sendEmptyMessage(UIHandler.WHAT_LOAD_START);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				int what = UIHandler.WHAT_LOAD_FAILED;
				String message = "用户数据加载失败，轻触屏幕重试！";
				XingBookBean loaded = null;
				if (Manager.checkUserData()) {
					ResponseMessage rm = ResourceService.xqData(XbResourceType.XBRESTYPE_XINGBOOK, orid, null);
					int result = HttpClient.analyzeResponseResult(rm);
					// A fresh response and a cached one both count as success, but the cached case
					// keeps a notice that UIHandler shows as a toast once the book is on screen.
					if ((result == ResponseMessage.ANALYZE_RESULT_OK || result == ResponseMessage.ANALYZE_RESULT_CACHE_OK) && rm.getObj() instanceof XingBookBean) {
						loaded = (XingBookBean) rm.getObj();
						what = UIHandler.WHAT_LOAD_SUCCEED;
						message = result == ResponseMessage.ANALYZE_RESULT_CACHE_OK ? "网络数据加载失败，请稍后再试！" : null;
					} else if (result == ResponseMessage.ANALYZE_RESULT_FAILED) {
						message = rm.getMessage();
					} else {
						message = "由于网络原因获取数据失败，轻触屏幕重试！";
					}
				}
				if (loaded == null) {
					// Without network data, a book on the bookshelf can still be shown and read
					DatabaseHelper helper = Manager.getInstance().getDatabaseHelper();
					// Falling back to the shelf record clears the error message, so a book stored
					// on the shelf can be shown even when the network load failed.
					XingBookShelfBean shelfBook = helper == null ? null : helper.findShelfBookInfoFromDb(orid);
					if (shelfBook != null) {
						loaded = shelfBook;
						what = UIHandler.WHAT_LOAD_SUCCEED;
						message = null;
					}
				}
				if (loaded != null) {
					// Fill in the id when the bean lacks one, so the database and download lookups
					// by getOrid below and later match the intent id.
					if (loaded.getOrid() == null) {
						loaded.setOrid(orid);
					}
					DatabaseHelper helper = Manager.getInstance().getDatabaseHelper();
					if (helper != null) {
						// The download state comes from the local database, not from the network
						// response.
						loaded.setDownstate(XbResourceType.getDownstate(helper, loaded.getResType(), loaded.getOrid()));
					}
					book = loaded;
				}
				uiHandler.obtainMessage(what, message).sendToTarget();
			}
		});
	}

	private void refreshDownState() {
		DatabaseHelper helper = Manager.getInstance().getDatabaseHelper();
		if (helper != null && book != null) {
			// The database state comes first; a live task then overrides it, but only if the
			// database does not already say downloaded, so a finished book keeps its read state
			// even when a task for it is still listed.
			book.setDownstate(XbResourceType.getDownstate(helper, book.getResType(), book.getOrid()));
		}
		TaskItem task = Manager.getInstance().getDownloadClient().getTask(orid);
		if (task != null && book != null && book.getDownstate() != XbResource.DOWNSTATE_DOWNLOADED) {
			book.setDownstateByTaskItemState(task.getState());
		}
	}

	private boolean needPurchase() {
		if (book == null) {
			return false;
		}
		// True only when all four hold: a nonzero price, a user who is not a member, an id not in
		// the local purchase list, and a server isPayed flag other than 1. A 5-coin book bought
		// through web payment returns false once onResume has added it to PurchasedXingBook.
		return book.getSprice() != 0
				&& !Manager.getIdentify().isSuchMember(Constant.MEMBERIDS)
				&& !PurchasedXingBook.isPurchased(book.getOrid())
				&& book.getisPayed() != 1;
	}

	private void showBook() {
		// Called only after a successful load, so book is non-null here; a missing name falls back
		// to the default title.
		titleUI.setTitle(book.getName() != null ? book.getName() : "故事书详情");
		nameView.setText(book.getName());
		ImageHelper.setImageWithCache(book.getThumbUrl(true), coverView, -1, true, true, 0);
		// The age range is shown only when a positive maximum age is known, for example 3 and 6
		// give 适合年龄：3-6岁.
		if (book.getMaxAge() > 0) {
			ageView.setText("适合年龄：" + book.getMinAge() + "-" + book.getMaxAge() + "岁");
			ageView.setVisibility(View.VISIBLE);
		} else {
			ageView.setVisibility(View.GONE);
		}
		int sprice = book.getSprice();
		// A price of 0 reads as free for everyone; members see the price with a free note, so 10
		// coins shows as 价格：10星币（会员免费）.
		if (sprice == 0) {
			priceView.setText("价格：免费");
		} else if (Manager.getIdentify().isSuchMember(Constant.MEMBERIDS)) {
			priceView.setText("价格：" + sprice + "星币（会员免费）");
		} else {
			priceView.setText("价格：" + sprice + "星币");
		}
		if (book instanceof XingBookStoreBean) {
			likeView.setText(((XingBookStoreBean) book).getLikeNumStr() + "推荐");
			likeView.setVisibility(View.VISIBLE);
		} else {
			likeView.setVisibility(View.GONE);
		}
		setTextOrHide(briefView, book.getBrief());
		String summary = book.getSummary();
		summaryView.setText(summary == null || "".equals(summary) ? "暂无简介" : summary);

		// Cleared first because every retry from the loading view runs showBook again, which would
		// otherwise append the previews a second time.
		previewLayout.removeAllViews();
		if (book instanceof XingBookStoreBean) {
			XingBookStoreBean storeBean = (XingBookStoreBean) book;
			// Preview gap is half the base margin after scaling, for example 15 pixels at a scale
			// of 1.
			int margin = (int) (BASE_MARGIN * uiScale / 2);
			for (int i = 0; i < storeBean.getContentImgSize(); i++) {
				String url = storeBean.getContentImg(i);
				// Null urls are skipped, so there may be fewer image views than getContentImgSize
				// reports.
				if (url == null) {
					continue;
				}
				ImageView img = new ImageView(context);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setBackgroundColor(0xffeeeeee);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						(int) (BASE_PREVIEW_WIDTH * uiScale), (int) (BASE_PREVIEW_HEIGHT * uiScale));
				lp.rightMargin = margin;
				previewLayout.addView(img, lp);
				ImageHelper.setImageWithCache(url, img, -1, false, true, 0);
			}
			previewTitle.setVisibility(View.VISIBLE);
			previewLayout.setVisibility(View.VISIBLE);
		} else {
			previewTitle.setVisibility(View.GONE);
			previewLayout.setVisibility(View.GONE);
		}
		// Ends by redrawing the button so its label reflects the state loaded with the book.
		refreshView();
	}

	private static void setTextOrHide(TextView view, String text) {
		if (text == null || "".equals(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refreshes the action button from the download state and the purchase state.
	 */
	private void refreshView() {
		if (book == null) {
			return;
		}
		int color = COLOR_BTN_BLUE;
		String text;
		// Label and color follow the download state; the default branch covers states not listed
		// below, and only there is needPurchase consulted to choose between buy and download.
		switch (book.getDownstate()) {
			case XbResource.DOWNSTATE_DOWNLOADED:
				if (readDenied) {
					// After a refused read, a priced book offers to buy and a free one offers to
					// fetch again, both in yellow; a price of 8, for example, gives 购买 8星币.
					text = book.getSprice() != 0 ? "购买 " + book.getSprice() + "星币" : "重新获取";
					color = COLOR_BTN_YELLOW;
				} else {
					text = "阅读";
				}
				break;
			case XbResource.DOWNSTATE_DOWNLOADING: {
				TaskItem task = Manager.getInstance().getDownloadClient().getTask(orid);
				// Without a task, or at 0 percent, a wait label is shown instead of 0%.
				text = task != null && task.getPercent() > 0 ? "下载中 " + task.getPercent() + "%" : "请稍等···";
				color = COLOR_BTN_GRAY;
				break;
			}
			case XbResource.DOWNSTATE_UNDOWNLOAD:
			case XbResource.DOWNSTATE_DOWNLOAD_PAUSE:
				text = "继续下载";
				break;
			case XbResource.DOWNSTATE_DOWNLOAD_FAILED:
				text = "重新下载";
				break;
			default:
				if (needPurchase()) {
					text = "购买 " + book.getSprice() + "星币";
					color = COLOR_BTN_YELLOW;
				} else {
					text = "下载";
				}
				break;
		}
		actionBtn.setText(text);
		// A new rounded background is built on each call, with a radius of 20 scaled pixels, so
		// the color follows each state change.
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(color);
		bg.setCornerRadius(20 * uiScale);
		actionBtn.setBackground(bg);
	}


	private void onActionClick() {
		if (book == null) {
			return;
		}
		// Mirrors the switch in refreshView so each click does what the current label says; a
		// running download is paused rather than restarted.
		switch (book.getDownstate()) {
			case XbResource.DOWNSTATE_DOWNLOADED:
				if (readDenied) {
					// The flag is cleared before down so that once the new purchase and download
					// finish, the button offers reading again.
					readDenied = false;
					down();
				} else {
					read();
				}
				break;
			case XbResource.DOWNSTATE_DOWNLOADING:
				Manager.getInstance().getDownloadClient().pause(orid);
				break;
			case XbResource.DOWNSTATE_UNDOWNLOAD:
			case XbResource.DOWNSTATE_DOWNLOAD_PAUSE:
			case XbResource.DOWNSTATE_DOWNLOAD_FAILED:
				// A paused or failed download resumes its existing task; without a task the book
				// goes through down again, and with it the purchase check.
				if (Manager.getInstance().getDownloadClient().getTask(orid) != null) {
					Manager.getInstance().getDownloadClient().start(orid);
				} else {
					down();
				}
				break;
			default:
				down();
				break;
		}
	}

	/**
	 * Buys (deducts star coins when there is a price, it is not bought yet and the user is not a member) and
	 * downloads.
	 */
	private void down() {
		if (book == null) {
			return;
		}
		// NormalPurchase reports progress, success and a shortage of coins back through iPurchase.
		new NormalPurchase(this, book, this, iPurchase).transact(0, book.getSprice());
	}

	/**
	 * Opens the book after checking the read permission; without permission goes to purchase.
	 */
	private void read() {
		// Id and type are copied into finals before the worker starts, so the worker never reads
		// book. Result 1 opens the book; any other result goes to CAN_NOT_READ with the result in
		// arg1, and only result 2 carries the server's message.
		showProgressDialog("正在打开故事书...", true);
		final String bookId = book.getOrid();
		final int resType = book.getResType();
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ResponseMessage rm = ResourceService.canReadBook(bookId, resType);
				int result = HttpClient.analyzeResponseResult(rm);
				uiHandler.obtainMessage(result == 1 ? UIHandler.WHAT_CAN_READ : UIHandler.WHAT_CAN_NOT_READ,
						result, 0, result == 2 ? rm.getMessage() : null).sendToTarget();
			}
		});
	}

	private void openBook() {
		startActivity(readerIntent(context, book));
	}

	/** The intent that opens book in the reader (OpenBookAct), not going to the store. */
	public static Intent readerIntent(Context context, XingBookBean book) {
		Intent intent = new Intent(context, OpenBookAct.class);
		intent.putExtra(OpenBookAct.EXTRA_BOOK_ID, book.getOrid());
		intent.putExtra(OpenBookAct.EXTRA_BOOK_NAME, book.getName());
		intent.putExtra(OpenBookAct.EXTRA_TO_STORE, false);
		intent.putExtra(OpenBookAct.INTENT_BOOK_BEAN, book);
		return intent;
	}

	@Override
	public void requestDownload(String id, String name, String url, int type) {
		// Forwards download requests to the shared download client, whose callbacks then reach
		// this page through the listener methods below.
		Manager.getInstance().getDownloadClient().requestDownload(id, name, url, type);
	}

	/**
	 * onPaySucceed marks the book as downloading at once, before the download client reports
	 * anything; onInsufficient opens the coin page and explains why.
	 */
	private NormalPurchase.IXingbookPurchase iPurchase = new NormalPurchase.IXingbookPurchase() {
		@Override
		public void showProgressDialog(String message, boolean isCancelable) {
			XingBookDetailActivity.this.showProgressDialog(message, isCancelable);
		}

		@Override
		public void dismissProgressDialog() {
			XingBookDetailActivity.this.dismissProgressDialog();
		}

		@Override
		public void onPaySucceed() {
			if (book != null) {
				book.setDownstate(XbResource.DOWNSTATE_DOWNLOADING);
				refreshView();
			}
		}

		@Override
		public void onInsufficient() {
			XbResourceType.startXingbiAct(XingBookDetailActivity.this);
			Toast.makeText(XingBookDetailActivity.this, "您的金币不足~", Toast.LENGTH_SHORT).show();
		}
	};

	private void showProgressDialog(String msg, boolean indeterminate) {
		// The previous dialog is handed back to Dialogs and the returned one is kept, so
		// dismissProgressDialog and onDestroy close the dialog that is currently shown.
		progressDialog = Dialogs.showProgress(this, progressDialog, msg, indeterminate);
	}

	private void dismissProgressDialog() {
		Dialogs.dismiss(progressDialog);
	}


	private boolean isMine(String taskId) {
		// Lets the download callbacks act only for this book's task, and only once the book has
		// loaded, so their bodies can use book without a null check.
		return taskId != null && taskId.equals(orid) && book != null;
	}

	@Override
	public void onList() {
	}

	@Override
	public void onCreateDownloadTask(String taskId) {
		if (isMine(taskId)) {
			book.setDownstate(XbResource.DOWNSTATE_DOWNLOADING);
			refreshView();
		}
	}

	@Override
	public void onDelete(String taskId) {
		if (isMine(taskId)) {
			// After a task is deleted the state is read again from the database, because the book
			// may be fully downloaded or back to not downloaded.
			refreshDownState();
			refreshView();
		}
	}

	@Override
	public void onState(String taskId, int state) {
		if (isMine(taskId)) {
			// The task's state code is converted to the book's download state by the bean itself.
			book.setDownstateByTaskItemState(state);
			refreshView();
		}
	}

	@Override
	public void onProgress(String taskId, int progress) {
		if (isMine(taskId)) {
			// Progress writes the percent straight onto the button without calling refreshView, so
			// the background keeps its current color; the state is forced to downloading so that a
			// click pauses.
			if (book.getDownstate() != XbResource.DOWNSTATE_DOWNLOADING) {
				book.setDownstate(XbResource.DOWNSTATE_DOWNLOADING);
			}
			actionBtn.setText("下载中 " + progress + "%");
		}
	}

	@Override
	public void onError(String taskId, int error) {
		if (isMine(taskId)) {
			// A failed task sets the state to failed, so the label and the next click turn into a
			// retry.
			book.setDownstate(XbResource.DOWNSTATE_DOWNLOAD_FAILED);
			refreshView();
		}
	}


	/**
	 * Back handling for the title bar comes from ActivityHelper.
	 */
	private HomeTitleUI.Callback titleCallback = ActivityHelper.backTitleCallback(this);

	private LoadingUI.Callback loadingCallback = new LoadingUI.Callback() {
		@Override
		public void reload() {
			// Tapping the failed loading view runs the whole load again, including the shelf
			// fallback.
			loadData();
		}
	};

	/**
	 * Message codes: the three load codes come from loadData, and the two read codes come from
	 * read.
	 */
	private static class UIHandler extends ListScreen.WeakHandler<XingBookDetailActivity> {
		protected static final int WHAT_LOAD_START = 0;
		protected static final int WHAT_LOAD_SUCCEED = 1;
		protected static final int WHAT_LOAD_FAILED = 2;
		protected static final int WHAT_CAN_READ = 3;
		protected static final int WHAT_CAN_NOT_READ = 4;

		UIHandler(XingBookDetailActivity act) {
			super(act);
		}

		@Override
		protected void handle(XingBookDetailActivity act, Message msg) {
			switch (msg.what) {
				case WHAT_LOAD_START:
					act.scrollView.setVisibility(View.GONE);
					act.loadingUI.startLoading(null);
					break;
				case WHAT_LOAD_SUCCEED:
					act.loadingUI.succeedLoading();
					act.scrollView.setVisibility(View.VISIBLE);
					act.showBook();
					if (msg.obj instanceof String) {
						Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
					}
					break;
				case WHAT_LOAD_FAILED:
					// The message may be the server's own text, the network notice or the
					// user-data error set in loadData.
					act.loadingUI.failedLoading((String) msg.obj);
					break;
				case WHAT_CAN_READ:
					act.dismissProgressDialog();
					act.openBook();
					break;
				case WHAT_CAN_NOT_READ:
					act.dismissProgressDialog();
					if (msg.arg1 == 2) {
						// Server refused: must buy before reading
						Toast.makeText(act, msg.obj instanceof String ? (String) msg.obj
								: "暂时无法阅读，请购买后再试~", Toast.LENGTH_SHORT).show();
						// Setting the flag turns the read button into buy or refetch, and the next
						// click calls down instead of read.
						act.readDenied = true;
						act.refreshView();
					} else {
						// Any result other than 1 or 2 is reported as a network connection error,
						// and the button is left unchanged.
						Toast.makeText(act, R.string.net_connect_error, Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	}
}
