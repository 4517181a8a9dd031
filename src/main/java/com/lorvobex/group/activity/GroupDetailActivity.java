/*
 * Shows the detail page of one server resource. onCreate builds a hidden vertical layout (cover,
 * name, info line, brief) inside a scroll view under the title bar, checks the id from the intent,
 * and then calls load. XBResourceInfo reports back through the XBResInfoListener methods, which
 * only post messages to UIHandler. Its handle method ends the loading UI and then either fills the
 * views through showInfo or shows the retry text. Subclasses change what is loaded and how it is
 * labelled by overriding getResType, getResId, getDefaultTitle, getInfoText and getTongjiPageName.
 */
package com.lorvobex.group.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvobex.bean.XBResourceInfo;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.ui.ListScreen;
import com.lorvobex.park.ui.LoadingUI;
import com.lorvobex.ui.TitleBarView;

/**
 * Group details: loads the resource details for the group id in the extras (INTENT_GROUPID) through
 * XBResourceInfo.loadInfo (that is, ResourceService.xqData) and shows the cover, name, creator and
 * introduction. When loading fails, a tap retries.
 *
 * Topic details (GroupTopicDetail) and encyclopedia details (BaikeDetailActivity) reuse this screen,
 * changing only the resource type, the extras and the title.
 */
public class GroupDetailActivity extends BaseActivity implements XBResourceInfo.XBResInfoListener {

	public static final String INTENT_GROUPID = "com.lorvobex.group.activity.INTENT_GROUPID";

	private static final int COLOR_TITLE = 0xFF506FA5;
	/**
	 * The cover height is in unscaled units and is multiplied by uiScale in onCreate. For example,
	 * 400 at a scale of 0.5 gives an image area 200 px tall.
	 */
	private static final int BASE_IMG_HEIGHT = 400;

	protected float uiScale;
	protected TitleBarView titleBar;
	protected LinearLayout contentLayout;
	protected ImageView imageView;
	protected TextView nameView;
	protected TextView infoView;
	protected TextView briefView;
	protected LoadingUI loadingUI;
	/**
	 * It is created in onCreate only when the intent carries a non-empty id. Otherwise it stays
	 * null, which load checks before doing anything.
	 */
	protected XBResourceInfo resInfo;
	private UIHandler uiHandler = new UIHandler(this);

	/** The resource type to show */
	protected int getResType() {
		return XbResourceType.XBRESTYPE_GROUP;
	}

	/** Takes the resource id from the extras */
	protected String getResId(Intent intent) {
		return intent.getStringExtra(INTENT_GROUPID);
	}

	/** The default title of the title bar */
	protected String getDefaultTitle() {
		return "圈子";
	}

	/** The info line below the name; may be null */
	protected String getInfoText(XBResourceInfo info) {
		// The owner is skipped when null, empty or "-", and hot is shown only above zero. The
		// four-space gap is added only when an owner part came first. For example, owner "A" with
		// hot 12 gives "创建者：A    热度：12", while no owner with hot 0 gives "", which showInfo hides.
		StringBuilder sb = new StringBuilder();
		if (info.getOwner() != null && info.getOwner().length() > 0 && !"-".equals(info.getOwner())) {
			sb.append("创建者：").append(info.getOwner());
		}
		if (info.getHot() > 0) {
			if (sb.length() > 0)
				sb.append("    ");
			sb.append("热度：").append(info.getHot());
		}
		return sb.toString();
	}

