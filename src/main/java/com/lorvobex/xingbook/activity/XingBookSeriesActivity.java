/*
 * Shows the items of one story-book series as a list. onCreate reads the series id and name from
 * the launching intent, builds the title bar, list and loading view, and calls loadData. loadData
 * fetches the series on a pool thread and posts a result code to UIHandler, which fills the
 * adapter or shows a failure text. Item callbacks either start a purchase through NormalPurchase
 * or check on a new thread whether a book can be read, then reach the reader or the detail screen
 * through the same handler. The adapter is registered as a download listener in onCreate and
 * removed in onDestroy, where the shared progress dialog is also dismissed.
 */
package com.lorvobex.xingbook.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvobex.cinema.activity.XingVideoBriefAct;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.migu.util.ReloadXingBookUtil;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.activity.OpenBookAct;
import com.lorvobex.park.common.Constant;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.ui.AudioPlayingAniUI;
import com.lorvobex.park.ui.HomeTitleUI;
import com.lorvobex.park.ui.LoadingUI;
import com.lorvobex.service.download.DownloadRequestInterface;
import com.lorvobex.xingbook.adapter.XingBookAllAdapter;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.bean.XingBookSeries;
import com.lorvobex.xingbook.bean.XingBookStoreBean;
import com.lorvobex.xingbook.helper.NormalPurchase;
import com.lorvobex.xingbook.helper.PurchasedXingBook;
import com.lorvobex.xingbook.ui.XingBookListItemUI;

import java.lang.ref.WeakReference;

/**
 * 故事系列书
 * 
 */
