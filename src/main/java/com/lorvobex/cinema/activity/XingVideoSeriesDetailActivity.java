/*
 * Shows a video series detail screen: a header with image, owner, time, view count, brief and a
 * collect toggle, then a paged list of the series items. onCreate builds the layout in code, hides
 * the list and calls loadData, which fetches the first page on the shared thread pool. The worker
 * posts a result code to UIHandler, which fills the header and adapter on the main thread and
 * advances currentPage. getMoreData fetches later pages when the list stops at its end or the
 * adapter asks, with the loadingMore flag allowing one such fetch at a time. Collect state is
 * redrawn on CollectReceiver broadcasts, registered in onCreate and unregistered in onDestroy.
 */
package com.lorvobex.cinema.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.XbResourceSeries;
import com.lorvobex.cinema.adapter.SeriesVideoAdapter;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.common.ui.LoadingMoreUI;
import com.lorvobex.park.helper.CollectedRes;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.receiver.CollectReceiver;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.ui.HomeTitleUI;
import com.lorvobex.park.ui.LoadingUI;

import java.lang.ref.WeakReference;

/**
 * 剧集详情页
 */
public class XingVideoSeriesDetailActivity  extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra keys read in onCreate; the resource type key is private, so callers outside this class
	 * set it only through startCurActivity.
	 */
	public static final String INTENT_ID = "com.lorvobex.cinema.activity.XingVideoSeriesDetailActivity.INTENT_ID";
	public static final String INTENT_NAME = "com.lorvobex.cinema.activity.XingVideoSeriesDetailActivity.INTENT_NAME";
	private static final String INTENT_RESTYPE = "com.lorvobex.cinema.activity.XingVideoSeriesDetailActivity.INTENT_RESTYPE";

	/**
	 * id
	 */
	private String seriesId;

	/**
	 * 资源类型
	 */
	private int resType=XbResourceType.getSeriesType(XbResourceType.XBRESTYPE_VIDEO);

	/**
	 * 专辑
	 */
	private XbResourceSeries series;

	/**
	 * 页码
	 */
	private int currentPage = 1;
	/**
	 * 列表适配器
	 */
	private SeriesVideoAdapter adapter;

	/**
	 * 整体布局
	 */
	private RelativeLayout mainLayout;

	/**
	 * 正在翻页
	 */
	private boolean loadingMore = false;

	/**
	 * 列表
	 */
	private ListView listView;

	/**
	 * 加载界面
	 */
	private LoadingUI loadingUI;

	/**
	 * 标题
	 */
	private HomeTitleUI titleUI;

	/**
	 * 专辑详情图片
	 */
	private ImageView  detailImg;

	private TextView title;

	/**
	 *所有者
	 */
	private TextView owner;

	/**
	 * 更新时间
	 */
	private TextView ptime;

	/**
	 * 浏览量
	 */
	private TextView pcount;

	/**
	 * 简介
	 */
	private TextView brief;

	/**
	 * 收藏图标
	 */
	private View collectIcon;

	/**
	 * 收藏文字
	 */
	private TextView collectText;

	/**
	 * 收藏广播
	 */
	private CollectReceiver collectReceiver;

	private LoadingMoreUI.Callback  loadingMoreCallback = new LoadingMoreUI.Callback() {
		@Override
		public void loadMore() {
			getMoreData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//从传递过来的数据获得id 以及 名字
		seriesId = getIntent().getStringExtra(INTENT_ID);
		// Passing the current field as the default keeps the value above when the extra is absent.
		resType = getIntent().getIntExtra(INTENT_RESTYPE, resType);
		String name = getIntent().getStringExtra(INTENT_NAME);


		Context context = getApplicationContext();
		mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		setContentView(mainLayout);

		//标题栏
		titleUI = HomeTitleUI.setup(this, mainLayout, Manager.getUiScale(this),
				homeTitleUICallback, true, false);
		titleUI.setId(R.id.hometitleui);
		// A null or empty name falls back to the fixed title until the loaded series supplies its
		// own name.
		if (name == null || "".equals(name))
			titleUI.setTitle("剧集详情");
		else
			titleUI.setTitle(name);

		//列表
		listView = new ListView(context);
		// A transparent cache hint and selector plus zero divider height leave item drawing
		// entirely to the adapter views.
		listView.setCacheColorHint(0x00ffffff);
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, titleUI.getId());
		listView.setLayoutParams(params);
		// The list stays hidden behind the loading view until WHAT_LOAD_SUCCEED makes it visible.
		listView.setVisibility(View.GONE);
		mainLayout.addView(listView);

		//监听scroll
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean mLastItemVisible = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//滚动停止在列表末尾时 加载更多
				if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
					getMoreData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

				// True when the last or second-to-last row is on screen; e.g. first 10, visible 8,
				// total 19 gives 18 >= 18, so stopping the scroll there triggers getMoreData.
				mLastItemVisible = (totalItemCount > 0)
						&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
			}
		});

		int screenWidth = Manager.getScreenWidth(this);

		//列表头部
		View headerView = View.inflate(this,
				R.layout.xingcinema_detail_listheader, null);

		detailImg = (ImageView) headerView
				.findViewById(R.id.xingcinema_detail_listheader_img);
		detailImg.getLayoutParams().width = screenWidth;//专辑图像的宽度
		// Keeps a 560:315 width-to-height ratio; a 1080 px wide screen gives 1080 * 315 / 560 =
		// 607 px.
		detailImg.getLayoutParams().height = screenWidth * 315 / 560;//专辑图像高度
		detailImg.setBackgroundColor(0xffcccccc);

		//所有者 和 更新时间
		owner = (TextView) headerView
				.findViewById(R.id.xingcinema_detail_listheader_owner);
		ptime = (TextView) headerView
				.findViewById(R.id.xingcinema_detail_listheader_ptime);

		//播放量
		pcount = (TextView) headerView
				.findViewById(R.id.xingcinema_detail_listheader_pcount);

		//brief
		brief = (TextView) headerView
				.findViewById(R.id.xingcinema_detail_listheader_brief);

		//点击查看简介
		brief.setOnClickListener(this);

		//标题
		title = (TextView) headerView
				.findViewById(R.id.xingcinema_detail_listheader_title);

		//收藏
		collectIcon = headerView
				.findViewById(R.id.xingcinema_detail_listheader_collecticon);

		float uiScale = Manager.getUiScaleX(this);

		// One listener serves both the icon and the text. It reads the current collected state to
		// choose between cancel and collect. Result messages are posted through uiHandler, so the
		// toast is shown on the main thread whichever thread calls showToast.
		View.OnClickListener collectL = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//取消收藏
				if (CollectedRes.isCollected(seriesId)) {
					CollectedRes.cancelCollectRes(resType,seriesId ,
							new CollectedRes.CallBack() {
								@Override
								public void showToast(String msg) {
									uiHandler
											.obtainMessage(
													UIHandler.WHAT_SHOW_TOAST, Toast.LENGTH_SHORT,
													0, msg).sendToTarget();
								}
							});
				} else {//收藏
					CollectedRes.collectRes(resType, seriesId,
							new CollectedRes.CallBack() {
								@Override
								public void showToast(String msg) {
									uiHandler
											.obtainMessage(
													UIHandler.WHAT_SHOW_TOAST, Toast.LENGTH_SHORT,
													0, msg).sendToTarget();
								}
							});

				}
			}
		};

		collectIcon.getLayoutParams().width = (int) (55f * uiScale);
		collectIcon.getLayoutParams().height = (int) (49f * uiScale);
		collectIcon.setOnClickListener(collectL);

		collectText = (TextView) headerView
				.findViewById(R.id.xingcinema_detail_listheader_collecttext);
		collectText.setOnClickListener(collectL);
		// Sets the initial icon and text before the receiver starts delivering changes.
		refreshCollectInfo();

		//收藏完毕

		listView.addHeaderView(headerView);

		listView.setVisibility(View.GONE);

		//加载界面
		loadingUI = LoadingUI.setup(this, mainLayout, Manager.getUiScale(this),
				loadingUICallback);
		// Reuses the list's layout params, so the loading view also sits below the title bar.
		loadingUI.setLayoutParams(params);

		//加载真实的adapter
		adapter = new SeriesVideoAdapter(this, resType, seriesId,loadingMoreCallback);
		// The adapter already knows the type and id, and gets the callback so its footer can
		// request the next page.
		listView.setAdapter(adapter);

		//加载数据
		loadData(150);

		collectReceiver = new CollectReceiver(collectReceiverCallback);
		collectReceiver.register(this);
	}

	/**
	 * 是否正在加载更多
	 */
	public synchronized boolean isLoadingMore() {
		return loadingMore;
	}

	/**
	 * 设置是否正在加载更多
     */
	public synchronized void setLoadingMore(boolean loadingMore) {
		this.loadingMore = loadingMore;
	}

	/**
	 * 获取更多数据
	 */
	public void getMoreData() {
		// Drops the call while a page fetch is running, so scroll events and the footer callback
		// cannot start duplicate requests.
		if (isLoadingMore())
			return;
		setLoadingMore(true);
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADMORE_START, 0, 0)
				.sendToTarget();
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Starts as failed with a network message; only a recognised result code changes
				// it.
				int what = UIHandler.MSG_WHAT_LOADMORE_FAILED;
				String errMsg = "由于网络原因获取数据失败！";
				ResponseMessage rm = ResourceService.xlData(resType, seriesId, null,
						currentPage);
				int analyzeResult = HttpClient.analyzeResponseResult(rm);
				if (analyzeResult == ResponseMessage.ANALYZE_RESULT_OK)
					what = UIHandler.MSG_WHAT_LOADMORE_SUCCEED;
				else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
					// Cached data counts as success. The success branch in UIHandler does not show
					// this message.
					what = UIHandler.MSG_WHAT_LOADMORE_SUCCEED;
					errMsg = "网络数据加载失败，请稍后再试！";
				} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_FAILED) {
					what = UIHandler.MSG_WHAT_LOADMORE_FAILED;
					errMsg = rm.getMessage();
				} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_ERROR) {
					what = UIHandler.MSG_WHAT_LOADMORE_FAILED;
					errMsg = "由于网络原因获取数据失败！";
				}
				// A success with no object is turned into a failure, so the handler never reads a
				// null series.
				if (what == UIHandler.MSG_WHAT_LOADMORE_SUCCEED
						&& rm.getObj() != null) {
					// Replaces the whole series with the new page; UIHandler then appends its
					// items to the adapter.
					series = (XbResourceSeries) rm.getObj();
				} else if (what == UIHandler.MSG_WHAT_LOADMORE_SUCCEED) {
					what = UIHandler.MSG_WHAT_LOADMORE_FAILED;
				}
				uiHandler.obtainMessage(what, 0, 0, errMsg)
						.sendToTarget();
				// Cleared after the message is posted, so another fetch can start only once this
				// result is queued.
				setLoadingMore(false);
			}
		});
	}

	@Override
	public String getTongjiPageName() {
		return "故事影院-专辑详情";
	}

	@Override
	protected void onDestroy() {
		collectReceiver.unRegister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Opens the brief screen with the summary and name of the most recently loaded series.
		if (v.getId() == R.id.xingcinema_detail_listheader_brief) {
			Intent intent = new Intent(this, XingVideoBriefAct.class);
			intent.putExtra("com.lorvobex.cinema.brief", series.getSummary());
			intent.putExtra("com.lorvobex.cinema.name", series.getName());
			startActivity(intent);
		}
	}

	/**
	 * Any collect or cancel broadcast redraws the toggle, whatever id or type it carries, by
	 * re-reading CollectedRes.
	 */
	CollectReceiver.Callback  collectReceiverCallback = new CollectReceiver.Callback() {

		@Override
		public void onCollect(String id, int resType) {
			refreshCollectInfo();
		}

		@Override
		public void onCancelCollect(String id, int resType) {
			refreshCollectInfo();
		}
	};

	HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {

		@Override
		public void onSeachClick() {
		}

		@Override
		public void onBackClick() {
			finish();
		}

		@Override
		public void onOptionClick() {
		}
	};


	/**
	 * 加载失败
	 */
	LoadingUI.Callback  loadingUICallback = new LoadingUI.Callback() {

		@Override
		public void reload() {
			// Retry from the failed loading view, with no delay.
			loadData(0);
		}
	};

	/**
	 * 加载数据
     */
	private void loadData(final int delay) {
		uiHandler.sendEmptyMessage(UIHandler.WHAT_LOAD_START);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Stays as a network error when the result is ANALYZE_RESULT_ERROR or
				// unrecognised.
				int what = UIHandler.WHAT_LOAD_NETERROR;
				String errMsg = null;
				// User data must be available before fetching; otherwise the load fails with its
				// own message.
				if (Manager.checkUserData()) {

					ResponseMessage rm = ResourceService.xlData(resType, seriesId, null,
							currentPage);
					int analyzeResult = HttpClient.analyzeResponseResult(rm);
					if (analyzeResult == ResponseMessage.ANALYZE_RESULT_OK)
						what = UIHandler.WHAT_LOAD_SUCCEED;
					else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
						what = UIHandler.WHAT_LOAD_SUCCEED;
						errMsg = "网络数据加载失败，请稍后再试！";
					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_FAILED) {
						what = UIHandler.WHAT_LOAD_FAILED;
						errMsg = rm.getMessage();
					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_ERROR) {
						what = UIHandler.WHAT_LOAD_NETERROR;
					}

					// On success with a null object, series keeps its earlier value; if that is
					// null, the handler reports empty data.
					if (what == UIHandler.WHAT_LOAD_SUCCEED && rm.getObj() != null) {

						series = (XbResourceSeries) rm.getObj();

					}
				} else {
					what = UIHandler.WHAT_LOAD_FAILED;
					errMsg = "获取用户收藏数据失败";
				}

				// errMsg travels as obj. On success it is non-null only for cached data and is
				// then shown as a toast.
				uiHandler.obtainMessage(what, errMsg).sendToTarget();
			}
		});
	}

	private UIHandler uiHandler = new UIHandler(this);

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * alive; if the activity is gone, the message is ignored.
	 */
	private static class UIHandler extends Handler {

		protected static final int WHAT_LOAD_START = 0;

		protected static final int WHAT_LOAD_SUCCEED = 1;

		protected static final int WHAT_LOAD_FAILED = 2;


		protected static final int MSG_WHAT_LOADMORE_START = 5;
		protected static final int MSG_WHAT_LOADMORE_SUCCEED = 6;
		protected static final int MSG_WHAT_LOADMORE_FAILED = 7;


		protected static final int WHAT_LOAD_NETERROR = 3;

		protected static final int WHAT_SHOW_TOAST = 4;

		private WeakReference<XingVideoSeriesDetailActivity> ref;

		UIHandler(XingVideoSeriesDetailActivity act) {
			super();
			ref = new WeakReference<XingVideoSeriesDetailActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			XingVideoSeriesDetailActivity act = ref.get();
			if (act == null) {
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
				case WHAT_LOAD_START:
					// Detaching the adapter while loading means the list is rebuilt from scratch
					// when WHAT_LOAD_SUCCEED sets it again.
					act.listView.setAdapter(null);
					act.listView.setVisibility(View.GONE);
					act.loadingUI.startLoading(null);
					break;
				case WHAT_LOAD_SUCCEED:
					if (act.series == null) {
						act.loadingUI
								.failedLoading("!-_-加载失败：数据为空,轻触屏幕重试！");
						break;
					}
					act.loadingUI.succeedLoading();//成功加载

					//头部数据
					act.owner.setText(act.series.getOwner()==null?"":"©"+act.series.getOwner());
					act.ptime
							.setText(StringUtil.toDateString(act.series.getPtime()));

					//brief 点击查看详情
					act.brief
							.setText(act.series.getBrief() + "『点击查看详情』");

					act.titleUI.setTitle(act.series.getName());//标题
					//播放量
					act.pcount.setText(StringUtil.getViewNumString(act.series
							.getPoint()));
					//标题
					act.title.setText(act.series.getName());

					//图片加载
					act.detailImg
							.setScaleType(ImageView.ScaleType.FIT_XY);
					ImageHelper.setImageWithCache(
							act.series.getThumbUrl(true),
							act.detailImg, -1, true, false, 0f);

					act.listView.setVisibility(View.VISIBLE);

					act.adapter.setData(act.series.getItems());
					act.listView.setAdapter(act.adapter);

					if(msg.obj!=null&&msg.obj instanceof String)
						Toast.makeText(act, (String) msg.obj,Toast.LENGTH_SHORT).show();

					// A first page with fewer than 20 items ends the footer. Zero items or null
					// shows the empty text; e.g. 12 items shows the slogan.
					if(act.series.getItems() == null
                            || act.series.getItems().size() < 20){
						act.adapter
								.getMoreUI()
								.endLoading(
										false,
										act.series.getItems() == null || act.series.getItems().size()==0?"没有内容哦~~":act.getString(R.string.app_slogan));
					}

					// After the first page succeeds, the next getMoreData asks for page 2.
					act.currentPage++;
					break;
				case WHAT_LOAD_FAILED:
					act.loadingUI.failedLoading("!-_-加载失败："
							+ (String) msg.obj + ",轻触屏幕重试！");
					break;
				case WHAT_LOAD_NETERROR:
					act.loadingUI.failedLoading("!-_-由于网络原因加载失败，请检查网络后重试！");
					break;
				case WHAT_SHOW_TOAST:
					if(msg.obj!=null&&msg.obj instanceof String)
						Toast.makeText(act, (String) msg.obj, msg.arg1).show();
					break;
				// ------------------------加载更多分割线------------------------//
				case MSG_WHAT_LOADMORE_START:
					act.adapter.getMoreUI().startLoading();
					break;
				case MSG_WHAT_LOADMORE_SUCCEED:
					// Ends the footer with false when the page has fewer than 10 items; e.g. 7
					// items gives false, and the items are still appended.
					boolean hasData = act.series.getItems().size() > 0;
					act.adapter
							.getMoreUI()
							.endLoading(
									act.series.getItems().size() < 10 ? false
											: true, null);
					if (hasData)
						act.adapter.addData(act.series.getItems());
					else {
						// An empty page with no earlier items shows the slogan as the footer's
						// final text.
						if (!act.adapter.hasData())
							act.adapter
									.getMoreUI()
									.endLoading(
											false,
											act.getString(R.string.app_slogan));
					}
					// The page number moves only on a page of at least 10 items, so a shorter page
					// is requested again on the next load.
					if (act.series.getItems().size() >= 10 )
						act.currentPage++;
					break;
				case MSG_WHAT_LOADMORE_FAILED:
					// On failure the footer is ended with true and the slogan text.
					act.adapter.getMoreUI()
							.endLoading(true,
									act.getString(R.string.app_slogan));
					break;
				// ------------------------加载更多分割线------------------------//
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * 刷新收藏
	 */
	public void refreshCollectInfo() {
		// Returns silently if called before the header views are bound.
		if (collectIcon == null || collectText == null)
			return;
		if (CollectedRes.isCollected(seriesId)) {
			collectIcon
					.setBackgroundResource(R.drawable.park_audio_albumdetail_albumcollected);
			collectText.setText("取消收藏");
		} else {
			collectIcon
					.setBackgroundResource(R.drawable.park_audio_albumdetail_albumuncollect);
			collectText.setText("收藏专辑");
		}
	}

	/**
	 * 跳转到当前的页面
	 * @param context 上下文
	 * @param resType 资源类型
	 * @param orid ID
	 * @param name 名称
	 */
	public static final void startCurActivity(Context context, int resType,String orid,
											  String name) {
		Intent intent = new Intent(context, XingVideoSeriesDetailActivity.class);
		intent.putExtra(INTENT_RESTYPE, resType);
		intent.putExtra(INTENT_ID, orid);
		intent.putExtra(INTENT_NAME, name);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

}
