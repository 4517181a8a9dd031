/*
 * Runs the software-update screen in one of two modes, chosen by whether the launching intent
 * carries extras. With extras, it shows the new version passed in and offers a download button and
 * an app-market button; without extras, it shows the installed version and checks the server on a
 * thread-pool thread. Server results, download completion and download failure all come back
 * through UIHandler, which rewrites the main button's text and tag; onClick then acts on that
 * button's id, tag and text. Static fields for the package URL and upgrade version are shared
 * between the instance and the static sendUpdatelog, which stores an upgrade record in config
 * storage and posts it to the server.
 */
package com.lorvobex.park.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvobex.bean.CheckInInfo;
import com.lorvobex.bean.VersionInfo;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Identify;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.Version;
import com.lorvobex.migu.R;
import com.lorvobex.migu.bean.AdBean;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.net.SaxHandler;
import com.lorvobex.park.service.UserService;
import com.lorvobex.park.ui.UpdateDialog;
import com.lorvobex.service.download.UpdateDownloadTask;
import com.lorvobex.ui.TitleBarView;
import com.lorvobex.ui.XbLabelView;
import com.lorvobex.ui.XbLayout;
import com.lorvobex.ui.XbMessageBox;
import com.lorvobex.util.StorageUtils;
import com.lorvobex.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.UUID;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UpdateAct extends BaseActivity implements View.OnClickListener, TitleBarView.TitleBarListener {
	/**
	 * View ids given to the two buttons; onClick tells the buttons apart by comparing getId
	 * against these.
	 */
	private static final int BTN_ID_UPDATE = 1;
	private static final int BTN_ID_UPDATE_MARKET = 2;
	private static final int BASE_FREEDOWNBTN_WIDTH = 428;
	private static final int BASE_FREEDOWNBTN_HEIGHT = 40;
	/**
	 * DOWNLOAD_SUCCESS has the same value (200) as the version-check success code, so UIHandler
	 * also checks whether msg.obj is a File to tell a finished download from a check result.
	 */
	public static final int DOWNLOAD_SUCCESS = 200;
	public static final int FILE_FAIL = 201;
	/**
	 * Status codes passed to sendUpdatelog; only PRE_UPDATE_STATUS makes it create a fresh order
	 * id and snapshot the upgrade details.
	 */
	public static final int PRE_UPDATE_STATUS = 1;
	public static final int UPDATE_SUCCESS = 2;
	public static final int UPDATE_FAIL = 3;
	private XbLabelView versionView;
	private XbLabelView  updateBtn;
	private XbLabelView otherBtn;
	private float scale;
	private String versionName;
	public Version version;
	/**
	 * Written from the intent extras or from a successful check in UIHandler; read by
	 * startDownload and by the static sendUpdatelog.
	 */
	private static String packageUrl; //升级的路径
	public static String upgradeVersionCode;//版本code号
	public static String upgradeVersionMini;
	/**
	 * Set to true only when the intent had extras; it decides how the buttons start out, whether
	 * checkVersion runs, and what Back does.
	 */
	private boolean fromStartAct = false;
	private UpdateDialog mUpdateDialog = null; // 升级提示框
	private XbMessageBox msgBox;
	private XbLabelView pro;
	private RelativeLayout progressViewlayout;
	private RelativeLayout progressView;
	private RelativeLayout downloadLayout;// 下载框的layout
	private RelativeLayout downloadProgress;
	private TextView mTipText;// 提示下载中的text
	private TextView dowloadprText; //显示下载的进度
	private File file;
	/**
	 * Compared with CheckInInfo.UPDATE_PACKAGE and FORCE_UPDATE_PACKAGE by the Back handling and
	 * cancleUpdate; it stays 0 when there are no extras.
	 */
	private int needUpdate;//判断需要的升级的类型
	private AdBean mAdBean;
	private UpdateDownloadTask asyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout mLayout = new RelativeLayout(this);
		XbLayout mainLayout = new XbLayout(this);
		RelativeLayout.LayoutParams mainLayoutLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(mainLayoutLayoutParams);
		mLayout.addView(mainLayout);
		mainLayout.setBackgroundColor(0xFFF5F5F5);
		{
			TitleBarView tb = new TitleBarView(this, this);
			tb.title = "软件更新";
			tb.bgColor = 0xFF506FA5;
			tb.layout(0, 0, Manager.getScreenWidth(this),
					TitleBarView.height);
			mainLayout.addView(tb);
		}
		// All sizes below are scaled from this factor; with scale 1.5, spaceX becomes 30 and
		// btnHeight becomes 150.
		scale = Manager.getUiScaleX(this);
		int spaceX = Math.round(20 * scale);
		int btnHeight = Math.round(100 * scale);
		int spaceY = Math.round(20 * scale);
		int cornerSize = Math.round(20 * scale);
		// 图片底部的位置，后续控件以此为基准
		int y1;
		{
			Bitmap bitmap = Manager.decodeBitmap(this.getResources(),
					R.drawable.update_log);
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(bitmap);
			// The image sits 162 scaled units below the title bar; its bottom edge y1 anchors the
			// version label and the info text.
			int y0 = TitleBarView.height + (int) (162 * scale);
			int x0 = Math
					.round((Manager.getScreenWidth(this) - bitmap.getWidth()) / 2.0f);
			int x1 = x0 + bitmap.getWidth();
			y1 = bitmap.getHeight() + y0;
			imageView.layout(x0, y0, x1, y1);
			mainLayout.addView(imageView);
		}
		int x0 = spaceX;
		int x1 = Manager.getScreenWidth(this) - spaceX;
		String packageInfo = "";
		{
			versionView = new XbLabelView(this);
			versionView.textSize = 46 * scale;
			versionView.bgColor = 0x00000000;
			StringBuilder infoText = new StringBuilder();
			Bundle bundle = getIntent().getExtras();
			if(bundle != null) {
				this.mAdBean = (AdBean) bundle.getSerializable("AdBean");
				// These are static fields written through this; sendUpdatelog reads them later
				// without an instance.
				this.upgradeVersionCode = bundle.getString("upgradeVersionCode");
				this.upgradeVersionMini = bundle.getString("upgradeVersionMini");
				fromStartAct = true;
				versionView.textColor = 0xFFFF0000;
				// Removes that literal text from the name, so a versionName of "故事乐园2.1" is shown
				// as "检测到新版本 v2.1".
				String versionName = bundle.getString("versionName").replace("故事乐园", "");
				packageUrl = bundle.getString("packageUrl");
				needUpdate = bundle.getInt("needUpdate");
				Log.d("guowtest","--needUpdate------" + needUpdate);
				packageInfo = bundle.getString("info");
				infoText.append("检测到新版本 v").append(versionName);
			} else {
				versionView.textColor = 0xFF666666;
				infoText.append("当前版本 ");
				try {
					// Without extras, the label shows the installed versionName, or a not-detected
					// note if the package lookup fails.
					PackageInfo pi = getPackageManager().getPackageInfo(
							getPackageName(), 0);
					infoText.append('v').append(pi.versionName);
				} catch (PackageManager.NameNotFoundException e) {
					infoText.append("- 未能检测到版本号");
				}
			}
			versionView.text = infoText.toString();
			versionView.textGravity = Gravity.CENTER;
			versionView.layout(x0,y1+(int)(40*scale),x1,(y1+(int)(40*scale))+btnHeight);
			mainLayout.addView(versionView);
		}
		
		//下载更新
		int ybtn = Manager.getScreenHeight(this) - spaceY * 2 - btnHeight - Utils.getStatusBarHeight(this);
		{
			updateBtn = new XbLabelView(this);

			updateBtn.setOnClickListener(this);
			updateBtn.setId(BTN_ID_UPDATE);
			// Only in start mode does the button get its label and the "update" tag here;
			// otherwise checkVersion sets the text and UIHandler sets the tag later. While the
			// button has no tag, onClick does nothing for it.
			if(fromStartAct) {
				updateBtn.text = "下载更新";
				updateBtn.bgColor = 0xFFFF9402;
				updateBtn.setHilighted(0xFF0066CC);
				updateBtn.setTag("update");
			}
			updateBtn.textSize = versionView.textSize;
			updateBtn.textColor = 0xFFFFFFFF;
			updateBtn.roundCornerSize = 10;
			updateBtn.textGravity = Gravity.CENTER;
			updateBtn.padding = cornerSize;
			updateBtn.layout(x0, ybtn-btnHeight, x1, ybtn);
			mainLayout.addView(updateBtn);
		}
		// Moves ybtn up one button plus one gap, so otherBtn sits directly above updateBtn; later
		// layout code uses this lowered value.
		ybtn = ybtn - btnHeight - spaceY;
		//应用商店更新
		{
			otherBtn = new XbLabelView(this);

			otherBtn.setOnClickListener(this);
			otherBtn.setId(BTN_ID_UPDATE_MARKET);
			otherBtn.text = "自动更新（推荐）";
			otherBtn.bgColor = 0xFF7BB658;
			otherBtn.setHilighted(0xFF0066CC);
			// Without extras, the market button stays hidden until UIHandler finds an update.
			if(!fromStartAct) {
				otherBtn.setVisibility(View.GONE);
			}
			otherBtn.textSize = versionView.textSize;
			otherBtn.textColor = 0xFFFFFFFF;
			otherBtn.roundCornerSize = 10;
			otherBtn.textGravity = Gravity.CENTER;
			otherBtn.padding = cornerSize;
			otherBtn.layout(x0, ybtn-btnHeight, x1, ybtn);
			mainLayout.addView(otherBtn);
		}
		//下载进度的布局
		{
			progressViewlayout = new RelativeLayout(this);
			// The id 444 matches neither button id, so onClick takes no action for taps on the
			// progress bar.
			progressViewlayout.setId(444);
			progressViewlayout.setOnClickListener(this);
			progressViewlayout.setBackgroundResource(R.drawable.progressbac2x);
			// Width is x1 - 10 * spaceX; at scale 1 on a 1080 screen that is 1060 - 200 = 860.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(x1-x0*10,(int)(70*scale));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.bottomMargin = (int)(200*scale);
			progressViewlayout.setLayoutParams(params);
			progressViewlayout.setVisibility(View.GONE);
			mLayout.addView(progressViewlayout);
		}
		
		{//版本更新信息
			TextView updateInfoView = new TextView(this);
			updateInfoView.setTextColor(0xFF666666);
			updateInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
			updateInfoView.setText(packageInfo);
			RelativeLayout.LayoutParams  contextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			updateInfoView.setGravity(Gravity.LEFT);
			contextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			contextParams.topMargin = y1+btnHeight+(int)(60*scale);
			updateInfoView.setLayoutParams(contextParams);
			mLayout.addView(updateInfoView);
		}

		dowloadprText = new TextView(this);
		// 0xffffff has zero alpha, so the percentage text has a transparent background over the
		// bar.
		dowloadprText.setBackgroundColor(0xffffff);
		dowloadprText.setTextColor(0xffffffff);
		RelativeLayout.LayoutParams  paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		paramsText.addRule(RelativeLayout.CENTER_IN_PARENT);
		dowloadprText.setLayoutParams(paramsText);
		dowloadprText.setGravity(Gravity.CENTER);

		progressView = new RelativeLayout(this);
		progressView.setBackgroundResource(R.drawable.progress2x);
		// The fill starts zero pixels wide; it and dowloadprText are passed to UpdateDownloadTask
		// in startDownload.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0,(int)(70*scale));
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		progressView.setLayoutParams(params);
		progressViewlayout.addView(progressView);
		// The text is added after the fill, so it is drawn on top of it.
		progressViewlayout.addView(dowloadprText);
		{
			mTipText = new TextView(this);
			mTipText.setText("更新中，请等候......");
			mTipText.setTextColor(0xff999999);
			mTipText.setGravity(Gravity.CENTER);
			// Uses the lowered ybtn, so the tip is placed relative to otherBtn's row and shares
			// space with the buttons it replaces during a download.
			mTipText.layout(x0, ybtn+(int)(28*scale)+btnHeight, x1, ybtn + (int)(28*scale) + btnHeight * 2);
			mTipText.setVisibility(View.GONE);
			mainLayout.addView(mTipText);
		}
		{
			pro	= new XbLabelView(this);
			pro.textColor = 0xff999999;
			pro.textGravity = Gravity.BOTTOM|Gravity.LEFT;
			pro.textSize = 28 * scale;
			pro.padding = 10;
			pro.text = "如果应用商店暂未完成更新，请使用手动更新";
			pro.layout(x0, ybtn+btnHeight,x1,ybtn+btnHeight+btnHeight);        
		}
		setContentView(mLayout);
		// Only the no-extras mode asks the server, after the content view is set.
		if(!fromStartAct)
			checkVersion();

		// The dialog is built with needUpdate and hidden at once; onTitleBarClicked shows it in
		// start mode.
		mUpdateDialog = UpdateDialog.setup(mLayout, this,
				Manager.getUiScale(this),this,needUpdate);
		mUpdateDialog.hide();
		msgBox = XbMessageBox.build(mLayout, this);
	}

	/**
	 * Greys out and disables the main button, then runs the blocking check off the UI thread. A
	 * null response or non-200 status posts what -1; otherwise the response is posted with what
	 * 200 for UIHandler.
	 */
	private void checkVersion() {
		updateBtn.text = "正在检查更新...";
		updateBtn.bgColor = 0xFF999999;
		updateBtn.setClickable(false);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				UserService userService = UserService.getInstance();
				ResponseMessage rm = userService.checkVersion();
				if(rm == null || rm.getStatusCode() != 200) {
					uiHandler.sendEmptyMessage(-1);
					return;
				}
				Message.obtain(uiHandler, 200, rm).sendToTarget();
			}
		});
	}

	@Override
	public String getTongjiPageName() {
		return "软件更新";
	}

	/**
	 * Back is routed to the title-bar handler so both behave the same; other keys return false
	 * without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onTitleBarClicked(TitleBarView.ACTION_BACK);
			return true;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == BTN_ID_UPDATE) {
			if("update".equals(v.getTag())) {
				// The "点击安装" label is set only by UIHandler after a successful download, which
				// also stores the downloaded file in the file field.
				if(updateBtn.text.equals("点击安装")){
					UpdateDownloadTask.installApk(file,this);
				}else{
					// On Wi-Fi the download starts at once; on any other network a dialog asks
					// first, and only "继续" starts it.
					if(Utils.isWiFiActive(this)){
						startDownload();
					}else{
						msgBox.showMessageBox("下载提示", "当前为非wifi网络，是否继续下载", "继续", "关闭", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								msgBox.dismiss();
								startDownload();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								msgBox.dismiss();
							}
						}, false, false);
					}
				}
			} else if("recheck".equals(v.getTag())) {
				checkVersion();
			}
		} else if(v.getId() == BTN_ID_UPDATE_MARKET) {
			try { 
				// Opens the store page for this package; if no app handles the market scheme, the
				// catch shows a toast suggesting a manual update.
				Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getPackageName())); 
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有安装有效的应用商店哦~,您可以选择手动更新！", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Swaps the button for the tip and progress bar, then starts the download task, which reports
	 * back to uiHandler.
	 */
	private void startDownload() {
		updateBtn.setVisibility(View.GONE);
		mTipText.setVisibility(View.VISIBLE);
		progressViewlayout.setVisibility(View.VISIBLE);
		asyncTask = new UpdateDownloadTask(this, progressView, dowloadprText, uiHandler);
		asyncTask.execute(packageUrl);
		// The previous remark is read before the PRE_UPDATE_STATUS log replaces it with an empty
		// string. That order lets an earlier failure remark (other than "user cancle") be reported
		// as UPDATE_FAIL before the new attempt is logged.
		String remark = StorageUtils.getConfig4String(this, "remark");
		ManagerInterface.threadPool.execute(new Runnable() {

			@Override
			public void run() {
				if (!remark.equals("") && !remark.equals("user cancle")) {
					UpdateAct.sendUpdatelog(UpdateAct.this, UPDATE_FAIL,
							0, remark);
				}
				sendUpdatelog(UpdateAct.this, PRE_UPDATE_STATUS, 0, "");
			}
		});
	}

	@Override
	public void onTitleBarClicked(int index) {
		if(index == TitleBarView.ACTION_BACK) {
			if(fromStartAct) {
				// In start mode, Back shows the update dialog for normal and forced updates
				// whether or not a download is running; any other needUpdate value makes Back do
				// nothing. Outside start mode, Back simply finishes.
				if(mUpdateDialog != null && needUpdate == CheckInInfo.FORCE_UPDATE_PACKAGE) {
					if(progressViewlayout.getVisibility() == View.VISIBLE) {
						mUpdateDialog.show(needUpdate);
					} else {
						mUpdateDialog.show(needUpdate);
					}
				} else if(mUpdateDialog != null && needUpdate == CheckInInfo.UPDATE_PACKAGE) {
					mUpdateDialog.show(needUpdate);
				}
			} else {
				this.finish();
			}
		}
	}

	/**
	 * Holds the activity through a WeakReference so queued messages don't keep a destroyed
	 * activity alive; messages are dropped once it has been collected.
	 */
	static class UIHandler extends Handler {
		private WeakReference<UpdateAct> ref;
		UIHandler(UpdateAct act) {
			ref = new WeakReference<UpdateAct>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			final UpdateAct act = ref.get();
			if(act == null) {
				return ;
			}
			// Download finished: keep the file, hide the progress views and relabel the button so
			// onClick installs it.
			if (msg.obj instanceof File && msg.what == DOWNLOAD_SUCCESS) {//下载完成
				act.file = (File)msg.obj;
				act.progressViewlayout.setVisibility(View.GONE);
				act.mTipText.setVisibility(View.GONE);
				act.updateBtn.setVisibility(View.VISIBLE);
				act.updateBtn.text = "点击安装";
			} else {
				// Download failed: restore the button with its download label; the "update" tag is
				// unchanged, so tapping it starts a new download.
				if(msg.what == FILE_FAIL){
					act.progressViewlayout.setVisibility(View.GONE);
					act.mTipText.setVisibility(View.GONE);
					act.updateBtn.setVisibility(View.VISIBLE);
					act.updateBtn.text = "下载更新";
				}else{
					// The remaining messages come from checkVersion; for what -1 obj is null, and
					// rm is used only in the 200 branch.
					ResponseMessage rm = (ResponseMessage)msg.obj;
					if(msg.what == 200) {
						if(rm.getResult() == ResponseMessage.RESULT_OK){
							// needUpdate 2 from the server means an update exists. The URL is
							// copied into the static packageUrl for startDownload, and tagging the
							// button "update" enables the download path in onClick.
							if(((VersionInfo)rm.getObj()).needUpdate == 2){
								packageUrl = ((VersionInfo)rm.getObj()).packageUrl;
								act.versionView.text = "检测到新版本 v" + ((VersionInfo)rm.getObj()).version.getVersionName().replace("故事乐园", "");
								act.versionView.textColor = 0xFFFF0000;
								act.versionView.invalidate();
								act.updateBtn.text = "下载安装";
								act.updateBtn.bgColor = 0xFF6CD047;
								act.updateBtn.setHilighted(0xFF0066CC);
								act.updateBtn.setTag("update");
								act.otherBtn.setVisibility(View.VISIBLE);
							}else{
								// No tag is set here, so in this mode a click on the button does
								// nothing.
								act.updateBtn.text = "已经是最新版本";
								act.otherBtn.setVisibility(View.GONE);
							}
						} else {
							act.updateBtn.text = "点击重试";
							act.updateBtn.bgColor = 0xFF6CD047;
							act.updateBtn.setHilighted(0xFF0066CC);
							act.updateBtn.setTag("recheck");
							Toast.makeText(act, "检查失败："+rm.getMessage(), Toast.LENGTH_SHORT).show();
						}
					} else {
						act.updateBtn.text = "点击重试";
						act.updateBtn.bgColor = 0xFF6CD047;
						act.updateBtn.setHilighted(0xFF0066CC);
						act.updateBtn.setTag("recheck");
						Toast.makeText(act, "由于网络原因未能检查更新，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
					// The label's fields are changed directly, so it has to be redrawn by hand.
					act.updateBtn.invalidate();
				}
			}
		}
	};
	/**
	 * Created when the instance is constructed, so it exists before onCreate and checkVersion post
	 * to it.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	/**
	 * For a normal update, cancels any download and returns to HomeActivity with CLEAR_TOP,
	 * passing along the AdBean. For a forced update, cancels a running download, restores the
	 * button and finishes. Any other needUpdate value does nothing.
	 */
	public void cancleUpdate(){
		if(needUpdate == CheckInInfo.UPDATE_PACKAGE){
			if(asyncTask!=null){
				asyncTask.cancel(true);
			}
			Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle a = new Bundle();
			a.putSerializable("AdBean", mAdBean);
			intent.putExtras(a);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.animation_in,R.anim.animation_out);
		}else if(needUpdate == CheckInInfo.FORCE_UPDATE_PACKAGE){
			if(progressViewlayout.getVisibility() == View.VISIBLE){
				if(asyncTask!=null){
					asyncTask.cancel(true);
				}
				progressViewlayout.setVisibility(View.GONE);
				mTipText.setVisibility(View.GONE);
				updateBtn.setVisibility(View.VISIBLE);
			}
			this.finish();
		}
	}

	/**
	 * 上报升级下载的log
	 */
	public static ResponseMessage sendUpdatelog(final Context context,
			final int status, final long costTime, String remark) {
		// Makes a blocking network call; startDownload runs it on a thread-pool thread.
		HttpClient client = Manager.getClientNew();
		final Identify identify = Manager.getIdentify();

		int result = 0;
		String orid;

		if (status == PRE_UPDATE_STATUS) {
			// A UUID with its dashes removed gives a 32-character hex order id; it is stored so
			// later statuses for the same attempt reuse it.
			orid = UUID.randomUUID().toString().replaceAll("-", "");
			StorageUtils.saveConfig4String(context, "orderId", orid);
			StorageUtils.saveConfig4String(context, "upgradeVersionMini",
					upgradeVersionMini);
			StorageUtils.saveConfig4String(context, "upgradeVersionCode",
					upgradeVersionCode);
			StorageUtils.saveConfig4String(context, "oldVersionCode", ""
					+ identify.getVersion().getVersionCode());
			StorageUtils.saveConfig4String(context, "oldVersionMini", ""
					+ identify.getVersion().getVersionMini());
			StorageUtils.saveConfig4String(context, "ver", ""
					+ identify.getVersion().getVer());
			StorageUtils.saveConfig4String(context, "suberId",
					"" + identify.getUid());
			StorageUtils.saveConfig4String(context, "channelCode",
					"" + identify.getVersion().getPid());
			StorageUtils.saveConfig4String(context, "imei", identify.getImei());
			StorageUtils.saveConfig4String(context, "imsi", Manager.imsi);
			StorageUtils.saveConfig4String(context, "os", identify.getOs());
			StorageUtils.saveConfig4String(context, "url", "" + packageUrl);
			StorageUtils.saveConfig4String(context, "remark", "" + remark);
			// Together with startTime, this completes the stored record of the attempt.
			StorageUtils.saveConfig4String(context, "isSend", "1");
			long startTime = System.currentTimeMillis();
			StorageUtils.saveConfig4String(context, "startTime", "" + startTime);

		} else {
			// Later statuses store only the remark and reuse the saved order id, creating a new
			// one if none was stored.
			StorageUtils.saveConfig4String(context, "remark", remark);
			orid = StorageUtils.getConfig4String(context, "orderId");
			if (orid.equals("")) {
				orid = UUID.randomUUID().toString().replaceAll("-", "");
			}
		}
		try {
			// The posted startTime is the current time, not the stored one. Any exception leaves
			// result at 0, which leads to a null return.
			result = client.methodPost(Constant.SEND_UPDATELOG_URL,
					new NameValuePair("suberId", "" + identify.getUid()),
					new NameValuePair("channelCode", ""
							+ identify.getVersion().getPid()), new NameValuePair(
									"ver", identify.getVersion().getVer()), new NameValuePair(
											"imei", identify.getImei()), new NameValuePair("imsi",
													Manager.imsi), new NameValuePair("os", identify.getOs()),
													new NameValuePair("startTime",
															"" + System.currentTimeMillis()), new NameValuePair(
																	"oldVersionCode",
																	identify.getVersion().getVersionCode() + ""),
																	new NameValuePair("oldVersionMini", identify.getVersion()
																			.getVersionMini() + ""), new NameValuePair(
																					"upgradeVersionCode", upgradeVersionCode),
																					new NameValuePair("upgradeVersionMini",
																							upgradeVersionMini), new NameValuePair(
																									"status", status + ""), new NameValuePair(
																											"costTime", costTime + ""), new NameValuePair("url",
																													packageUrl), new NameValuePair("orderId", orid),
																													new NameValuePair("remark", remark));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ResponseMessage rm = new ResponseMessage(result);
		if (result == 200) {
			// On each start tag the handler clears the text buffer, and it copies the attributes
			// of a "res" element into rm. A non-200 result or a parse that doesn't return SAX_OK
			// makes the method return null.
			SaxHandler sh = new SaxHandler(rm) {
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
								throws SAXException {
					text.delete(0, text.length());
					if (localName.equals("res")) {
						responseMessage.setResult(attributes);
					}
				}

				public void endElement(String uri, String localName,
						String name) throws SAXException {
				}
			};
			if (client.toSAXHandler(sh) != HttpClient.SAX_OK) {
				rm = null;
			}
		} else {
			rm = null;
		}
		return rm;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
