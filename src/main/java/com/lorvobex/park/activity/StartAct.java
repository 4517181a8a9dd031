package com.lorvobex.park.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.CheckInInfo;
import com.lorvobex.common.Constant;
import com.lorvobex.common.FileHelper;
import com.lorvobex.common.Identify;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbUtils;
import com.lorvobex.migu.R;
import com.lorvobex.migu.activity.BootADActivity;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.park.helper.FilterHelper;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.ui.XbLabelView;
import com.lorvobex.ui.XbLayout;
import com.lorvobex.util.StorageUtils;
import com.lorvobex.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;

/**
 * @ClassName: StartAct
 * @Description: 启动界面
 */
public class StartAct extends BaseActivity implements Runnable {
	/** 退出启动窗口，进入主界面 */
	// 启动主窗口的附加信息，此时可能需要做任务检查和界面初始化
	private static final int WHAT_SERVICE_INIT_OK = 1;

	// 强制进入的消息
	private static final int WHAT_FROCE_ENTER = 3;

	// 初始化错误信息
	private static final int EXTRA_CHECKIN_ERROR = 1; // 数据错误，但继续初始化
	private static final int EXTRA_NETWORK_ERROR = 2; // 网络异常，但继续初始化
	private static final int BASE_COPYRIGHT_FONTSIZE = 32;
	private static final int BASE_COPYRIGHT_HEIGHT = 80;

	/**
	 * Message code that only re-runs checkTask without setting any flag, and also the arg1 value
	 * meaning no toast.
	 */
	private static final int WHAT_NOTHING = 0;
	/**
	 * Kept so onDestroy can recycle them; iconBitmap stays null unless the child-app layout ran.
	 */
	private Bitmap bgBitmap;
	private Bitmap iconBitmap;
	private Bitmap titleBitmap;

	/**
	 * These flags are read and written on the main thread, in checkTask or lifecycle callbacks;
	 * inActiveMode is true only between onResume and onPause, and alreadyEnter limits the screen
	 * switch to one.
	 */
	private boolean hasUisetup = false; // 显示部分初始化
	private boolean inActiveMode = false;
	private boolean isServiceInit = false; // 后台初始化成功
	private boolean isOutFroceTime = false; // 是否强制进入
	private boolean alreadyEnter = false; // 是否已经进入

	/**
	 * Created in run on the worker thread before either message that reads it is posted; checkTask
	 * reads its unbind, update and ad fields to pick the next screen.
	 */
	private CheckInInfo checkInInfo; // 签到后的信息

	private XbLayout mainLayout;
	Manager manager;
	/**
	 * Created during construction on the main thread, so its messages are handled there.
	 */
	Handler handler = new UiHandler(this);

	/** 外部手机推送信息 **/
	private String extInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 通过scheme得到外部引入的数据
		Intent it_getExt = getIntent();
		// Only a link with the xbmg scheme fills extInfo, and it reaches HomeActivity only on the
		// normal home route.
		if (null != it_getExt) {
			String scheme = it_getExt.getScheme();
			if (null != scheme) {
				if (scheme.equals("xbmg")) {
					String data = it_getExt.getDataString();
					if (null != data) {
						extInfo = data;
					} else {
						extInfo = null;
					}
				}
			}
		}