	@Override
	public String getTongjiPageName() {
		return "圈子详情";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiScale = Manager.getUiScale(this);

		RelativeLayout mainLayout = ListScreen.contentView(this);
		titleBar = ListScreen.addTitleBar(this, mainLayout, getDefaultTitle(), COLOR_TITLE);

		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(ListScreen.belowTitleBar());
		mainLayout.addView(scrollView);

		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// This padding is 30 scaled units on every side. The name and brief use it as their top
		// margin, and the info line uses a third of it.
		int padding = (int) (30 * uiScale);
		contentLayout.setPadding(padding, padding, padding, padding);
		// The layout stays hidden until showInfo makes it visible, so the empty template never
		// shows under the loading UI or after a failure.
		contentLayout.setVisibility(View.GONE);
		scrollView.addView(contentLayout, new ScrollView.LayoutParams(
				ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));

		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setAdjustViewBounds(true);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (BASE_IMG_HEIGHT * uiScale)));
		contentLayout.addView(imageView);

		nameView = new TextView(this);
		nameView.setTextColor(0xff333333);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * uiScale);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = padding;
		nameView.setLayoutParams(lp);
		contentLayout.addView(nameView);

		infoView = new TextView(this);
		infoView.setTextColor(0xff999999);
		infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * uiScale);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = padding / 3;
		infoView.setLayoutParams(lp);
		contentLayout.addView(infoView);

		briefView = new TextView(this);
		briefView.setTextColor(0xff666666);
		briefView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * uiScale);
		briefView.setLineSpacing(8 * uiScale, 1f);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = padding;
		briefView.setLayoutParams(lp);
		contentLayout.addView(briefView);

		loadingUI = ListScreen.addLoadingUI(this, mainLayout, uiScale, new LoadingUI.Callback() {
			@Override
			public void reload() {
				load();
			}
		});

		// With no intent, or a missing or empty id, the screen shows an error and returns before
		// resInfo exists. A later retry tap then reaches load, which returns at its null check.
		String resId = getIntent() == null ? null : getResId(getIntent());
		if (resId == null || resId.length() == 0) {
			loadingUI.failedLoading("参数错误，无法打开该内容");
			return;
		}
		resInfo = new XBResourceInfo(getResType());
		resInfo.setOrid(resId);
		load();
	}

	private void load() {
		if (resInfo == null) {
			return;
		}
		// This runs from onCreate and from each retry tap. The listener is set again on every
		// call, just before loadInfo.
		loadingUI.startLoading(null);
		resInfo.setListener(this);
		resInfo.loadInfo();
	}

	/** Refreshes the screen from the loaded resource */
	protected void showInfo(XBResourceInfo info) {
		String name = info.getName();
		// An empty or null name keeps the default title from getDefaultTitle and leaves nameView
		// blank.
		if (name != null && name.length() > 0) {
			titleBar.setTitle(name);
			nameView.setText(name);
		}
		String infoText = getInfoText(info);
		infoView.setText(infoText == null ? "" : infoText);
		// A null or empty info line hides the view, so the brief moves up instead of leaving a
		// gap.
		infoView.setVisibility(infoText == null || infoText.length() == 0 ? View.GONE : View.VISIBLE);
		// The summary is preferred. The brief is used only when the summary is null or empty, and
		// a text of "-" is shown as empty.
		String text = info.getSummary();
		if (text == null || text.length() == 0) {
			text = info.getBrief();
		}
		briefView.setText(text == null || "-".equals(text) ? "" : text);
		ImageHelper.setImageWithCache(info.getImgUrl(true), imageView, -1, false, true, 0);
		contentLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void startInit() {
	}

	@Override
	public void initFailed(String failedInfo) {
		// Listener methods never touch views. They post to uiHandler, and the screen changes only
		// when UIHandler.handle runs.
		uiHandler.obtainMessage(UIHandler.MSG_FAILED, failedInfo).sendToTarget();
	}

	@Override
	public void initSucceed() {
		uiHandler.sendEmptyMessage(UIHandler.MSG_SUCCEED);
	}

	private static class UIHandler extends ListScreen.WeakHandler<GroupDetailActivity> {
		static final int MSG_SUCCEED = 1;
		static final int MSG_FAILED = 2;

		UIHandler(GroupDetailActivity act) {
			super(act);
		}

		@Override
		protected void handle(GroupDetailActivity act, Message msg) {
			if (msg.what == MSG_SUCCEED) {
				// On success, the loading UI is dismissed before the views are filled from the
				// same resInfo that was loaded.
				act.loadingUI.succeedLoading();
				act.showInfo(act.resInfo);
			} else if (msg.what == MSG_FAILED) {
				String text = (String) msg.obj;
				// A null reason falls back to a generic failure text, and the retry hint is always
				// appended because a tap calls load again.
				act.loadingUI.failedLoading((text == null ? "加载失败" : text) + "，轻触屏幕重试！");
			}
		}
	}
}
