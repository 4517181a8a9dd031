package com.lorvobex.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lorvobex.bean.AccountInfo;
import com.lorvobex.migu.XbApplication;
import com.lorvobex.park.helper.CollectedRes;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.reader.BookReader;
import com.lorvobex.service.download.DownloadClient;
import com.lorvobex.service.download.DownloadRequestInterface;
import com.lorvobex.xingbook.helper.PurchasedXingBook;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * App-wide singleton: the device identity, the current account, screen size and UI scale, and
 * the shared helpers (database, download client, book reader, display helper). Made once by
 * XbApplication on the main thread.
 */
public class Manager implements ManagerInterface, DownloadRequestInterface {

	/** Layouts are designed for a 720 x 1280 portrait screen: scale 1 means that size. */
	public static final float BASE_SCREEN_WIDTH = 720f;
	public static final float BASE_SCREEN_HEIGHT = 1280f;

	private static final String SP_ACCOUNT = "_account";
	private static final String SP_SETTINGS = "_settings";

	private static Manager instance;
	private static Identify identify;

	/** The current user; never null. Filled from local storage and from the server. */
	public static AccountInfo accountInfo = new AccountInfo();
	/** Set when the account changed and screens showing it should reload it. */
	public static boolean needRefreshAccountInfo = false;
	/** Subscriber id of the SIM ("" when there is none). */
	public static String imsi = "";
	/** WeChat API handle, made in init. */
	public static IWXAPI wxApi;
	/** Options for decoding book thumbnails. */
	public static BitmapFactory.Options thumbBitmapOptions = new BitmapFactory.Options();

	static {
		thumbBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	// Screen, always stored for portrait (width <= height).
	private static int screenWidth;
	private static int screenHeight;
	private static int screenDpi;
	private static float uiScale;
	private static float uiScaleX;

	/** Id of the latest server notice (from check-in). */
	public int noticeId;

	private final Context context;
	private DatabaseHelper databaseHelper;
	private DownloadClient downloadClient;
	private BookReader reader;
	private DisplayHelper displayHelper;

	private Manager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		identify = new Identify(this.context);
		try {
			identify.load();
		} catch (RuntimeException e) {
			// a device id that cannot be read must not stop the app
			e.printStackTrace();
		}
		accountInfo = new AccountInfo();
		loadLocalAccountInfo();
		// The client's handler takes the looper of the thread that makes it, so make it here.
		downloadClient = DownloadClient.getInstance(this.context);
	}