		// 直接从底层获得渠道号
		Constant.PID = XbUtils.getChannel(getApplicationContext());
		Log.d("cjp", "start channelID = " + Constant.PID);
		// The app key and the channel string built below are shared by analytics and push setup.
		String appkey = Constant.getUMengAppKey(130);
		// 友盟的统计
		// ---------------------------统计---------------
		MobclickAgent.setDebugMode(false);
		MobclickAgent.openActivityDurationTrack(false);
		// A session resumed within 600000 ms, ten minutes, counts as the same session.
		MobclickAgent.setSessionContinueMillis(600000);
		String channel = String.valueOf(Constant.PID);
		MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, appkey, channel));
		// ---------------------------统计---------------

		// --------------友盟推送----------------------
		final PushAgent mPushAgent = PushAgent.getInstance(this);
		// 添加渠道信息，用于友盟发送消息
		mPushAgent.setMessageChannel(channel);

		mPushAgent.enable();

		manager = Manager.getInstance();
		// 主控件容器
		mainLayout = new XbLayout(this);
		mainLayout.setBackgroundColor(0xff46affe);
		setContentView(mainLayout);
		// Stores the subscriber id in Manager.imsi before the check-in job is submitted.
		getImsi();
		// 添加统计消息
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				Identify identify = Manager.getIdentify();
				String versionCode = StorageUtils.getConfig4String(StartAct.this, "upgradeVersionCode");
				String lastupdateTime = StorageUtils.getConfig4String(StartAct.this, "startTime");
				String upgradeVersionCode = identify.getVersion().getVersionCode() + "";
				String isSend = StorageUtils.getConfig4String(StartAct.this, "isSend");

				if (!isSend.equals("") && isSend.equals("1")) {
					if (!versionCode.equals("")) {
						if (versionCode.equals(upgradeVersionCode)) {
							// For example, a stored startTime of 1000 and a current time of 6000
							// gives a cost of 5000 ms.
							long costTime = System.currentTimeMillis() - Long.parseLong(lastupdateTime);
							ResponseMessage rm = sendUpdatelog(2, costTime);
							if (rm != null && rm.getStatusCode() == 200)
								StorageUtils.saveConfig4String(StartAct.this, "isSend", "0");
						}
					}
				}
			}
		});

	}

	/**
	 * Reads the subscriber id from the telephony service and turns a missing id into an empty
	 * string.
	 */
	public void getImsi() {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		Manager.imsi = mTelephonyMgr.getSubscriberId();
		if (null == Manager.imsi) {
			Manager.imsi = "";
		}
	}

	/**
	 * Separate from hasUisetup: the job is submitted on the first focus callback even if it
	 * reports lost focus, while the UI is built on the first gain of focus.
	 */
	private boolean firstWindowFocus = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Built once, on the first gain of focus; every view is placed with an explicit layout()
		// call on mainLayout using the screen size and UI scale.
		if (hasFocus && !hasUisetup) {
			// 界面初始化
			Resources resources = getResources();
			manager.initDisplay(getWindow(), resources.getConfiguration().orientation);
			final float uiScale = Manager.getUiScale(this);
			int width = Manager.getScreenWidth(this);
			int height = Manager.getScreenHeight(this);
			bgBitmap = Manager.decodeBitmap(resources, R.drawable.start_bg_130);
			ImageView bgImg = new ImageView(this);
			bgImg.setBackgroundColor(Color.WHITE);
			bgImg.setScaleType(ScaleType.CENTER_CROP);
			bgImg.setImageBitmap(bgBitmap);
			bgImg.layout(0, 0, width, height);
			mainLayout.addView(bgImg);

			// The title sits 100 scaled units above the vertical centre and the logo 50 units
			// above the title; on a 1280 px tall screen at scale 1 the title top is 540 and the
			// logo bottom 490.
			if (Constant.isChildApp()) {
				ImageView bg = new ImageView(this);
				titleBitmap = Manager.decodeBitmap(resources, Constant.getStartTitleImgId(130));
				int iconLeft = (width - titleBitmap.getWidth()) / 2;
				int iconRight = width - iconLeft;
				int iconTop = height / 2 - Math.round(100 * uiScale);
				int iconBottom = iconTop + titleBitmap.getHeight();
				bg.layout(iconLeft, iconTop, iconRight, iconBottom);
				bg.setImageBitmap(titleBitmap);
				mainLayout.addView(bg);

				bg = new ImageView(this);
				iconBitmap = Manager.decodeBitmap(resources, R.drawable.main_logo);
				iconBottom = iconTop - Math.round(50 * uiScale);
				iconTop = iconBottom - iconBitmap.getHeight();
				iconLeft = (width - iconBitmap.getWidth()) / 2;
				iconRight = width - iconLeft;
				bg.layout(iconLeft, iconTop, iconRight, iconBottom);
				bg.setImageBitmap(iconBitmap);
				mainLayout.addView(bg);
			} else {
				ImageView bg = new ImageView(this);
				titleBitmap = Manager.decodeBitmap(resources, R.drawable.start_title_130);
				int iconLeft = (width - titleBitmap.getWidth()) / 2;
				int iconRight = width - iconLeft;
				// Without the child-app layout the title is centred horizontally, 280 scaled units
				// from the top.
				int iconTop = (int) (280 * uiScale);
				int iconBottom = iconTop + titleBitmap.getHeight();
				bg.layout(iconLeft, iconTop, iconRight, iconBottom);
				bg.setImageBitmap(titleBitmap);
				mainLayout.addView(bg);
			}

			StringBuilder info = new StringBuilder();
			info.append(Constant.PID.equals("0") ? "测试客户端，只限于公司内网使用！" : "示例公司&示例应用");
			try {
				PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				info.append(' ').append('v').append(pinfo.versionName);
			} catch (NameNotFoundException e) {
			}
			XbLabelView labelInfo = new XbLabelView(this);
			labelInfo.text = info.toString();
			labelInfo.textShadow = true;
			labelInfo.textSize = BASE_COPYRIGHT_FONTSIZE * Manager.getUiScaleX(this);
			labelInfo.textColor = Color.WHITE;
			labelInfo.textGravity = Gravity.CENTER;
			// The label fills a band BASE_COPYRIGHT_HEIGHT scaled units tall ending at screen
			// height minus the status bar; height 1280, scale 1.5 and a 50 px bar give top
			// 1280-120-50 = 1110 and bottom 1230.
			int top = Math
					.round(Manager.getScreenHeight(this) - BASE_COPYRIGHT_HEIGHT * Manager.getUiScaleX(this)
							- Utils.getStatusBarHeight(this));
			labelInfo.layout(0, top, Manager.getScreenWidth(this), Manager.getScreenHeight(this)
					- Utils.getStatusBarHeight(this));
			mainLayout.addView(labelInfo);

			hasUisetup = true;
		}

		// Submits the check-in job once per activity instance; its result comes back through
		// handler.
		if (firstWindowFocus) {
			// 检查版本升级和数据库升级
			ManagerInterface.threadPool.execute(this);
			firstWindowFocus = false;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 1. 后台初始化任务是否完成 2. 启动窗口的UI生命周期是否完成
	 * 
	 * @param what
	 *            触发原因
	 * @param exToast
	 *            弹出消息提示
	 */
	private synchronized void checkTask(int what, int exToast) {
		// Runs on the main thread via UiHandler; toasts appear only with the init-done message,
		// and arg1 0 shows none.
		if (what == WHAT_SERVICE_INIT_OK) {
			if (exToast == EXTRA_NETWORK_ERROR) {
				Toast.makeText(StartAct.this, R.string.net_connect_error, Toast.LENGTH_SHORT).show();
			} else if (exToast == EXTRA_CHECKIN_ERROR) {
				Toast.makeText(StartAct.this, "故事开小差了，请稍后再试~", Toast.LENGTH_SHORT).show();
			}
		}

		// 后台任务初始化完成
		if (what == WHAT_SERVICE_INIT_OK) {
			isServiceInit = true;
		}
		if (what == WHAT_FROCE_ENTER) {
			isOutFroceTime = true;
		}
		// 主窗体尚未启动。
		if (!alreadyEnter) {
			// Normal entry needs both the finished job and a resumed activity; whichever comes
			// second (the init message or the onResume empty message) completes the switch.
			if (isServiceInit && inActiveMode) {
				alreadyEnter = true;
				// Destinations are tried in order: unbind, package update, boot ad, guide, last
				// child mode, then home; the first match wins.
				Intent intent = null;
				// 如果数据已经绑定-> 解绑
				if (checkInInfo != null && checkInInfo.needUnbind == true) {
					intent = new Intent(getApplicationContext(), UnbindAct.class);
					intent.putExtra("com.lorvobex.park.EXTRA_MID_AFTERUNBIND", checkInInfo.mid);
					intent.putExtra("com.lorvobex.park.EXTRA_UID_AFTERUNBIND", checkInInfo.uid);
				} else if (checkInInfo != null && (checkInInfo.needUpdate == CheckInInfo.UPDATE_PACKAGE
						|| checkInInfo.needUpdate == CheckInInfo.FORCE_UPDATE_PACKAGE)) {
					// 跳转到更新版本的界面
					intent = new Intent(getApplicationContext(), UpdateAct.class);
					intent.putExtra("versionName", checkInInfo.version.getVersionName());
					intent.putExtra("upgradeVersionCode", checkInInfo.version.getVersionCode() + "");
					intent.putExtra("upgradeVersionMini", checkInInfo.version.getVersionMini() + "");
					intent.putExtra("packageUrl", checkInInfo.packageUrl);
					intent.putExtra("needUpdate", checkInInfo.needUpdate);
					intent.putExtra("info", checkInInfo.info);
					Bundle bundle = new Bundle();
					bundle.putSerializable("AdBean", checkInInfo.getAdBean());
					intent.putExtras(bundle);
				} else if (Constant.hasAD && null != checkInInfo.bootADInfo) {
					intent = new Intent(getApplicationContext(), BootADActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("AdBean", checkInInfo.getAdBean());
					intent.putExtras(bundle);
					intent.putExtra("bootADInfo", checkInInfo.bootADInfo);
					// Cleared so the boot ad is not chosen again until the next check-in
					// recomputes hasAD.
					Constant.hasAD = false;
				} else {
					if (Manager.getIdentify().isShowGuide()) {
						intent = new Intent(getApplicationContext(), GuideAct.class);
					} else {
						boolean isLastChildMode = Manager.getInstance().getLastChildMode();// 是否是儿童模式
						if (isLastChildMode) {
							intent = new Intent(getApplicationContext(), MiguLeyuanActivity.class);
						} else {
							// 跳转到主界面
							intent = new Intent(getApplicationContext(), HomeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("AdBean", checkInInfo.getAdBean());
							intent.putExtras(bundle);
							if (null != extInfo) {
								intent.putExtra("HomeActivity.extInfo", extInfo);
							}
							
						}
					}
				}
				// Sign-in gold info is handed to the manager only when the server granted more
				// than zero, whichever screen opens.
				if (null != checkInInfo && checkInInfo.signInGolds > 0) {
					manager.setSignInGoldsInfo(checkInInfo.signInGolds, checkInInfo.signin_gold_prompt);
				}
				// finish removes the splash screen, so back from the next screen does not return
				// here.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.animation_in, R.anim.animation_out);
			} else if (isOutFroceTime && inActiveMode) {
				// ================================被踹出来了啊--------------------------------------
				alreadyEnter = true;
				// 跳转到主界面
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				// Forced entry after the seven-second timeout skips the unbind, update, ad and
				// guide checks and opens HomeActivity without extInfo.
				Bundle bundle = new Bundle();
				bundle.putSerializable("AdBean", checkInInfo.getAdBean());
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.animation_in, R.anim.animation_out);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the user cannot leave the splash screen while initialisation runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 检查版本升级/提交终端信息，并进行数据库升级
	 */
	@Override
	public void run() {
		// Runs on a pool thread; every path ends by posting WHAT_SERVICE_INIT_OK with arg1 0,
		// EXTRA_CHECKIN_ERROR for a non-zero server result, or EXTRA_NETWORK_ERROR for a missing
		// or non-200 response.
		boolean upgrade = false; // 数据库是否升级
		int exStatus = WHAT_NOTHING; // 默认0
		if (checkInInfo == null) {
			checkInInfo = new CheckInInfo();
		}
		/** 强制进入 **/
		handler.sendEmptyMessageDelayed(WHAT_FROCE_ENTER, 7000);
		// 跟服务器交互，并根据服务器响应进行UI准备
		ResponseMessage rm = checkInInfo.initWithSax();
		if (rm != null && rm.getStatusCode() == 200) {
			if (rm.getResult() == 0) {
				// 缓存
				Identify identify = Manager.getIdentify();
				identify.setSid(rm.getSid());
				if (checkInInfo.needUnbind == false) {// 如果不需要解绑
					// 正常的服务端返回，所有的获得都要比较
					if (checkInInfo.mid != identify.getMid())
						identify.setMid(checkInInfo.mid);
					if (checkInInfo.uid != identify.getUid())
						identify.setUid(checkInInfo.uid);
				}
				// Reads only the one character after frequency=, so frequency=3 yields 3 and a
				// two-digit value yields its first digit; the count, with 0 as fallback, goes to
				// Utils.canShow, whose answer sets Constant.hasAD.
				if (null != checkInInfo.bootADInfo) {
					int start = checkInInfo.bootADInfo.indexOf("frequency=");
					String freq = checkInInfo.bootADInfo.substring(start + 10, start + 11);
					int frequency = StringUtil.toInt(freq, 0);
					Constant.hasAD = Utils.canShow(this, frequency, "ADInfo", "ADTime");
				}
				// Alias registration failures are printed and ignored so they cannot stop
				// initialisation.
				try {
					// 传Alias
					PushAgent mPushAgent = PushAgent.getInstance(this);
					// 通过type将别名同步到友盟服务器
					mPushAgent.addAlias("mg" + identify.getUid(), "XBID_A");
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A data-only update sets upgrade, which FilterHelper.init receives below, and
				// records the new mini version.
				if (checkInInfo.needUpdate == CheckInInfo.UPDATE_DATA) {
					upgrade = true;
					identify.miniUpdate(checkInInfo.version.getVersionMini());
				}
				Manager.getInstance().noticeId = checkInInfo.noticeId;

				// [计费判定] 如果服务器返回的和用户选择的不一样，就更新用户的选择
				Constant.pricetype = identify.loadPrice();
				int price = checkInInfo.price;
				if (Constant.pricetype != price) {
					identify.savePrice(price);
					Constant.pricetype = price;
				}
				// [赠品逻辑]服务端返回的赠品ID
				manager.setGiftId(checkInInfo.giftId);
				// 加载用户自定义用户图标
				FileHelper.updateUserIcon(true, getResources());
				FileHelper.updateUserIcon(false, getResources());
			} else {
				exStatus = EXTRA_CHECKIN_ERROR;
			}
		} else {
			exStatus = EXTRA_NETWORK_ERROR;
		}
		// 查询/恢复所有的下载任务
		FilterHelper.init(upgrade);
		// These database steps run on every outcome, including a network failure, before the init
		// message is posted.
		DatabaseHelper database = manager.getDatabaseHelper();
		database.recoveryBooks(Constant.isTest, null, null);
		database.pickupDownload();
		handler.obtainMessage(WHAT_SERVICE_INIT_OK, exStatus, 0).sendToTarget();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so a result arriving while paused waits instead of starting an activity from the
		// background.
		inActiveMode = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		inActiveMode = true;
		// The empty message makes checkTask re-evaluate, finishing entry if the job completed
		// while paused.
		handler.sendEmptyMessage(WHAT_NOTHING);
	}

	@Override
	public String getTongjiPageName() {
		return "闪屏";
	}

	@Override
	protected void onDestroy() {
		// 释放三个图片
		try {
			// Each bitmap is recycled once and nulled; exceptions are swallowed so super.onDestroy
			// still runs.
			if (null != bgBitmap) {
				if (!bgBitmap.isRecycled()) {
					bgBitmap.recycle();
					bgBitmap = null;
				}
			}
			if (null != iconBitmap) {
				if (!iconBitmap.isRecycled()) {
					iconBitmap.recycle();
					iconBitmap = null;
				}
			}
			if (null != titleBitmap) {
				if (!titleBitmap.isRecycled()) {
					titleBitmap.recycle();
					titleBitmap = null;
				}
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Only when Constant.isStarting is set and a drawable named img_pid_ plus the channel exists,
	 * it centres that image in the given box, leaving room for an optional text line; a 0..720 by
	 * 0..400 box, a 200x100 image and 32 px text give left 260 and top (400-32-100)/2 = 134.
	 */
	private void addStartiingView(int l, int t, int r, int b) {
		if (Constant.isStarting) {
			// 通过pid获得
			int resId = getResources().getIdentifier("img_pid_" + Constant.PID, "drawable", getApplication()
					.getPackageName());
			if (0 != resId) {
				// 分支显示
				Bitmap bmp = Manager.decodeBitmap(getResources(), resId);

				ImageView img = new ImageView(this);
				img.setScaleType(ScaleType.FIT_XY);
				int imgW = bmp.getWidth();
				int imgH = bmp.getHeight();
				int textH = 0;
				if (null != Constant.startingText) {
					textH = (int) (BASE_COPYRIGHT_FONTSIZE * Manager.getUiScaleX(this));
				}
				int lc = l + (r - l - imgW) / 2;
				int t_imgL = t + (b - t - textH - imgH) / 2;
				int rc = lc + imgW;
				int bc = t_imgL + imgH;
				img.layout(lc, t_imgL, rc, bc);
				img.setImageBitmap(bmp);
				mainLayout.addView(img);

				// The text line sits directly under the image, textH tall, across the full screen
				// width.
				if (null != Constant.startingText) {
					XbLabelView startingInfo = new XbLabelView(this);
					startingInfo.text = Constant.startingText;
					startingInfo.textSize = textH;
					startingInfo.textColor = Color.WHITE;
					startingInfo.textGravity = Gravity.CENTER;
					startingInfo.layout(0, t_imgL + imgH, Manager.getScreenWidth(this), t_imgL + imgH + textH);
					mainLayout.addView(startingInfo);
				}
			}
		}
	}

	/**
	 * Holds the activity weakly so the pending forced-entry message does not keep a finished
	 * activity alive; messages for a collected activity are dropped.
	 */
	static class UiHandler extends Handler {
		private WeakReference<StartAct> ref;

		UiHandler(StartAct act) {
			this.ref = new WeakReference<StartAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			StartAct act = ref.get();
			if (null != act) {
				act.checkTask(msg.what, msg.arg1);
			}
		}
	}

	/**
	 * Posts the upgrade record saved in local config, plus status, cost time and the current time
	 * as startTime; the ResponseMessage carries the HTTP code, or 0 when the request threw, which
	 * the caller treats as failure.
	 */
	public ResponseMessage sendUpdatelog(int status, long time) {
		int code = 0;
		HttpClient client = Manager.getClientNew();
		String upgradeVersionMini = StorageUtils.getConfig4String(this, "upgradeVersionMini"); // 升级版本
		String upgradeVersionCode = StorageUtils.getConfig4String(this, "upgradeVersionCode");
		String oldVersionCode = StorageUtils.getConfig4String(this, "oldVersionCode"); // 老版本
		String oldVersionMini = StorageUtils.getConfig4String(this, "oldVersionMini");
		String suberId = StorageUtils.getConfig4String(this, "suberId"); // 用户id
		String channelCode = StorageUtils.getConfig4String(this, "channelCode"); // 渠道号
		String ver = StorageUtils.getConfig4String(this, "ver");
		String imei = StorageUtils.getConfig4String(this, "imei"); // 唯一标识
		String imsi = StorageUtils.getConfig4String(this, "imsi");
		String os = StorageUtils.getConfig4String(this, "os");
		String packageUrl = StorageUtils.getConfig4String(this, "url"); // 下载的地址
		String orid = StorageUtils.getConfig4String(this, "orderId"); // 订单
		String remark = StorageUtils.getConfig4String(this, "remark"); // 注释

		try {
			code = client.methodPost(Constant.SEND_UPDATELOG_URL, new NameValuePair("suberId", suberId),
					new NameValuePair("channelCode", channelCode), new NameValuePair("ver", ver),
					new NameValuePair("imei", imei), new NameValuePair("imsi", imsi),
					new NameValuePair("os", os),
					new NameValuePair("startTime", System.currentTimeMillis() + ""),
					new NameValuePair("oldVersionCode", oldVersionCode + ""),
					new NameValuePair("oldVersionMini", oldVersionMini + ""),
					new NameValuePair("upgradeVersionCode", upgradeVersionCode), // 升级版本
					new NameValuePair("upgradeVersionMini", upgradeVersionMini), // 升级版本
					new NameValuePair("status", status + ""), new NameValuePair("costTime", time + ""),
					new NameValuePair("orderId", orid + ""), new NameValuePair("remark", remark + ""),
					new NameValuePair("url", packageUrl));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new ResponseMessage(code);
	}

}
