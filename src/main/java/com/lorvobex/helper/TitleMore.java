package com.lorvobex.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lorvobex.baike.activity.XingBaikeMainActivity;
import com.lorvobex.bean.XbResource;
import com.lorvobex.cinema.activity.XingVideoMainActivity;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.huiben.activity.HuibenMainActivity;
import com.lorvobex.migu.XbApplication;
import com.lorvobex.park.activity.SearchAct;
import com.lorvobex.park.activity.WebAct;
import com.lorvobex.park.bean.XbResourceBlockTitle;
import com.lorvobex.park.common.ui.XbResBlockTitleUI;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens what a "more" link names: the "更多" of a block title, the DoMoreLink extra of
 * HomeActivity and the moreLink call of H5 pages.
 *
 * The parameters take one of these forms:
 * - a deep link "xbmg://<app>/<resType>/<orid>?<args>" (as HomeActivity
 *   takes from outside): opens that resource;
 * - an "http://" or "https://" address: opens it in WebAct;
 * - key=value pairs joined by '&' (or ','): t = resource type (decimal, or hex with 0x),
 *   i = orid, n = name, p = tab of a channel page, k = search key, s = picture type for the
 *   channel page's own "show all", u = web address (put last: it takes the rest of the text).
 * A u opens that page; an i opens that resource through XbResourceType.startResourceActivity
 * (a series type opens its series page); otherwise the channel of type t opens (books, songs,
 * stories, videos, picture books, encyclopaedia), and any other type opens the search page for
 * it. A block title inside a channel page (one with a callback) that names no orid and no page
 * shows all of that channel in place.
 */
public class TitleMore {

	private static final int WEB_TITLE_COLOR = 0xFF506FA5;

	/** Book and audio channel pages, started by class name (an undeclared one gives the toast). */
	private static final String XINGBOOK_MAIN = "com.lorvobex.xingbook.activity.XingBookMainActivity";
	private static final String XINGAUDIO_MAIN = "com.lorvobex.audio.activity.XingAudioMainActivity";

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
		if (callback != null && map != null && !map.containsKey("i") && !map.containsKey("u")) {
			String pictype = map.get("s");
			if (pictype == null) {
				pictype = map.containsKey("t") ? map.get("t") : String.valueOf(title.getResType());
			}
			callback.showAll(pictype);
			return;
		}
		dealMoreLink(params, act, title.getTitle());
	}

	/**
	 * Opens what params name (see the class comment).
	 *
	 * @param act   the screen to open from; null opens from the application in a new task
	 * @param title title of a web page it opens; "" or null uses n from the parameters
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
		if (params.startsWith("xbmg://")) {
			openDeepLink(context, params);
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
		String name = map.get("n");
		if (title == null || title.length() == 0) {
			title = name;
		}
		String url = map.get("u");
		if (url != null && url.length() > 0) {
			openWeb(context, url, title);
			return;
		}
		int resType = toType(map.get("t"));
		String orid = map.get("i");
		if (orid != null && orid.length() > 0) {
			openResource(context, resType, orid, name);
			return;
		}
		if (resType > 0) {
			openChannel(context, resType, toInt(map.get("p"), -1), map.get("k"));
			return;
		}
		showCannotOpen(context);
	}

	private static boolean isLink(String params) {
		return params.startsWith("xbmg://") || params.startsWith("http://") || params.startsWith("https://");
	}

	/**
	 * The key=value pairs of params, or null when it has none. A "u" takes the whole rest of the
	 * text, so a web address keeps its own '&' parameters ("t=224&u=http://h/p?a=1&b=2").
	 */
	private static Map<String, String> parse(String params) {
		Map<String, String> map = new HashMap<String, String>();
		int start = 0;
		int len = params.length();
		while (start < len) {
			if (params.startsWith("u=", start)) {
				map.put("u", params.substring(start + 2).trim());
				break;
			}
			int end = start;
			while (end < len && params.charAt(end) != '&' && params.charAt(end) != ',') {
				end++;
			}
			String part = params.substring(start, end);
			int eq = part.indexOf('=');
			if (eq > 0) {
				map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
			}
			start = end + 1;
		}
		return map.isEmpty() ? null : map;
	}

	private static int toInt(String s, int def) {
		if (s == null) {
			return def;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A type in decimal ("48") or hex ("0x30"); 0 when missing or bad. */
	private static int toType(String s) {
		if (s == null) {
			return 0;
		}
		s = s.trim();
		try {
			if (s.startsWith("0x") || s.startsWith("0X")) {
				return Integer.parseInt(s.substring(2), 16);
			}
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** "xbmg://app/resType/orid?args", the form HomeActivity takes from outside. */
	private static void openDeepLink(Context context, String uri) {
		String rest = uri.substring("xbmg://".length());
		int q = rest.indexOf('?');
		if (q >= 0) {
			rest = rest.substring(0, q);
		}
		String[] parts = rest.split("/");
		if (parts.length < 3) {
			showCannotOpen(context);
			return;
		}
		openResource(context, toType(parts[1]), parts[2], null);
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
		start(context, intent);
	}

	/**
	 * The main page of a channel. page picks its tab where the channel has tabs (-1 keeps its
	 * default); types without a channel open the search page of that type with the key.
	 */
	private static void openChannel(Context context, int resType, int page, String key) {
		int type = XbResourceType.checkOldType(resType);
		int base = XbResourceType.getBaseType(type);
		Intent intent = null;
		switch (base) {
			case XbResourceType.XBRESTYPE_XINGBOOK:
				intent = new Intent();
				intent.setClassName(context, XINGBOOK_MAIN);
				break;
			case XbResourceType.XBRESTYPE_ERGE:
			case XbResourceType.XBRESTYPE_TINGTING:
				intent = new Intent();
				intent.setClassName(context, XINGAUDIO_MAIN);
				intent.putExtra("com.lorvobex.audio.activity.XingAudioMainActivity.EXTRA_RESTYPE", base);
				break;
			case XbResourceType.XBRESTYPE_VIDEO:
				intent = new Intent(context, XingVideoMainActivity.class);
				if (page >= 0) {
					intent.putExtra(XingVideoMainActivity.EXTRA_PAGE, page);
				}
				break;
			case XbResourceType.XBRESTYPE_HUIBEN:
				intent = new Intent(context, HuibenMainActivity.class);
				if (page >= 0) {
					intent.putExtra(HuibenMainActivity.EXTRA_PAGE, page);
				}
				break;
			case XbResourceType.XBRESTYPE_BAIKE:
				intent = new Intent(context, XingBaikeMainActivity.class);
				break;
			default:
				SearchAct.startSearchAct(context, type, key, false);
				return;
		}
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showCannotOpen(context);
		}
	}

	private static void showCannotOpen(Context context) {
		Toast.makeText(context, "该内容无法打开~", Toast.LENGTH_SHORT).show();
	}
}