	/**
	 * Makes the singleton for this application (again only if the application is a new one, as
	 * when a test starts another). Call on the main thread.
	 */
	public static synchronized Manager init(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new Manager(app);
			wxApi = WXAPIFactory.createWXAPI(app, XbUtils.getMetaData(app, "WX_APPID"), true);
		}
		return instance;
	}

	/**
	 * The singleton; null only while the application has not been created.
	 */
	public static synchronized Manager getInstance() {
		if (instance == null && XbApplication.getMainContext() != null) {
			instance = new Manager(XbApplication.getMainContext());
		}
		return instance;
	}

	/** The device identity; null only while the application has not been created. */
	public static Identify getIdentify() {
		if (identify == null) {
			getInstance();
		}
		return identify;
	}

	/** A new client for one request. */
	public static HttpClient getClientNew() {
		return new HttpClient();
	}

	/**
	 * Makes sure member, purchase and collection data of the user are loaded (the member check
	 * at most once a day). Blocks on the network: call off the UI thread. False when one of them
	 * could not be loaded.
	 */
	public static boolean checkUserData() {
		Identify id = getIdentify();
		boolean ok = id == null || id.chackMemberInfo();
		ok = PurchasedXingBook.checkData() && ok;
		ok = CollectedRes.checkData() && ok;
		return ok;
	}


	public synchronized DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(context);
		}
		return databaseHelper;
	}

	/** The download client, bound to the download service. */
	public synchronized DownloadClient getDownloadClient() {
		if (downloadClient == null) {
			downloadClient = DownloadClient.getInstance(context);
		}
		return downloadClient;
	}

	/** Queues a download (used where no screen asks for it, e.g. re-bought downloads). */
	@Override
	public void requestDownload(String id, String name, String url, int type) {
		getDownloadClient().requestDownload(id, name, url, type);
	}

	/** The reader of the open book. */
	public synchronized BookReader getReader() {
		if (reader == null) {
			reader = new BookReader();
		}
		return reader;
	}

	public synchronized DisplayHelper getDisplayHelper(Activity act) {
		if (displayHelper == null) {
			displayHelper = new DisplayHelper(act);
		}
		return displayHelper;
	}

	/**
	 * Saves identity and account and lets go of the download service. Called when the home
	 * screen goes away.
	 */
	public void shutdown() {
		if (identify != null) {
			identify.save();
		}
		saveLocalAccountInfo(false);
		synchronized (this) {
			if (downloadClient != null) {
				downloadClient.unbind();
				downloadClient = null;
			}
		}
	}


	/**
	 * Writes Manager.accountInfo to local storage. With userChanged (after login, logout,
	 * registration or a reload from the server) the cached head pictures are dropped so the new
	 * user's are read again, and screens are told to refresh.
	 */
	public synchronized void saveLocalAccountInfo(boolean userChanged) {
		AccountInfo a = accountInfo;
		SharedPreferences.Editor e = context.getSharedPreferences(SP_ACCOUNT, Context.MODE_PRIVATE).edit();
		e.putLong("suberId", a.getSuberId());
		e.putString("userName", a.userName);
		e.putInt("userState", a.userState);
		e.putString("mdn", a.mdn);
		e.putInt("mdnState", a.mdnState);
		e.putString("email", a.email);
		e.putInt("emailState", a.emailState);
		e.putInt("balance", a.balance);
		e.putInt("point", a.point);
		e.putInt("grade", a.grade);
		e.putInt("birthday", a.birthday);
		e.putInt("parentGender", a.parentGender);
		e.putInt("childGender", a.childGender);
		e.putString("childName", a.childName);
		e.putBoolean("hasNewGift", a.hasNewGift);
		e.putInt("bookNum", a.bookNum);
		e.putLong("memberOverdue", a.memberOverdue);
		e.putLong("inviterId", a.inviterId);
		e.putString("inviterName", a.inviterName);
		e.putString("friendInfo", a.friendInfo);
		e.putString("payMsisdn", a.payMsisdn);
		e.putInt("shareBookCount", a.shareBookCount);
		e.putInt("shareBookTotalCount", a.shareBookTotalCount);
		e.putInt("shareBooklast", a.shareBooklast);
		e.putString("userIcon_detail_parent", a.userIcon_detail_parent);
		e.putString("userIcon_detail_child", a.userIcon_detail_child);
		e.commit();
		if (userChanged) {
			a.hasParentHead = false;
			a.hasChildHead = false;
			a.setParentHeadBitmap(null);
			a.setChildHeadBitmap(null);
			needRefreshAccountInfo = true;
		}
	}

	private void loadLocalAccountInfo() {
		SharedPreferences sp = context.getSharedPreferences(SP_ACCOUNT, Context.MODE_PRIVATE);
		AccountInfo a = accountInfo;
		a.userName = sp.getString("userName", a.userName);
		a.userState = sp.getInt("userState", a.userState);
		a.mdn = sp.getString("mdn", a.mdn);
		a.mdnState = sp.getInt("mdnState", a.mdnState);
		a.email = sp.getString("email", a.email);
		a.emailState = sp.getInt("emailState", a.emailState);
		a.balance = sp.getInt("balance", a.balance);
		a.point = sp.getInt("point", a.point);
		a.grade = sp.getInt("grade", a.grade);
		a.birthday = sp.getInt("birthday", a.birthday);
		a.parentGender = sp.getInt("parentGender", a.parentGender);
		a.childGender = sp.getInt("childGender", a.childGender);
		a.childName = sp.getString("childName", a.childName);
		a.hasNewGift = sp.getBoolean("hasNewGift", a.hasNewGift);
		a.bookNum = sp.getInt("bookNum", a.bookNum);
		a.memberOverdue = sp.getLong("memberOverdue", a.memberOverdue);
		a.inviterId = sp.getLong("inviterId", a.inviterId);
		a.inviterName = sp.getString("inviterName", a.inviterName);
		a.friendInfo = sp.getString("friendInfo", a.friendInfo);
		a.payMsisdn = sp.getString("payMsisdn", a.payMsisdn);
		a.shareBookCount = sp.getInt("shareBookCount", a.shareBookCount);
		a.shareBookTotalCount = sp.getInt("shareBookTotalCount", a.shareBookTotalCount);
		a.shareBooklast = sp.getInt("shareBooklast", a.shareBooklast);
		a.userIcon_detail_parent = sp.getString("userIcon_detail_parent", a.userIcon_detail_parent);
		a.userIcon_detail_child = sp.getString("userIcon_detail_child", a.userIcon_detail_child);
		// The account's user id is the identity's uid; a saved one different from it is passed on.
		long suberId = sp.getLong("suberId", 0L);
		if (suberId != 0L) {
			a.setSuberId(suberId);
		}
	}

	/** Whether the app was last left in child mode (then it starts in the children's park). */
	public boolean getLastChildMode() {
		return context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).getBoolean("lastChildMode", false);
	}

	/** Records whether the app is in child mode (MiguLeyuanActivity sets it, its way to the parents' home clears it). */
	public void setLastChildMode(boolean childMode) {
		context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).edit().putBoolean("lastChildMode", childMode).apply();
	}

	/** Daily sign-in reward from check-in; the prompt is shown to the user. */
	public void setSignInGoldsInfo(int golds, String prompt) {
		if (golds > 0) {
			final String text = prompt != null && prompt.length() > 0 ? prompt : "签到获得" + golds + "星币";
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/** Gift id from check-in (-1: none); nothing uses it. */
	public void setGiftId(int giftId) {
	}


	/** Sends an app-internal broadcast. */
	public static void sendBroadcast(Intent intent) {
		Context c = XbApplication.getMainContext();
		if (c == null && instance != null) {
			c = instance.context;
		}
		if (c != null) {
			intent.setPackage(c.getPackageName());
			c.sendBroadcast(intent);
		}
	}

	/** Hides the soft keyboard of the activity. */
	public static void hideImm(Activity act) {
		if (act == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		View view = act.getCurrentFocus();
		if (view == null && act.getWindow() != null) {
			view = act.getWindow().getDecorView();
		}
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}


	/**
	 * Measures the screen of the window; orientation is the current Configuration orientation.
	 * Sizes are kept for portrait whatever the orientation is.
	 */
	public void initDisplay(Window window, int orientation) {
		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);
		setDisplay(dm.widthPixels, dm.heightPixels, dm.densityDpi);
	}

	private static synchronized void setDisplay(int w, int h, int dpi) {
		screenWidth = Math.min(w, h);
		screenHeight = Math.max(w, h);
		screenDpi = dpi;
		uiScaleX = screenWidth / BASE_SCREEN_WIDTH;
		uiScale = Math.min(uiScaleX, screenHeight / BASE_SCREEN_HEIGHT);
	}

	/** Measures from the context's resources when initDisplay has not run yet. */
	private static void checkDisplay(Context context) {
		if (screenWidth <= 0) {
			Resources res = context != null ? context.getResources() : null;
			if (res == null && XbApplication.getMainContext() != null) {
				res = XbApplication.getMainContext().getResources();
			}
			if (res == null) {
				res = Resources.getSystem();
			}
			DisplayMetrics dm = res.getDisplayMetrics();
			setDisplay(dm.widthPixels, dm.heightPixels, dm.densityDpi);
		}
	}

	public static int getScreenWidth(Context context) {
		checkDisplay(context);
		return screenWidth;
	}

	public static int getScreenHeight(Context context) {
		checkDisplay(context);
		return screenHeight;
	}

	public static int getScreenDpi(Context context) {
		checkDisplay(context);
		return screenDpi;
	}

	/** Scale of the layout against 720 x 1280 (the smaller of the two axes). */
	public static float getUiScale(Context context) {
		checkDisplay(context);
		return uiScale;
	}

	/** Horizontal scale of the layout against a 720 px wide screen. */
	public static float getUiScaleX(Context context) {
		checkDisplay(context);
		return uiScaleX;
	}

	/**
	 * Decodes a drawable at its own pixel size times the horizontal UI scale, so pictures made
	 * for a 720 px wide screen fit this one. Null when the resource cannot be decoded.
	 */
	public static Bitmap decodeBitmap(Resources res, int id) {
		float scale = getUiScaleX(null);
		BitmapFactory.Options options = new BitmapFactory.Options();
		int dpi = screenDpi > 0 ? screenDpi : DisplayMetrics.DENSITY_DEFAULT;
		options.inTargetDensity = dpi;
		options.inDensity = Math.max(1, Math.round(dpi / scale));
		options.inScaled = true;
		try {
			return BitmapFactory.decodeResource(res, id, options);
		} catch (OutOfMemoryError e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
