/*
 * Runs the app's main screen. onCreate builds a RelativeLayout holding a title bar, a bottom tab
 * bar, a FrameLayout container between them, a loading overlay, a "today" header, a now-playing
 * animation and a hidden close panel. Tab changes assign the shared `fragment` field and then call
 * changeFragment, which sets header visibility, resets the overlay and swaps that fragment into
 * the container. Fragments report loading back through the onLoad* methods. Launch extras can
 * trigger a more-link, an ad popup, or a resource link that is opened on the first onResume.
 */
package com.lorvobex.park.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.migu.sdk.api.MiguSdk;
import com.lorvobex.audio.activity.XingAudioMainActivity;
import com.lorvobex.baike.activity.XingBaikeMainActivity;
import com.lorvobex.bean.AccountInfo;
import com.lorvobex.bean.XbResource;
import com.lorvobex.cinema.activity.XingVideoMainActivity;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.helper.TitleMore;
import com.lorvobex.huiben.activity.HuibenMainActivity;
import com.lorvobex.migu.R;
import com.lorvobex.migu.XbApplication;
import com.lorvobex.migu.activity.AdDialogActivity;
import com.lorvobex.migu.activity.FirstDialogActivity;
import com.lorvobex.migu.bean.AdBean;
import com.lorvobex.park.fragment.HomeGroupFragment;
import com.lorvobex.park.fragment.HomeLeyuanFragment;
import com.lorvobex.park.fragment.HomeMineFragment;
import com.lorvobex.park.fragment.HomeTodayFragment;
import com.lorvobex.park.fragment.IHomeFragment;
import com.lorvobex.park.fragment.MiguLeyuanFragment;
import com.lorvobex.park.fragment.MiguMineFragment;
import com.lorvobex.park.fragment.MiguTodayFragment;
import com.lorvobex.park.fragment.MyLeyuanFragment;
import com.lorvobex.park.ui.AudioPlayingAniUI;
import com.lorvobex.park.ui.CloseUI;
import com.lorvobex.park.ui.HomeBottomBarView;
import com.lorvobex.park.ui.HomeTitleUI;
import com.lorvobex.park.ui.LoadingUI;
import com.lorvobex.park.ui.TodayTitleUI;
import com.lorvobex.ting.play.MusicService;
import com.lorvobex.ting.play.TingRetriever;
import com.lorvobex.ui.XbMessageBox;
import com.lorvobex.util.Utils;
import com.lorvobex.xingbook.activity.XingBookMainActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页
 */
public class HomeActivity extends BaseFragmentActivity {
	/**
	 * Extra key for a more-link. When present, onCreate passes its value to TitleMore.dealMoreLink
	 * and suppresses the first-launch dialog for the next resume.
	 */
	public static final String INTENT_DO_MORE_LINK = "DoMoreLink";
	/**
	 * Extra key for a resource link. onCreate stores it in extInfo, and onResume passes it to
	 * parseUri.
	 */
	public static final String INTENT_EXT = "HomeActivity.extInfo";

	public static final int BASE_DETAIL_MTOP = 100;

	private HomeTitleUI titleUI;
	private TodayTitleUI todayTitleUI;
	private FrameLayout contentView;
	private LoadingUI loadingUI;
	private CloseUI closeUI = null;
	private ProgressDialog progressDialog;
	/**
	 * The page now in the container. It is replaced with a new instance on each switch, and load
	 * callbacks are ignored unless they come from this exact object.
	 */
	private IHomeFragment fragment;
	private XbMessageBox messageBox;

	/**
	 * Cleared after it is parsed once, so later resumes do not open the resource again.
	 */
	private String extInfo = null;

	/**
	 * 广告弹窗
	 */
	public static AdBean mAdBean;
	/**
	 * Set when the launch handled a more-link. The next onResume skips the first-dialog check,
	 * then sets Constant.showDialog back to true and clears this flag.
	 */
	private boolean endMoreLink = false;

	private HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {

		@Override
		public void onSeachClick() {
			SearchAct.startSearchAct(HomeActivity.this, -1, null, false);
		}

		@Override
		public void onBackClick() {
		}

		@Override
		public void onOptionClick() {
		}

	};

	private RelativeLayout mainLayout;

	private HomeBottomBarView bottomBarView;
	private HomeBottomBarView.Callback homeBottomUICallback = new HomeBottomBarView.Callback() {
		/**
		 * 切换页卡
		 */
		@Override
		public void onMenuSelected(int index) {

			// Only indexes 0 and 1 create a new page. Any other index keeps the current fragment,
			// but changeFragment still runs and re-attaches it.
			switch (index) {

			case 0:
				MobclickAgent.onEvent(HomeActivity.this, "clickHome");
				fragment = new MiguTodayFragment();
				break;

			case 1:
				MobclickAgent.onEvent(HomeActivity.this, "clickMine");
				fragment = new MiguMineFragment();
				break;

			default:
				break;
			}

			changeFragment();
		}
	};

