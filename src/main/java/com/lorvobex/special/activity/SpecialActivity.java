/*
 * Shows a course package detail screen with a collapsing header, tabbed body, share and back
 * buttons and a bottom buy bar, all built in onCreate partly in code and partly from an inflated
 * layout. onResume calls getData on the first resume and again after the buy flow opens the pay
 * screen. getData fetches the details on the shared thread pool into the data list and posts the
 * outcome to UIHandler on the main thread. UIHandler switches views between loading, failed and
 * loaded states, reads the package bean out of data, may start sign-in or the pay screen when
 * needBuy is "1", and finally calls setDetailBG. setDetailBG downloads the cover on a separate
 * thread and posts a message that sets a blurred copy as the header background.
 */
package com.lorvobex.special.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.ShareData;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.migu.util.ReloadXingBookUtil;
import com.lorvobex.park.activity.SNSShareActivity;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.bean.XbResourceBlockTitle;
import com.lorvobex.park.helper.FilterHelper;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.service.UserService;
import com.lorvobex.park.ui.LoadingUI;
import com.lorvobex.service.download.DownloadRequestInterface;
import com.lorvobex.special.bean.SpecialBean;
import com.lorvobex.special.helper.GaussUtils;
import com.lorvobex.special.ui.PackageDetailsInfoUI;
import com.lorvobex.special.ui.SpecialBodyBriefUI;
import com.lorvobex.special.ui.SpecialBodyUI;
import com.lorvobex.ui.utilsUI.BuyButtonUI;
import com.lorvobex.util.StorageUtils;
import com.lorvobex.xingbook.activity.XingBookPayActivity;
import com.lorvobex.xingbook.adapter.ContentViewAdapter;
import com.lorvobex.xingbook.adapter.RecyclerViewAdapter;
import com.lorvobex.xingbook.helper.NormalPurchase;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 宝宝爱学课程包详情 */
public class SpecialActivity extends AppCompatActivity implements DownloadRequestInterface, AppBarLayout.OnOffsetChangedListener {
	/**
	 * Optional extra keys. onCreate reads each one only when the bundle contains it, so a missing
	 * key leaves the field at its previous value.
	 */
	public static final String INTENT_NAME ="com.lorvobex.special.activity.SpecialActivity.INTENT_NAME";
	public static final String INTENT_ORID = "com.lorvobex.special.activity.SpecialActivity.INTENT_ORID";
	public static final String INTENT_TOPICTYPE = "com.lorvobex.special.activity.SpecialActivity.TOPCITYPE";
	/**
	 * When this extra is "1", the load-success step starts sign-in or opens the pay screen on its
	 * own once the details have arrived.
	 */
	public static final String INTENT_NEEDBUY="com.lorvobex.special.activity.SpecialActivity.NEEDBUY";
	private static final int BASE_TITLE_TEXT_SIZE = 32;
	/**
	 * The title's pixel size is this base value times uiScale; for example, a uiScale of 0.5 gives
	 * 19.2 px.
	 */
	private static final float BASE_TITLE_TEXTSIZE = 38.4F;
	/**
	 * Static, so every instance and the static UIHandler share it. A value set by one launch stays
	 * until the success handler or the sign-in handler clears it, or until a later intent that
	 * carries the key overwrites it.
	 */
	private static String needBuy="";
	private String name;//课程包名称
	private String specialOrid;//课程包orid
	private String topicType;
	private RelativeLayout mainLayout;
	private LinearLayout mainLayout1;
	/**
	 * Filled by ResourceService.newSpecialDetailData on a pool thread and read by the success
	 * case, which takes index 1 as the XbResourceBlock holding the package bean.
	 */
	private ArrayList<Object> data;  // 课程包详情信息 介绍  内容目录标题  包内容信息
	private LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> urlData;
	private LoadingUI loadingUI;
	private ProgressDialog progressDialog = null;
	private ImageView backView, shareView; // 返回、分享
	private TextView titleTextView;//课程包名称
	private LinearLayout tabHeadLayout, tabHeadLayout1;//切换选项卡
	private RelativeLayout tab1Layout, tab2Layout, tempLayout;// 简介  内容按钮 （布局）
	private TextView tab1, tab2;//简介  内容 （按钮）
	private BuyButtonUI buyButton; // 购买
	private PackageDetailsInfoUI detailsInfoUI; // 课程包简介
	private SpecialBodyUI bodyUI;
	private Activity act = this;
	/**
	 * Static and created lazily by either buy path. UIHandler passes it to
	 * UserService.doMiguSSOHandler with every message, so it outlives any single activity
	 * instance.
	 */
	private static AuthnHelper authnHelper;
	private Bitmap bitmap;
	private SpecialBean special;
	/**
	 * Gates getData in onResume so that the details load on the first resume and again after the
	 * buy callback sets it back to true.
	 */
	private boolean isfirst = true;
	/**
	 * Buy bar handler. A signed-out user goes to sign-in with uiHandler as the result target, and
	 * the handler then reloads the details. A signed-in user goes straight to the pay screen with
	 * the current bean.
	 */
	public BuyButtonUI.Callback callback = new BuyButtonUI.Callback() {
		@Override
		public void showBuyAct() {
			MobclickAgent.onEvent(SpecialActivity.this, "clickKidpakageBuy");
			//购买
			if(!Manager.accountInfo.isLogin()){
				if(authnHelper==null){
                    authnHelper=new AuthnHelper(act);
                }
                UserService.getInstance().doMiguSSO(authnHelper,uiHandler);
			}else{
				Intent intent = new Intent(getApplicationContext(),
						XingBookPayActivity.class);
				intent.putExtra("special", special);
				startActivity(intent);
				// Returning from the pay screen triggers onResume, which fetches the details again
				// so a completed purchase hides the buy bar.
				isfirst = true;
			}
		}
	};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if(bundle.containsKey(INTENT_NAME)){
				name = bundle.getString(INTENT_NAME);
			}
            if (bundle.containsKey(INTENT_ORID)) {
                specialOrid = bundle.getString(INTENT_ORID);
            }
			if(bundle.containsKey(INTENT_TOPICTYPE)){
				topicType = bundle.getString(INTENT_TOPICTYPE);
			}
			if(bundle.containsKey(INTENT_NEEDBUY)){
				needBuy=bundle.getString(INTENT_NEEDBUY);
			}
        }
		//设置布局
        final float uiScale = Manager.getUiScale(this);
        mainLayout = new RelativeLayout(context);
        data = new ArrayList<Object>();
		urlData = new LinkedHashMap<>();
        setContentView(mainLayout);
		tempLayout = new RelativeLayout(context);
		LayoutParams params8 = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 222 is the id later given to buyButton. RelativeLayout resolves the rule by sibling id
		// at layout time, so the button can be added after this view.
		params8.addRule(RelativeLayout.ABOVE, 222);
		params8.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tempLayout.setLayoutParams(params8);
		mainLayout.addView(tempLayout);
		// Inflating with attachToRoot true puts the toolbar, app bar, tab view and ViewPager under
		// tempLayout, which lets the findViewById calls below find them.
		LayoutInflater.from(SpecialActivity.this).inflate(R.layout.layout_collapsing,tempLayout, true);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		// Clears the toolbar's default start inset, so the back button's 24 * uiScale margin is
		// measured from the real edge.
		toolbar.setContentInsetsAbsolute(0,0);
		collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.toolbar_layout);
		app_bar = (AppBarLayout)findViewById(R.id.app_bar);
		tabHeadLayout1 = (LinearLayout) findViewById(R.id.tabview);
		RelativeLayout nestedImageView = (RelativeLayout) findViewById(R.id.nestedImageView);
		setSupportActionBar(toolbar);
		//标题
		RelativeLayout special_top_title= (RelativeLayout) findViewById(R.id.special_top_title);
		backView = new ImageView(context);
		backView.setId(R.id.special_top_title_back);
		backView.setScaleType(ScaleType.FIT_XY);
		backView.setImageResource(R.drawable.top_btn_back);
		LayoutParams params10 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params10.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params10.addRule(RelativeLayout.CENTER_VERTICAL);
		params10.leftMargin = (int) (24F * uiScale);
		backView.setLayoutParams(params10);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		special_top_title.addView(backView);
		shareView = new ImageView(context);
		shareView.setId(R.id.special_top_title_share);
		shareView.setScaleType(ScaleType.FIT_XY);
		shareView.setImageBitmap(Manager.decodeBitmap(getResources(), R.drawable.park_xingbook_detail_share));
		LayoutParams params101 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params101.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params101.addRule(RelativeLayout.CENTER_VERTICAL);
		params101.rightMargin = (int) (24F * uiScale);
		shareView.setLayoutParams(params101);
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SpecialActivity.this, "clickKidpakageShare");
				// special stays null until the first successful load, so tapping share before then
				// only shows a toast.
				if(special == null){
					Toast.makeText(getApplicationContext(), "参数错误", Toast.LENGTH_SHORT).show();
				}else {
					ShareData data = new ShareData(XbResourceType.XBRESTYPE_SPECIAL,
							special.getOrid(), special.getName(), special.getBrief(), special.getThumbUrl(true));
					SNSShareActivity.share(SpecialActivity.this, data, null);
				}
			}
		});
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		titleTextView.setSingleLine();
		titleTextView.setEllipsize(TextUtils.TruncateAt.END);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
		//切换选项卡
		tabHeadLayout = new LinearLayout(context);
		tabHeadLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams tavparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tabHeadLayout.setLayoutParams(tavparams);
		tabHeadLayout.setBackgroundColor(Color.WHITE);
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		// The bottom padding equals the buy bar height of 100 * uiScale.
		mViewPager.setPadding(0,0,0,(int) (100 * uiScale));
		//简介
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mRecyclerView = new RecyclerView(this);
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setHasFixedSize(true);
		listData = new ArrayList<>();
		briefUI = new SpecialBodyBriefUI(this,uiScale);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		briefUI.setLayoutParams(params1);
		//内容
		mContentView = new RecyclerView(this);
		LinearLayoutManager mCLayoutManager = new LinearLayoutManager(this);
		mContentView.setLayoutManager(mCLayoutManager);
		mContentView.setHasFixedSize(true);
		adapter = new ContentViewAdapter(this);
		//头部图片简介
		detailsInfoUI = new PackageDetailsInfoUI(this, uiScale);
		detailsInfoUI.setId(R.id.special_details_view);
		RelativeLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (460 * uiScale));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		detailsInfoUI.setLayoutParams(params);
		nestedImageView.addView(detailsInfoUI);
		//正文
		bodyUI = new SpecialBodyUI(this,uiScale,mViewPager,tabHeadLayout1);
		//控制选项卡点击事件处理
		tab1Layout = new RelativeLayout(context);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (110 * uiScale));
		params3.weight = 1;
		tab1Layout.setLayoutParams(params3);
		tabHeadLayout.addView(tab1Layout);
		tab1 = new TextView(context);
		tab1.setId(333);
		tab1.setSingleLine();
		tab1.setText("简介");
		tab1.setBackgroundResource(R.drawable.bg_yellow);
		tab1.setEllipsize(TextUtils.TruncateAt.END);
		tab1.setTextColor(Color.BLACK);
		tab1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30F * uiScale);
		tab1.setGravity(Gravity.CENTER);
		LayoutParams params4 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params4.addRule(RelativeLayout.CENTER_IN_PARENT);
		tab1.setLayoutParams(params4);
		tab1Layout.addView(tab1);
		tab2Layout = new RelativeLayout(context);
		LinearLayout.LayoutParams params31 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (110 * uiScale));
		params31.weight = 1;
		tab2Layout.setLayoutParams(params31);
		tabHeadLayout.addView(tab2Layout);
		tab2 = new TextView(context);
		tab2.setId(444);
		tab2.setSingleLine();
		tab2.setText("内容");
		tab2.setEllipsize(TextUtils.TruncateAt.END);
		tab2.setTextColor(Color.BLACK);
		tab2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30F * uiScale);
		tab2.setGravity(Gravity.CENTER);
		LayoutParams params11 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params11.addRule(RelativeLayout.CENTER_IN_PARENT);
		tab2.setLayoutParams(params11);
		tab2Layout.addView(tab2);
		View lineview = new View(context);
		// The divider is a fixed 1 px tall and is not scaled by uiScale.
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lineview.setLayoutParams(lparams);
		lineview.setBackgroundColor(0xFFEDEBEC);
		tabHeadLayout1.addView(lineview);
		//正文布局
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bodyUI.setLayoutParams(params2);
		//购买按钮
		buyButton = new BuyButtonUI(this, uiScale, callback);
        // This id must match the ABOVE rule placed on tempLayout.
        buyButton.setId(222);
        LayoutParams params5 = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (100 * uiScale));
        params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buyButton.setLayoutParams(params5);
        mainLayout.addView(buyButton);
		// 加载界面
		loadingUI = LoadingUI.setup(this, mainLayout, uiScale, loadingUICallback);
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		loadingUI.setLayoutParams(params6);
        loadingUI.bringToFront();
    }

    @Override
	public void onResume() {
		super.onResume();
        if (isfirst) {
            getData();
            isfirst = false;
        }
		String tongjiName = getTongjiPageName();
		if (tongjiName != null) {
			MobclickAgent.onPageStart(getTongjiPageName());
			MobclickAgent.onResume(this);
		}
		app_bar.addOnOffsetChangedListener(this);
		// 加载失败时重新加载
		if (loadingUI.isFailed()) {
			loadingUICallback.reload();
		}
		// 重新打开金币界面之后的刷新回调
		ReloadXingBookUtil.reloadXingBook(this, this, iPurchase, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		String tongjiName = getTongjiPageName();
		if (tongjiName != null) {
			MobclickAgent.onPageEnd(getTongjiPageName());
			MobclickAgent.onPause(this);
		}
	}

	/**
	 * The page name is a constant and never null, so the analytics branches in onResume and
	 * onPause always run.
	 */
	public String getTongjiPageName() {
		return "包月包详情页面";
	}
	// 加载ProgressDialog
	private void showProgressDialog(String message, boolean cancelable) {
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(cancelable);
		progressDialog.setCancelable(false);
		if (!progressDialog.isShowing())
			progressDialog.show();
	}
	// 取消ProgressDialog
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Queues LOADING_START before the pool task, so the loading state is applied before any result
	 * message. The pool thread fills data and then posts exactly one success or failure message
	 * carrying a text.
	 */
	public void getData() {
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START, 0, 0).sendToTarget();
		ManagerInterface.threadPool.execute(new Runnable() { // 线程池处理
			@Override
			public void run() {
				// These defaults cover a status code matching none of the four branches, which
				// ends as a failure with the user-data text.
				int what = UIHandler.MSG_WHAT_LOAD_FAILED;
				String message = "用户数据加载失败，轻触屏幕重试！";
				// When the user data check fails, the request is skipped and a failure is posted
				// directly.
				if (Manager.checkUserData()) {
					ResponseMessage rm = ResourceService.newSpecialDetailData(data, specialOrid);// 课程包详情信息
					FilterHelper.getIndex1ByFile(Constant.INDEX_FILE, data, rm);
					int statusCode = HttpClient.analyzeResponseResult(rm);
					// For example, ANALYZE_RESULT_CACHE_OK still posts success, so cached data is
					// shown. The network text set in that branch is not displayed, because only
					// the failure case reads msg.obj.
					if (statusCode == ResponseMessage.ANALYZE_RESULT_OK) {
						what = UIHandler.MSG_WHAT_LOAD_SUCCEED;
					} else if (statusCode == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
						// 网络异常时同样按加载成功处理
						what = UIHandler.MSG_WHAT_LOAD_SUCCEED;
						message = "网络数据加载失败，请稍后再试！";
					} else if (statusCode == ResponseMessage.ANALYZE_RESULT_FAILED) {
						what = UIHandler.MSG_WHAT_LOAD_FAILED;
						message = rm.getMessage();
					} else if (statusCode == ResponseMessage.ANALYZE_RESULT_ERROR) {
						what = UIHandler.MSG_WHAT_LOAD_FAILED;
						message = "由于网络原因获取数据失败，轻触屏幕重试！";
					}
				} else {
					what = UIHandler.MSG_WHAT_LOAD_FAILED;
					message = "用户数据加载失败，轻触屏幕重试！";
				}
				uiHandler.obtainMessage(what, 0, 0, message).sendToTarget();
			}
		});
	}

	/**
	 * 界面消息处理
	 */
	private UIHandler uiHandler = new UIHandler(this);
	/**
	 * Static and holding only a WeakReference, so queued messages do not keep a finished activity
	 * alive. Once the reference is cleared, each message is passed to the superclass and otherwise
	 * dropped.
	 */
	private static class UIHandler extends Handler {
		protected static final int MSG_WHAT_LOADING_START = 1;
		protected static final int MSG_WHAT_LOAD_FAILED = 2;
		protected static final int MSG_WHAT_LOAD_SUCCEED = 3;
		protected static final int MSG_CHANGE_DETAILS_BG=4;//设置图片背景为高斯模糊
		private WeakReference<SpecialActivity> ref;
		private boolean noData = false;
		public UIHandler(SpecialActivity act) {
			super();
			this.ref = new WeakReference<SpecialActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			SpecialActivity act = ref.get();
			if (act == null) {
				super.handleMessage(msg);
				return;
			}
            // Every message is first offered to the sign-in handler. When it reports the message
            // as handled, the switch is skipped and the details are fetched again, which replays
            // the needBuy step on success.
            if (UserService.doMiguSSOHandler(msg, authnHelper, act)) {
                // a declined sign-in ends the automatic buy, or the reload would ask again
                if (!Manager.accountInfo.isLogin()) needBuy = "";
                act.getData();
                return ;
            }
			switch (msg.what) {
			// All content is hidden while loading so that views from a previous load do not show
			// behind the spinner.
			case MSG_WHAT_LOADING_START:// 开始加载
				act.bodyUI.setVisibility(View.GONE);
				act.buyButton.setVisibility(View.GONE);
				act.detailsInfoUI.setVisibility(View.GONE);
				act.tempLayout.setVisibility(View.GONE);
				act.loadingUI.startLoading(null);
				break;
			case MSG_WHAT_LOAD_FAILED:// 加载失败
				act.bodyUI.setVisibility(View.GONE);
				act.buyButton.setVisibility(View.GONE);
				act.detailsInfoUI.setVisibility(View.GONE);
				act.tempLayout.setVisibility(View.GONE);
				act.loadingUI.failedLoading((String) msg.obj);
				break;
			case MSG_WHAT_LOAD_SUCCEED:// 加载成功
                act.tempLayout.setVisibility(View.VISIBLE);
				// Success requires data to hold an XbResourceBlock at index 1 whose first content
				// is a SpecialBean. Any other shape throws here on the main thread.
				XbResourceBlock bt = (XbResourceBlock) act.data.get(1);
				act.special = (SpecialBean) bt.getContents().get(0);
				/*处理之前购买的包月包 保存到本地的*/
				if(StorageUtils.getConfig4String(act, "0c7a8b878e5a4210b8c422e0997d02db").equals("1")){
					act.special.setState(1);
				}
				act.special.setOrid("0c7a8b878e5a4210b8c422e0997d02db");
				act.special.setSpecialBrief(bt.getSpecialBrief());
				act.special.setContentBrief(bt.getContentBrief());
				// The buy bar shows only when Constant.pricetype is not 1 and the package is not
				// bought. For example, pricetype 0 with state 0 shows the bar and passes it the
				// bean.
				if (Constant.pricetype!=1 && act.special.getState()!=1) {//包月包未购买，开启包月购买界面
					act.buyButton.setVisibility(View.VISIBLE);
                    act.buyButton.setData(act.special);
				} else {//屏蔽
					act.buyButton.setVisibility(View.GONE);
				}
				act.bodyUI.setVisibility(View.VISIBLE);
				act.detailsInfoUI.setVisibility(View.VISIBLE);
                act.detailsInfoUI.setData(act.special);
				act.bodyUI.setData(act.data,act.special);
                act.loadingUI.succeedLoading();
				act.titleTextView.setText("爱学包");
				// This call must come after special is assigned, because the background thread
				// reads special's thumbnail URL.
				act.setDetailBG();
				// When the user is signed out, sign-in starts with this handler as target, and the
				// method returns before super.handleMessage. The sign-in result then comes back
				// through doMiguSSOHandler, which reloads the details and reaches this step again.
				// When the user is signed in, the pay screen opens and needBuy is cleared so later
				// reloads do not reopen it.
				if(needBuy.equals("1")){
					if(!Manager.accountInfo.isLogin()){
						if(authnHelper==null){
                            authnHelper=new AuthnHelper(act);
                        }
						UserService.getInstance().doMiguSSO(authnHelper, this);
						return;
					}else{
						Intent intent = new Intent(act,XingBookPayActivity.class);
						intent.putExtra("special", act.special);
						act.startActivity(intent);
						needBuy="";
					}
				}
				break;
			case MSG_CHANGE_DETAILS_BG:
				// The bitmap is null when the download failed or the stream could not be decoded,
				// and the header then keeps its existing background.
				if(act.bitmap != null){
					Drawable drawable = GaussUtils.BoxBlurFilter(act.bitmap);
					act.detailsInfoUI.setBackground(drawable);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	/**
	 * 加载课程封面图片
	 * 设置高斯模糊背景图
	 */
	public void setDetailBG(){
		// Uses a new thread rather than the pool. bitmap is written on that thread and read by the
		// handler only after the posted message arrives. URL and IO errors are swallowed, so no
		// message is sent and the header stays as it was.
		new Thread(){
			public void run() {
				try {
					URL url = new URL(special.getThumbUrl(true));
					InputStream is = url.openStream();
					bitmap = BitmapFactory.decodeStream(is);
					uiHandler.sendEmptyMessage(UIHandler.MSG_CHANGE_DETAILS_BG);
					is.close();
				} catch (MalformedURLException e) {
				}catch (IOException e) {
				}
			};
		}.start();
	}

	// 下载资源
	@Override
	public void requestDownload(String orid, String name, String cURL,
			int contentType) {
		// Forwards download requests from the body views to the shared download client unchanged.
		Manager.getInstance().getDownloadClient()
				.requestDownload(orid, name, cURL, contentType);
	}

	/**
	 * The loading overlay's retry calls getData, which restarts the whole loading cycle.
	 */
	private LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {
		@Override
		public void reload() {
			getData();
		}
	};

	/**
	 * Passed to ReloadXingBookUtil in onResume. Dialog requests map onto this activity's single
	 * ProgressDialog, and a coin shortfall opens the coin screen with a toast.
	 */
	private NormalPurchase.IXingbookPurchase iPurchase = new NormalPurchase.IXingbookPurchase() {
		@Override
		public void showProgressDialog(String message, boolean cancelable) {
			SpecialActivity.this.showProgressDialog(message, cancelable);
		}

		@Override
		public void dismissProgressDialog() {
			SpecialActivity.this.dismissProgressDialog();
		}

		@Override
		public void onPaySucceed() {
			// 处理购买成功后内容显示的回调
		}

		@Override
		public void onInsufficient() {
			XbResourceType.startXingbiAct(SpecialActivity.this);
			Toast.makeText(SpecialActivity.this, "您的金币不足~", Toast.LENGTH_SHORT).show();
		}

	};

	private enum CollapsingToolbarLayoutState {
		EXPANDED,    //状态：展开
		COLLAPSED,   //状态：折叠
		INTERNEDIATE //状态:中间态
	}

    /**
     * Holds the application context, which onCreate uses to build most of the code-created views.
     */
    private Context context;
	private RecyclerView mRecyclerView;//选项Item 容器
	private RecyclerView.LayoutManager mLayoutManager;//选项Item 容器样式
	private RecyclerView.Adapter mAdapeter;//选项Item项显示
	private List<SpecialBodyBriefUI> listData;//简介布局内容集合（默认建立有数据情况下进行显示）

	private List<Map<String, String>> list;
	private ArrayList<Object> specialData;

	private ViewPager mViewPager;
	private RecyclerView mContentView;

	private SpecialBodyBriefUI briefUI;
	private ContentViewAdapter adapter;

	private RecyclerViewAdapter radapter;

	private CollapsingToolbarLayout collapsingToolbarLayout;
	private CollapsingToolbarLayoutState state;
	private AppBarLayout app_bar;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * 当布局发生改变时执行
	 * @param appBarLayout
	 * @param i
	 */
	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
		if(special != null && collapsingToolbarLayout == null){

		}
	}

}
