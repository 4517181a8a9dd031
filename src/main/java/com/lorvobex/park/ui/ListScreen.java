package com.lorvobex.park.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.ui.TitleBarView;

import java.lang.ref.WeakReference;

/**
 * Shared pieces of the simple list screens (my orders, parent class list, e-cloud courses):
 * a white page with a title bar, a list and a loading overlay below it, the worker-thread load
 * with its failure messages and login prompt, and the icon-plus-two-lines list row.
 */
public final class ListScreen {

	private ListScreen() {
	}

	/** A white RelativeLayout set as the activity's content view. */
	public static RelativeLayout contentView(Activity act) {
		RelativeLayout mainLayout = new RelativeLayout(act);
		mainLayout.setBackgroundColor(Color.WHITE);
		act.setContentView(mainLayout);
		return mainLayout;
	}

	/** Adds a title bar with the given title and background across the top of mainLayout. */
	public static TitleBarView addTitleBar(Activity act, RelativeLayout mainLayout, String title, int color) {
		TitleBarView titleBar = new TitleBarView(act, null);
		titleBar.title = title;
		titleBar.setBackgroundColor(color);
		titleBar.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, TitleBarView.height));
		mainLayout.addView(titleBar);
		return titleBar;
	}

	/** Full size, below the title bar. */
	public static RelativeLayout.LayoutParams belowTitleBar() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.topMargin = TitleBarView.height;
		return params;
	}

	/** Adds a list below the title bar; the caller sets its divider. */
	public static ListView addListView(Activity act, RelativeLayout mainLayout) {
		ListView listView = new ListView(act);
		listView.setCacheColorHint(0x00ffffff);
		listView.setLayoutParams(belowTitleBar());
		mainLayout.addView(listView);
		return listView;
	}

	/** Adds a loading overlay below the title bar. */
	public static LoadingUI addLoadingUI(Activity act, RelativeLayout mainLayout, float uiScale,
			LoadingUI.Callback callback) {
		LoadingUI loadingUI = LoadingUI.setup(act, mainLayout, uiScale, callback);
		loadingUI.setLayoutParams(belowTitleBar());
		return loadingUI;
	}

	/**
	 * Tap on the failure prompt: when the last load failed for want of login and the user is still
	 * not logged in, go to login; otherwise reload.
	 */
	public static void reloadOrLogin(Activity act, boolean needLogin, Runnable reload) {
		if (needLogin && !Manager.accountInfo.isLogin()) {
			XbResourceType.doLogin(act);
		} else {
			reload.run();
		}
	}

	/** On resume: the last load failed for want of login and the user has logged in since. */
	public static boolean loggedInSinceFailure(LoadingUI loadingUI, boolean needLogin) {
		return loadingUI.isFailed() && needLogin && Manager.accountInfo.isLogin();
	}

	/** One request of a load, run on the worker thread after the user data is checked. */
	public interface Request {
		ResponseMessage request();
	}

	/** What a load came to: ok, or a message (and whether it asks for login). */
	public static final class Result {
		public boolean ok = false;
		public boolean login = false;
		public String message = null;
	}

	/**
	 * Checks the user data, runs the request and turns its answer into a Result. With a non-null
	 * loginMessage, a failure answer of "not logged in" or "not registered" gives that message and
	 * login = true. Call on a worker thread.
	 */
	public static Result load(Request request, String loginMessage) {
		Result r = new Result();
		if (!Manager.checkUserData()) {
			r.message = "用户数据加载失败，轻触屏幕重试！";
			return r;
		}
		ResponseMessage rm = request.request();
		int state = HttpClient.analyzeResponseResult(rm);
		if (state == ResponseMessage.ANALYZE_RESULT_OK) {
			r.ok = true;
		} else if (state == ResponseMessage.ANALYZE_RESULT_FAILED) {
			if (loginMessage != null && (rm.getResult() == ResponseMessage.RESULT_UNLOGIN
					|| rm.getResult() == ResponseMessage.RESULT_UNREG)) {
				r.login = true;
				r.message = loginMessage;
			} else {
				r.message = "获取数据失败：" + rm.getMessage() + "，轻触屏幕重试！";
			}
		} else {
			r.message = "由于网络原因获取数据失败，轻触屏幕重试！";
		}
		return r;
	}

	/** A handler that holds its activity weakly and drops messages once it is gone. */
	public abstract static class WeakHandler<A> extends Handler {
		private final WeakReference<A> ref;

		protected WeakHandler(A act) {
			ref = new WeakReference<A>(act);
		}

		@Override
		public final void handleMessage(Message msg) {
			A act = ref.get();
			if (act == null) {
				return;
			}
			handle(act, msg);
		}

		protected abstract void handle(A act, Message msg);
	}

	/**
	 * A list row: an icon of iconWidth x iconHeight and, beside it, a name over an info line.
	 * A line count of 1 makes the text single-line, more caps it at that many lines.
	 */
	public static LinearLayout newIconTextRow(Context context, float uiScale, int iconWidth, int iconHeight,
			int nameLines, int infoLines) {
		int padding = (int) (30 * uiScale);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(padding, padding / 2, padding, padding / 2);
		ImageView icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		icon.setBackgroundColor(0xffeeeeee);
		icon.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconHeight));
		row.addView(icon);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		tp.leftMargin = padding / 2;
		texts.setLayoutParams(tp);
		row.addView(texts);
		TextView name = new TextView(context);
		name.setTextColor(0xff333333);
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * uiScale);
		setLines(name, nameLines);
		name.setEllipsize(TextUtils.TruncateAt.END);
		texts.addView(name);
		TextView info = new TextView(context);
		info.setTextColor(0xff999999);
		info.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * uiScale);
		setLines(info, infoLines);
		info.setEllipsize(TextUtils.TruncateAt.END);
		texts.addView(info);
		return row;
	}

	private static void setLines(TextView view, int lines) {
		if (lines == 1) {
			view.setSingleLine();
		} else {
			view.setMaxLines(lines);
		}
	}

	/** Fills a row of newIconTextRow with the resource's name, the info text and its thumbnail. */
	public static void bindIconTextRow(LinearLayout row, XbResource res, String info) {
		ImageView icon = (ImageView) row.getChildAt(0);
		LinearLayout texts = (LinearLayout) row.getChildAt(1);
		TextView nameView = (TextView) texts.getChildAt(0);
		TextView infoView = (TextView) texts.getChildAt(1);
		nameView.setText(res.getName() == null ? "" : res.getName());
		infoView.setText(info);
		if (res.getOrid() != null) {
			ImageHelper.setImageWithCache(res.getThumbUrl(false), icon, -1, false, true, 0);
		} else {
			icon.setImageDrawable(null);
		}
	}
}