public class XingBookSeriesActivity extends BaseActivity implements DownloadRequestInterface
{
	/**
	 * 系列类型
	 */
	private static final int resType = XbResourceType.getSeriesType(XbResourceType.XBRESTYPE_XINGBOOK);
	/**
	 * 系列id
	 */
	private String seriesId;
	/**
	 * 系列Id的intent
	 */
	public static final String INTENT_SERIESID = "com.lorvobex.park.activity.XingbookSeriesActivity.INTENT_SERIESID";
	/**
	 * 系列名称的intent
	 */
	public static final String INTENT_SERIESNAME = "com.lorvobex.park.activity.XingbookSeriesActivity.INTENT_SERIESNAME";
	/**
	 * 系列信息
	 */
	private XingBookSeries series; 
	/**
	 * 列表内容
	 */
	private ListView listView;
	/**
	 * 列表适配器
	 */
	private XingBookAllAdapter adapter;
	/**
	 * 主面板
	 */
	private RelativeLayout mainLayout;
	/**
	 * 标题
	 */
	private HomeTitleUI titleUI;
	/**
	 * 正在加载提示界面
	 */
	private LoadingUI loadingUI;
	/**
	 * 应用上下文
	 */
	private Context context;
	/**
	 * 加载提示
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * 故事书列表item回调
	 */
	private XingBookListItemUI.Callback xingBookListItemCallback = new XingBookListItemUI.Callback()
	{
		/**
		 * 点击下载
		 */
		@Override
		public void down(XingBookBean book)
		{
			// A null book is ignored and nothing is started.
			if (book != null)
			{
				if(book instanceof XingBookStoreBean)
				{
					// A store book with a non-zero price goes to its resource screen only when the
					// user is not a member and has not bought it. Any free, member or
					// already-bought book falls to the purchase branch, so a price of 0 gives
					// transact(0, 0).
					if(((XingBookStoreBean) book).getSprice() != 0 && 
							!Manager.getIdentify().isSuchMember(
									Constant.MEMBERIDS) && 
							!PurchasedXingBook.isPurchased(book.getOrid()))
			        { //未购买
						XbResourceType.startResourceActivity(XingBookSeriesActivity.this,
								book);
			        }
					else
					{ //购买过/为会员
						// The result of this purchase comes back through iPurchase, which drives
						// the shared progress dialog.
						new NormalPurchase(XingBookSeriesActivity.this,
								book,XingBookSeriesActivity.this,
								iPurchase).transact(0, 
										((XingBookStoreBean)book).getSprice());
					}
				}
				else
				{
					// A book that is not a store bean has no price, so the single-argument
					// transact is used.
					new NormalPurchase(XingBookSeriesActivity.this,
							book,XingBookSeriesActivity.this,
							iPurchase).transact(0);
				}
				
			}
		}

		@Override
		public void openBook(final XingBookBean book)
		{
			// Copied into final locals so the anonymous thread can capture them; this resType is
			// the book's own type and hides the static series type.
			final String orid = book.getOrid();
			final int resType = book.getResType();
			Thread t =new Thread()
			{
				@Override
				public void run()
				{
					// The network check runs off the UI thread. Only a result of 1 opens the
					// reader; every other result, failures included, sends the user to the detail
					// page.
					ResponseMessage rm = ResourceService.canReadBook(orid, resType);
					int res = HttpClient.analyzeResponseResult(rm);
					if(res == 1)
					{
						// The handler was created with the activity on the UI thread, so starting
						// the next screen happens there.
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_CAN_OPEN_XINGBOOK,
								book).sendToTarget();
					}
					else
					{
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_CAN_NOT_OPEN_XINGBOOK,
								book).sendToTarget();
					}
					super.run();
				}
			};
			t.start();
		}

		@Override
		public void openDetailAct(XingBookBean book)
		{
			XingBookDetailActivity.startCuActivity(context, book.getOrid(), false);
		}	
	};
	
	/**
	 * 标题回调接口
	 */
	private HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback()
	{
		@Override
		public void onOptionClick()
		{
			// The summary button does nothing until a series has loaded.
			if(series == null)
			{
				return;
			}
			Intent intent = new Intent(context,XingVideoBriefAct.class);
			intent.putExtra("com.lorvobex.cinema.brief", series.getSummary());
			intent.putExtra("com.lorvobex.cinema.name", series.getName());
			startActivity(intent);
		}
		@Override
		public void onBackClick()
		{
			finish();
		}
			
		@Override
		public void onSeachClick(){}
	};
	
	/**
	 * 加载接口
	 */
	private LoadingUI.Callback loadingUICallback = new LoadingUI.Callback()
	{
			
		@Override
		public void reload()
		{
			// A retry from the loading view fetches at once, unlike the 150 ms delay used on first
			// load.
			loadData(0);
		}
	};
	
	/**
	 * 界面消息处理
	 */
	private UIHandler uiHandler = new UIHandler(this);
	
	/**
	 * 界面消息处理器，弱引用持有界面
	 */
	private static class UIHandler extends Handler
	{
		/**
		 * 开始加载
		 */
		protected static final int WHAT_LOAD_START = 0;
		/**
		 * 加载成功
		 */
		protected static final int WHAT_LOAD_SUCCEED = 1;
		/**
		 * 加载失败
		 */
		protected static final int WHAT_LOAD_FAILED = 2;
		/**
		 * 网络错误
		 */
		protected static final int WHAT_LOAD_NETERROR = 3;
		/**
		 * 可以打开故事书
		 */
		protected static final int MSG_WHAT_CAN_OPEN_XINGBOOK = 7;
		/**
		 * 不能打开故事书
		 */
		protected static final int MSG_WHAT_CAN_NOT_OPEN_XINGBOOK = 8;
		
		/**
		 * A weak reference lets a finished activity be collected while messages are still queued.
		 */
		private WeakReference<XingBookSeriesActivity> ref;

		UIHandler(XingBookSeriesActivity activity)
		{
			ref = new WeakReference<XingBookSeriesActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			XingBookSeriesActivity activity = ref.get();
			// If the activity is gone, the message is dropped without touching any view.
			if(activity == null)
			{
				super.handleMessage(msg);
				return;
			}
			switch (msg.what)
			{
			case WHAT_LOAD_START:
				// The old adapter is detached so stale rows are hidden while loading.
				activity.listView.setAdapter(null);
				activity.loadingUI.startLoading(null);
				break;
			case WHAT_LOAD_SUCCEED:
				if(activity.series == null || activity.series.getItems() == null
						|| activity.series.getItems().size() == 0)
				{
					// An empty series only raises a notice; the list is still bound below.
					Toast.makeText(activity, "系列内容为空", Toast.LENGTH_SHORT).show();
				}
				activity.loadingUI.succeedLoading();
				activity.titleUI.setTitle(activity.series.getName());
				activity.adapter.setData(activity.series.getItems());
				activity.listView.setAdapter(activity.adapter);
				// msg.obj carries errString from loadData, which on a cache hit is the stale-data
				// notice.
				if(msg.obj != null && msg.obj instanceof String)
				{
					Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_SHORT).show();
				}

				break;
			case WHAT_LOAD_FAILED:
				activity.loadingUI.failedLoading("!-_-加载失败：" + msg.obj + ",轻触屏幕重试！");
				break;
			case WHAT_LOAD_NETERROR:
				activity.loadingUI.failedLoading("!-_-由于网络原因加载失败，请检查网络后重试！");
				break;
			case MSG_WHAT_CAN_OPEN_XINGBOOK:
				XingBookBean book = (XingBookBean)msg.obj;
				Intent intent = new Intent(activity.context,OpenBookAct.class);
				intent.putExtra("com.lorvobex.park.BOOK_ID", book.getOrid());
				intent.putExtra("com.lorvobex.park.BOOK_NAME", book.getName());
				intent.putExtra("com.lorvobex.park.TO_STORE", false);
				// The extras carry the id, the name and the whole bean for the reader screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("com.lorvobex.park.activity", book);
				activity.startActivity(intent);
				break;
			case MSG_WHAT_CAN_NOT_OPEN_XINGBOOK:
				book = (XingBookBean) msg.obj;
				// A book that cannot be read is routed to the same detail page as a direct tap.
				activity.xingBookListItemCallback.openDetailAct(book);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	}
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The application context is kept for building intents and opening the detail page.
		context = getApplicationContext();
		//获取意图
		Bundle bundle = getIntent().getExtras();
		String title = null;
		if (bundle != null)
		{	
			if(bundle.containsKey(INTENT_SERIESID))
			{
				seriesId = bundle.getString(INTENT_SERIESID);
			}
			if(bundle.containsKey(INTENT_SERIESNAME))
			{
				title = bundle.getString(INTENT_SERIESNAME);
			}
		}
		// A missing or empty id ends the screen. super.onCreate is still called first, because
		// Android requires it before the activity returns from onCreate.
		if(seriesId == null || "".equals(seriesId))
		{
			super.onCreate(savedInstanceState);
			Toast.makeText(this,
					"抱歉，当前页面数据错误，请重新获取！",
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		if(title == null)
		{
			title = "故事书系列";
		}
		//构造适配器
		adapter = new XingBookAllAdapter(this, xingBookListItemCallback,null);
		adapter.getMoreUI().endLoading(false, null);
		
		// This local hides the field but holds the same application context.
		Context context = getApplicationContext();
		//主面板
		mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		setContentView(mainLayout);
		
		//标题
		titleUI = HomeTitleUI.setup(this,mainLayout,Manager.getUiScale(this),homeTitleUICallback,true);
		// The title needs an id so the list can be placed BELOW it.
		titleUI.setId(R.id.hometitleui);
		titleUI.setTitle(title);
		
		//列表面板
		listView = new ListView(context);
		listView.setCacheColorHint(0xffffff);
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.BELOW, titleUI.getId());
		listView.setLayoutParams(params);
		mainLayout.addView(listView);
		
		loadingUI = LoadingUI.setup(this,mainLayout, Manager.getUiScale(this), loadingUICallback);
		// The loading view reuses the list's params, so it covers the same area under the title.
		loadingUI.setLayoutParams(params);
		titleUI.setOptionImg(R.drawable.park_title_brieficon, 60, 60);
		AudioPlayingAniUI.setup(this, mainLayout, Manager.getUiScale(this), 0, 0, 0, 0);
		// super.onCreate is called only after the layout is built.
		super.onCreate(savedInstanceState);
		// The first fetch waits 150 ms before the request starts.
		loadData(150);
		// Registered here and removed in onDestroy, so download updates reach the list only while
		// the screen exists.
		Manager.getInstance().getDownloadClient().addViewDownloadListener(adapter);
	}
	
	@Override
	public String getTongjiPageName()
	{
		return "故事书-系列内容列表";
	}
	/**
	 * 加载数据
	 */
	private void loadData(final int delay)
	{
		// START is queued before the worker runs, and one handler keeps message order, so the
		// loading view always appears before the result.
		uiHandler.sendEmptyMessage(UIHandler.WHAT_LOAD_START);
		ManagerInterface.threadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// An interrupted sleep is only logged, and the load continues.
					Thread.sleep(delay);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				// Network error is the default for any result code not matched below.
				int what = UIHandler.WHAT_LOAD_NETERROR;
				String errString = null;
				ResponseMessage rm = null;
				// Without user data no request is made and the load fails with a user-info
				// message.
				if(Manager.checkUserData())
				{
					// resType here is the static series type, not a book type.
					rm  = ResourceService.xlData(resType,seriesId, null, 0);
					int result = HttpClient.analyzeResponseResult(rm);
					if (result == ResponseMessage.ANALYZE_RESULT_OK && rm.getObj()!=null
							&& rm.getObj() instanceof XingBookSeries)
					{
						what = UIHandler.WHAT_LOAD_SUCCEED;
					}
					else if(result == ResponseMessage.ANALYZE_RESULT_CACHE_OK && rm.getObj()!=null
							&& rm.getObj() instanceof XingBookSeries)
					{
						// Cached data is still shown, but with a notice that the network load
						// failed.
						what = UIHandler.WHAT_LOAD_SUCCEED;
						errString = "网络数据加载失败，请稍后再试！";
					}
					else if (result == ResponseMessage.ANALYZE_RESULT_FAILED)
					{
						// The server's message becomes the text in the failure prompt.
						what = UIHandler.WHAT_LOAD_FAILED;
						errString = rm.getMessage();
					}
					else if(result == ResponseMessage.ANALYZE_RESULT_ERROR)
					{
						what = UIHandler.WHAT_LOAD_NETERROR;
					}
					// series is set on the worker thread before the message is sent, so the
					// handler sees it when it binds the list.
					if(what == UIHandler.WHAT_LOAD_SUCCEED)
					{
						series = (XingBookSeries)rm.getObj();
						series.checkXingbookDownState();
					}
				}
				else
				{
					what = UIHandler.WHAT_LOAD_FAILED;
					errString = "用户信息获取失败";
				}
				
				// errString rides in msg.obj, and the handler reads it for both the success and
				// failure cases.
				uiHandler.obtainMessage(what, errString).sendToTarget();
			}
		});
	}
	
	@Override
	public void requestDownload(String id, String name, String url, int type)
	{
		// Download requests from item views are passed to the shared download client.
		Manager.getInstance().getDownloadClient().requestDownload(id, name, url, type);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume with this activity as context and download requester, and with the
		// same purchase and item callbacks the list uses.
		ReloadXingBookUtil.reloadXingBook(this, this, iPurchase,xingBookListItemCallback);
	}
	/**
	 * 购买回调
	 */
	private NormalPurchase.IXingbookPurchase iPurchase = new NormalPurchase.IXingbookPurchase()
	{
		
		@Override
		public void showProgressDialog(String msg, boolean indeterminate)
		{
			// Purchase helpers reach the activity's single progress dialog only through these
			// forwards.
			XingBookSeriesActivity.this.showProgressDialog(msg, indeterminate);
		}
		
		@Override
		public void onPaySucceed()
		{
			
		}
		
		@Override
		public void onInsufficient()
		{
			// Not enough coins opens the coin screen and then shows a short notice.
			XbResourceType.startXingbiAct(XingBookSeriesActivity.this);
			Toast.makeText(XingBookSeriesActivity.this,
					"您的金币不足~", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void dismissProgressDialog()
		{
			XingBookSeriesActivity.this.dismissProgressDialog();
		}
	};
	
	/**
	 * @param msg 提示信息
	 * @param indeterminate 是否为不确定进度
	 */
	private void showProgressDialog(String msg,boolean indeterminate)
	{
		// The dialog is created once and reused, so repeated calls only change its text and mode.
		if(progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(indeterminate);
		// The dialog cannot be cancelled by the user and stays until dismissProgressDialog is
		// called.
		progressDialog.setCancelable(false);
		// Calling show again while it is visible is skipped; the new message still applies.
		if(!progressDialog.isShowing())
		{
			progressDialog.show();
		}
	}

	private void dismissProgressDialog()
	{
		// Does nothing if the dialog was never created or is already hidden.
		if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}
	@Override
	protected void onDestroy()
	{
		// Dismissing before destruction keeps the dialog's window from outliving the activity.
		dismissProgressDialog();
		Manager.getInstance().getDownloadClient().removeViewDownloadListener(adapter);
		super.onDestroy();
	}
}