	private LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {

		@Override
		public void reload() {
			// Retry is delegated to whichever page is current. onResume also calls this after a
			// failed load.
			fragment.relaod();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		//保持应用一直工作
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 外部调用
		Intent comeIntent = getIntent();
		if (comeIntent != null) {
			extInfo = comeIntent.getStringExtra(INTENT_EXT);
			if (comeIntent.hasExtra(INTENT_DO_MORE_LINK)) {
				String params = comeIntent.getExtras().getString(INTENT_DO_MORE_LINK);
				Log.d("cjp", params);
				TitleMore.dealMoreLink(params, this, "");
				Constant.showDialog = false;
				endMoreLink = true;
			}
			Bundle bundle = comeIntent.getExtras();
			if (bundle != null && bundle.containsKey("AdBean")) {
				mAdBean = (AdBean)bundle.getSerializable("AdBean");
			}
		}

		XbApplication.setMainActivity(this);
		Context context = getApplicationContext();

		mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(0xFFFFFFFF);
		setContentView(mainLayout);

		// MiguSdk
		MiguSdk.initializeApp(this);

		/**
		 * 标题栏
		 */
		titleUI = HomeTitleUI.setup(this, mainLayout, Manager.getUiScale(this), homeTitleUICallback, false, false);
		// Ids are assigned so that contentView's BELOW/ABOVE rules and the now-playing animation,
		// which is anchored to the bottom bar, can reference these views.
		titleUI.setId(R.id.hometitleui);

		bottomBarView = new HomeBottomBarView(this, Manager.getUiScaleX(this), homeBottomUICallback);
		bottomBarView.setId(R.id.homebottomui);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int)HomeBottomBarView.getBarHeight());
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBarView.setLayoutParams(lp);
		mainLayout.addView(bottomBarView);

		/**
		 * 容器
		 */
		contentView = new FrameLayout(context);
		contentView.setId(R.id.homecontentview);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The container fills the vertical space between the title bar and the bottom bar.
		layoutParams.addRule(RelativeLayout.BELOW, titleUI.getId());
		layoutParams.addRule(RelativeLayout.ABOVE, bottomBarView.getId());
		contentView.setLayoutParams(layoutParams);
		mainLayout.addView(contentView);

		/**
		 * loading视图
		 */
		loadingUI = LoadingUI.setup(this, mainLayout, Manager.getUiScale(this), loadingUICallback);

