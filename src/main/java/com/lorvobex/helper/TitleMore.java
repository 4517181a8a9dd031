package com.lorvobex.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lorvobex.audio.activity.XingAudioMainActivity;
import com.lorvobex.baike.activity.XingBaikeMainActivity;
import com.lorvobex.bean.XbResource;
import com.lorvobex.cinema.activity.XingVideoMainActivity;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.huiben.activity.HuibenMainActivity;
import com.lorvobex.migu.XbApplication;
import com.lorvobex.park.activity.ActivityHelper;
import com.lorvobex.park.activity.SearchAct;
import com.lorvobex.park.activity.WebAct;
import com.lorvobex.park.bean.XbResourceBlockTitle;
import com.lorvobex.park.common.ui.XbResBlockTitleUI;
import com.lorvobex.xingbook.activity.XingBookMainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens what a "more" link names: the "更多" of a block title, the DoMoreLink extra of
 * HomeActivity and the moreLink call of H5 pages.
 *
 * The parameters are either an "http://" or "https://" address, opened in WebAct, or key=value
 * pairs joined by '&': t = resource type (decimal, or hex with 0x), i = orid, n = name. An i opens
 * that resource through XbResourceType.startResourceActivity (a series type opens its series
 * page); otherwise the channel of type t opens (books, songs, stories, videos, picture books,
 * encyclopaedia), and any other type opens the search page. A block title inside a channel page
 * (one with a callback) that names no orid shows all of that channel in place.
 */
public class TitleMore {

	private static final int WEB_TITLE_COLOR = 0xFF506FA5;

	/**
	 * The "more" of a block title: its moreParams, or, when it has none, the channel of its type.
	 *
	 * @param callback the channel page's "show all", or null outside a channel page
	 */
	public static void dealMoreParams(Activity act, XbResourceBlockTitle title, XbResBlockTitleUI.Callback callback) {
		if (title == null) {
			return;
		}
		String params = title.getMoreParams();
		if (params == null || params.trim().length() == 0 || "-".equals(params.trim())) {
			params = "t=" + title.getResType();
		}
		Map<String, String> map = isLink(params.trim()) ? null : parse(params);
		if (callback != null && map != null && !map.containsKey("i")) {
			callback.showAll(map.get("t"));
			return;
		}
		dealMoreLink(params, act, title.getTitle());
	}

	/**
	 * Opens what params name (see the class comment).
	 *
	 * @param act   the screen to open from; null opens from the application in a new task
	 * @param title title of a web page it opens
	 */
	public static void dealMoreLink(final String params, final Activity act, final String title) {
		// H5 pages call in on a JavaScript thread; screens and toasts are opened on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dealMoreLink(params, act, title);
				}
			});
			return;
		}
		open(params, act, title);
	}

	private static void open(String params, Activity act, String title) {
		Context context = act != null ? act : XbApplication.getMainContext();
		if (context == null || params == null) {
			return;
		}
		params = params.trim();
		if (params.length() == 0) {
			return;
		}
		if (isLink(params)) {
			openWeb(context, params, title);
			return;
		}
		Map<String, String> map = parse(params);
		if (map == null) {
			showCannotOpen(context);
			return;
		}
		int resType = toType(map.get("t"));
		String orid = map.get("i");
		if (orid != null && orid.length() > 0) {
			openResource(context, resType, orid, map.get("n"));
		} else if (resType > 0) {
			openChannel(context, resType);
		} else {
			showCannotOpen(context);
		}
	}

	private static boolean isLink(String params) {
		return params.startsWith("http://") || params.startsWith("https://");
	}

	/** The key=value pairs of params, or null when it has none. */
	private static Map<String, String> parse(String params) {
		Map<String, String> map = new HashMap<String, String>();
		for (String part : params.split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
			}
		}
		return map.isEmpty() ? null : map;
	}

	/** A type in decimal ("48") or hex ("0x30"); 0 when missing or bad. */
	private static int toType(String s) {
		try {
			return Integer.decode(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static void openResource(Context context, int resType, String orid, String name) {
		XbResource res = XbResourceType.getResourceBean(resType, true);
		if (res == null) {
			showCannotOpen(context);
			return;
		}
		res.setOrid(orid);
		if (name != null) {
			res.setName(name);
		}
		XbResourceType.startResourceActivity(context, res);
	}

	private static void openWeb(Context context, String url, String title) {
		Intent intent = new Intent(context, WebAct.class);
		intent.putExtra("title", title == null ? "" : title);
		intent.putExtra("jsEnabled", true);
		intent.putExtra("finishAni", 5);
		intent.putExtra("url", url);
		intent.putExtra("titleColor", WEB_TITLE_COLOR);
		ActivityHelper.start(context, intent);
	}

	/** The main page of a channel; types without a channel open the search page of that type. */
	private static void openChannel(Context context, int resType) {
		int type = XbResourceType.checkOldType(resType);
		int base = XbResourceType.getBaseType(type);
		switch (base) {
			case XbResourceType.XBRESTYPE_XINGBOOK:
				ActivityHelper.start(context, new Intent(context, XingBookMainActivity.class));
				break;
			case XbResourceType.XBRESTYPE_ERGE:
			case XbResourceType.XBRESTYPE_TINGTING:
				XingAudioMainActivity.startCurActivity(context, base);
				break;
			case XbResourceType.XBRESTYPE_VIDEO:
				XingVideoMainActivity.startCurActivity(context);
				break;
			case XbResourceType.XBRESTYPE_HUIBEN:
				HuibenMainActivity.startCurActivity(context);
				break;
			case XbResourceType.XBRESTYPE_BAIKE:
				ActivityHelper.start(context, new Intent(context, XingBaikeMainActivity.class));
				break;
			default:
				SearchAct.startSearchAct(context, type, null, false);
		}
	}

	private static void showCannotOpen(Context context) {
		Toast.makeText(context, "该内容无法打开~", Toast.LENGTH_SHORT).show();
	}
}
