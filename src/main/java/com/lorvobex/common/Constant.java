package com.lorvobex.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorvobex.migu.R;
import com.lorvobex.migu.XbApplication;
import com.lorvobex.migu.bean.FirstDialogBean;
import com.lorvobex.park.ui.CloseUI;
import com.lorvobex.ting.play.MusicService;

import java.io.File;

/**
 * Server addresses, local storage paths and app-wide state. com.lorvobex.park.common.Constant,
 * NewConstant and com.lorvobex.ting.common.Constant extend this class and build their own
 * static finals from SERVER_URL_PREFIX, SERVER_URL_STO and ROOT_DIRECTORY, so those are
 * initialised here before any subclass field.
 */
public class Constant {

	/** Version id of this app (the "aid" sent with web URLs). Child apps use 106 to 111. */
	public static final int APP_TYPE = 130;

	/** Every request path is appended to this prefix, which ends with '/'. */
	public static final String SERVER_URL_PREFIX = Config.server_url;
	/** Static content prefix, ends with '/'. */
	public static final String SERVER_URL_STO = Config.server_url_sto;

	/** Start-up check-in (CheckInInfo). */
	public static final String SERVER_URL_INIT = SERVER_URL_PREFIX + "init.do";
	/** APK upgrade log (UpdateAct, StartAct). */
	public static final String SEND_UPDATELOG_URL = SERVER_URL_PREFIX + "updateLog.do";
	/** Claim the gift pack. */
	public static final String GET_GIFT_URL = SERVER_URL_PREFIX + "gift/get.do";
	/** Report that the gift popup was shown. */
	public static final String GET_SHOW_URL = SERVER_URL_PREFIX + "gift/show.do";
	/** Filter definitions, saved to SHAIXUAN_FILE. */
	public static final String SHAIXUAN_URL = SERVER_URL_PREFIX + "sx.xml";
	/** Customer service page, takes ?userId=&mdn=. */
	public static final String CS_URL = SERVER_URL_PREFIX + "cs/index.html";
	/** Full-app download, takes ?pid=&suberId=&versionCode=&did=&appId=. */
	public static final String APK_URL = SERVER_URL_PREFIX + "apk.do";
	/** My gift packs page, takes ?state=. */
	public static final String MYGIFT = SERVER_URL_PREFIX + "webnews/mypkgs.html";
	/** Gift popup page on the home screen, takes ?state=. */
	public static final String INDEXPOP = SERVER_URL_PREFIX + "indexpop.html";
	/** My orders page, takes ?u=&t=&c=. */
	public static final String MY_ORDERS_URL = SERVER_URL_PREFIX + "order/list.html";
	/** Child head icon; "${orid}" is replaced by the icon id. */
	public static final String USER_ICON_CHILD_URL = SERVER_URL_STO + "icon/${orid}.png";

	/** App data directory, ends with '/'. */
	public static final String ROOT_DIRECTORY = XbUtils.getRootDirectory() + "/";
	/** WebView application cache and other throw-away data; "clear cache" deletes it. */
	public static final String CACHE_PATH = ROOT_DIRECTORY + "cache/";
	/** Unfinished downloads (.tmp) and the download queue file. */
	public static final String DOWNLOAD_PATH = ROOT_DIRECTORY + "download/";
	/** Downloaded books (<id>.orf). */
	public static final String BOOK_SHELF_PATH = ROOT_DIRECTORY + "bookshelf/";
	/** Book thumbnails (<id>). */
	public static final String THUMB_PATH = ROOT_DIRECTORY + "thumb/";
	/** User head pictures (p.jpg parent, c.jpg child). */
	public static final String PATH_USER_ICON = ROOT_DIRECTORY + "usericon/";
	/** Read records not yet accepted by the server (JSON array). */
	public static final String BOOK_READ_LOG = ROOT_DIRECTORY + "readlog.json";
	/** Index data file. */
	public static final String INDEX_FILE = ROOT_DIRECTORY + "index.xml";
	/** Filter definitions downloaded from SHAIXUAN_URL. */
	public static final String SHAIXUAN_FILE = ROOT_DIRECTORY + "sx.xml";

	/** Channel id, set from XbUtils.getChannel at start; "0" is the in-house test client. */
	public static String PID = "0";
	/** Pricing: 0 normal, 1 free (CheckInInfo.PRICE_*); the server's value replaces it. */
	public static int pricetype = 0;
	/** Member kinds that count as VIP (Identify.isSuchMember); [0] is the one sold. */
	public static int[] MEMBERIDS = { 1 };

	/** The boot ad may be shown (cleared once shown, set by its frequency). */
	public static boolean hasAD = true;
	/** Test build: passed to DatabaseHelper.recoveryBooks. */
	public static boolean isTest = false;
	/** Show the channel's starting picture (drawable img_pid_<PID>) and startingText. */
	public static boolean isStarting = false;
	public static String startingText = null;

	/** First dialog from the check-in reply, and whether it may be shown now. */
	public static FirstDialogBean firstDialogBean = null;
	public static boolean showDialog = true;
	public static boolean firstShowDialog = true;
	/** Gift popups allowed by their frequencies. */
	public static boolean showadgetDialog = false;
	public static boolean showadorderDialog = false;

	/**
	 * Creates the storage directories if they are missing.
	 */
	public static void makeDirs() {
		String[] dirs = { ROOT_DIRECTORY, CACHE_PATH, DOWNLOAD_PATH, BOOK_SHELF_PATH, THUMB_PATH,
				PATH_USER_ICON, com.lorvobex.park.common.Constant.AUDIOFILE.FILE_AUDIO_DIR };
		for (String dir : dirs) {
			File f = new File(dir);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
	}

	/**
	 * Umeng key of the given app: manifest meta-data "UMENG_APPKEY_<appType>", else "UMENG_APPKEY",
	 * else "" (no key is built in).
	 */
	public static String getUMengAppKey(int appType) {
		String key = XbUtils.getMetaData(XbApplication.getMainContext(), "UMENG_APPKEY_" + appType);
		if (key == null) {
			key = XbUtils.getMetaData(XbApplication.getMainContext(), "UMENG_APPKEY");
		}
		return key == null ? "" : key;
	}

	/** Start-screen title picture of the given app. */
	public static int getStartTitleImgId(int appType) {
		return R.drawable.start_title_130;
	}

	/** Child apps (versions 106 to 111) open one resource type directly; this is the full app. */
	public static boolean isChildApp() {
		return APP_TYPE >= 106 && APP_TYPE <= 111;
	}

	/**
	 * Actions of the quit dialog. "隐藏" (hide) sends the app to the background and keeps the audio
	 * playing; "确定" (OK) stops the audio and closes the screen.
	 */
	public static CloseUI.Callback getCloseUICallback(final Context ctx) {
		return new CloseUI.Callback() {
			@Override
			public void quite(boolean exitActivity) {
				if (ctx instanceof Activity) {
					((Activity) ctx).moveTaskToBack(true);
				}
			}

			@Override
			public void quiteAndCloseAudio(boolean exitActivity) {
				Context musicContext = MusicService.instance;
				if (musicContext != null) {
					Intent intent = new Intent("com.lorvobex.migu.musicservice.action.STOP");
					intent.setPackage(musicContext.getPackageName());
					musicContext.startService(intent);
				}
				if (ctx instanceof Activity) {
					((Activity) ctx).finish();
				}
			}
		};
	}
}