		/**
		 * 今日推荐标题
		 */
		todayTitleUI = new TodayTitleUI(context, Manager.getUiScale(this), new TodayTitleUI.Callback() {

			@Override
			public void openTeachResult() {
				Intent intent = new Intent(HomeActivity.this, MutilIntelActivity.class);
				startActivity(intent);
			}

			@Override
			public void openSearch() {
				SearchAct.startSearchAct(HomeActivity.this, -1, null, false);
			}

			@Override
			public void openAccount() {
				Intent intent = new Intent(HomeActivity.this, FamilyAct.class);
				startActivity(intent);
			}
		}, false);
		// Added without layout rules, so it sits at the top of mainLayout at the height its own
		// getRealHeight reports.
		todayTitleUI.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, todayTitleUI.getRealHeight()));
		mainLayout.addView(todayTitleUI);

		// 正在播放动画
		AudioPlayingAniUI.setup(getApplicationContext(), mainLayout, Manager.getUiScale(this), 0, 0, 0, R.id.homebottomui);

		/**
		 * 关闭按钮
		 */
		closeUI = CloseUI.setup(mainLayout, this, Manager.getUiScale(this), Constant.getCloseUICallback(this));
		// Starts hidden; the back key toggles it through changeCloseLayoutVisibile.
		closeUI.hide();

		// 提示框
		messageBox = XbMessageBox.build(mainLayout, this);

		/**
		 * 切换页卡
		 */
		fragment = new MiguTodayFragment();

		super.onCreate(savedInstanceState);

		// 根据appType启动
		Intent intent = null;
		if (Constant.isChildApp()) {
			// appType is fixed at 130, which matches none of the branches. So intent stays null
			// and the else path below shows the initial fragment.
			int appType = 130;
			if (appType == 108) {
				// 绘本
				intent = new Intent(context, XingBookMainActivity.class);
			} else if (appType == 111) {
				// 绘本
				intent = new Intent(context, HuibenMainActivity.class);
			} else if (appType == 110) {
				// 幼教音频
				intent = new Intent(context, XingAudioMainActivity.class);
				intent.putExtra("com.lorvobex.audio.activity.XingAudioMainActivity.EXTRA_RESTYPE", XbResourceType.XBRESTYPE_TINGTING);
			} else if (appType == 109) {
				// 课程音频
				intent = new Intent(context, XingAudioMainActivity.class);
				intent.putExtra("com.lorvobex.audio.activity.XingAudioMainActivity.EXTRA_RESTYPE", XbResourceType.XBRESTYPE_ERGE);
			} else if (appType == 107) {
				// 视频
				intent = new Intent(context, XingVideoMainActivity.class);
			} else if (appType == 106) {
				// 百科
				intent = new Intent(context, XingBaikeMainActivity.class);
			}
		}
		// Either a dedicated main activity is launched or the initial tab is attached, never both.
		if (intent != null) {
			startActivity(intent);
		} else {
			changeFragment();
		}
		/**
		 * 广告弹窗
		 */
		if (mAdBean != null) {
			if (mAdBean.getGet_interval_time() != null) {
				// The interval must be a decimal integer string. It is passed to Utils.canShow
				// with preference names, and the result is stored in a Constant flag that the
				// check below reads.
				int getFrequency = Integer.parseInt(mAdBean.getGet_interval_time());
				Constant.showadgetDialog = Utils.canShow(this, getFrequency, "FirstDialog", "AdgetDialogTime");
			}
			if (mAdBean.getOrder_interval_time() != null) {
				int orderFrequency = Integer.parseInt(mAdBean.getOrder_interval_time());
				Constant.showadorderDialog = Utils.canShow(this, orderFrequency, "FirstDialog", "AdorderDialogTime");
			}
			// The popup opens if either kind qualifies: its isPopUp value equals "1" and its show
			// flag is true. Example: get "1" with showadgetDialog true opens it whatever the order
			// values are. Both isPopUp getters must return non-null.
			if ((mAdBean.getGet_isPopUp().equals("1") && Constant.showadgetDialog) || (mAdBean.getOrder_isPopUp().equals("1") && Constant.showadorderDialog)) {
				Intent adintent = new Intent(this, AdDialogActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("AdBean", mAdBean);
				adintent.putExtras(bundle);
				startActivity(adintent);
			}
		}
	}

	@Override
	protected void onDestroy() {

		// A dialog still showing when the activity is destroyed is dismissed first.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		XbMessageBox.release();
		messageBox = null;
		// Shared managers and the SDK are shut down, and the main-activity reference is cleared,
		// all before super.onDestroy.
		Manager.getInstance().shutdown();
		XbApplication.setMainActivity(null);

		MiguSdk.exitApp();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The first dialog appears only if there was no more-link, the image URL is non-empty,
		// canShow allows it and Constant.firstShowDialog is still true. Clearing that flag stops
		// later resumes from showing it again.
		if (!endMoreLink) {
			if (Constant.firstDialogBean != null) {
				if (Constant.firstDialogBean.imageUrl != null && !Constant.firstDialogBean.imageUrl.equals("")) {
					Constant.showDialog = Utils.canShow(this, Constant.firstDialogBean.frequency, "FirstDialog", "DialogTime");
					if (Constant.showDialog && Constant.firstShowDialog) {
						Intent intent = new Intent(this, FirstDialogActivity.class);
						startActivity(intent);
						Constant.firstShowDialog = false;
					}
				}
			}
		}
		// The Mine page is rebuilt and re-attached on every resume; other pages keep their
		// instance.
		if (fragment instanceof MiguMineFragment) {
			fragment = new MiguMineFragment();
			changeFragment();
		}
		if (endMoreLink) {
			Constant.showDialog = true;
			endMoreLink = false;
		}

		if(!Constant.isChildApp()) {
		}
		super.onResume();

		// 重试请求
		if (loadingUI.isFailed()) {
			loadingUICallback.reload();
		}

		if (extInfo != null) {
			parseUri(extInfo);
			extInfo = null;
		}
	}

	private void parseUri(String uri) {
		int startIndex = "xbmg".length() + "://".length();
		int endIndex = uri.indexOf('/', startIndex);
		if (endIndex == -1)
			return;

		String pkg = uri.substring(startIndex, endIndex);

		startIndex = endIndex + 1;
		endIndex = uri.indexOf('/', startIndex);
		if (endIndex == -1)
			return;
		String resTypeStr = uri.substring(startIndex, endIndex);

		int resType = 0;
		try {
			resType = Integer.parseInt(resTypeStr);
		} catch (NumberFormatException e) {
		}

		startIndex = endIndex + 1;
		endIndex = uri.indexOf('?', startIndex);
		// A link without a query names the resource up to its end.
		if (endIndex == -1)
			endIndex = uri.length();
		String orid = uri.substring(startIndex, endIndex);

		// Math.min keeps the index in range when there is no query. In that case endIndex equals
		// the length, and arg becomes "".
		startIndex = Math.min(endIndex + 1, uri.length());
		String arg = uri.substring(startIndex);

		// A null bean means the type is unknown, and nothing is opened.
		XbResource xbResource = XbResourceType.getResourceBean(resType, true);
		if (xbResource != null) {
			xbResource.setOrid(orid);
			XbResourceType.startResourceActivity(this, xbResource);
		}
	}

	/**
	 * Creates a single non-cancelable dialog on first use and reuses it. Each call updates the
	 * message, and show runs only when the dialog is not already visible.
	 */
	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void changeFragment() {
		String title = null;
		boolean showTodayTitle = false;
		boolean showTitle = true;
		// Every listed page type sets showTitle to false, so titleUI is shown only for an unlisted
		// type, and then with an empty title.
		if (fragment instanceof HomeLeyuanFragment || fragment instanceof MyLeyuanFragment || fragment instanceof MiguLeyuanFragment) {
			title = "成长天地";
			showTitle = false;
		} else if (fragment instanceof HomeTodayFragment||fragment instanceof MiguTodayFragment) {
			title = "每日推荐";
			showTitle = false;
		} else if (fragment instanceof HomeGroupFragment) {
			title = "圈子";
			showTitle = false;
		} else if (fragment instanceof HomeMineFragment || fragment instanceof MiguMineFragment) {
			title = "我的";
			showTitle = false;
		}

		// showTodayTitle is never set to true here, so this path always hides todayTitleUI.
		if (showTodayTitle) {
			updateTodayTitleUI();
			todayTitleUI.setVisibility(View.VISIBLE);
		} else {
			todayTitleUI.setVisibility(View.GONE);
		}

		if (showTitle) {
			if (title == null) {
				title = "";
			}
			titleUI.setTitle(title);
			titleUI.setVisibility(View.VISIBLE);
		} else {
			titleUI.setVisibility(View.GONE);
		}

		// The overlay is reset before the swap, so the new page's load callbacks start from a
		// clean state.
		loadingUI.resetState();

		FragmentManager fm = getSupportFragmentManager();
		// commitAllowingStateLoss lets the swap run even after state has been saved; the change
		// may then be lost on restore.
		fm.beginTransaction().replace(R.id.homecontentview, (Fragment)fragment).commitAllowingStateLoss();
	}

	public void onLoadStart(IHomeFragment fragment) {
		// equals against the current page drops reports from pages that have already been
		// replaced.
		if (fragment.equals(this.fragment)) {
			loadingUI.startLoading(null);
		}
	}

	public void onLoadSucceed(IHomeFragment fragment) {
		if (fragment.equals(this.fragment)) {
			loadingUI.succeedLoading();
		}
	}

	public void onLoadFailed(IHomeFragment fragment, String msg) {
		if (fragment.equals(this.fragment)) {
			loadingUI.failedLoading(msg);
		}
	}

	public void updateTodayTitleUI() {
		AccountInfo info = Manager.accountInfo;
		if (info != null) {
			String name = info.getUserName();
			// The icon URL is made by replacing "${orid}" in the template with the child icon id.
			// When no account is loaded, placeholder text is shown instead.
			todayTitleUI.setData(name, info.getChildInfoStr(), Constant.USER_ICON_CHILD_URL.replace("${orid}", info.userIcon_detail_child));
		} else {
			todayTitleUI.setData("未登录", "宝宝-未设置年龄", "");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// Back never finishes the activity directly. It is consumed and toggles the close panel.
		case KeyEvent.KEYCODE_BACK:
			changeCloseLayoutVisibile();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	private void changeCloseLayoutVisibile() {
		if (closeUI.getVisibility() == View.VISIBLE) {
			closeUI.hide();
		} else {
			TingRetriever tr = TingRetriever.getInstance();
			// The panel is told whether audio is playing; a missing TingRetriever counts as not
			// playing.
			closeUI.show(tr != null && tr.mState == MusicService.State.Playing);
		}
	}

	@Override
	public String getTongjiPageName() {
		return null;
	}

	public IHomeFragment getFragment() {
		return fragment;
	}

}
