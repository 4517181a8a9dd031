package com.lorvobex.park.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorvobex.common.ShareData;
import com.lorvobex.ui.XbShareView;

/**
 * Share sheet (XbShareView: WeChat friend, WeChat moments, QQ, QZone, cancel) over the screen that
 * calls share(Activity, ShareData, ShareListener). The chosen channel gets a text share
 * (title, description and the share page address of the ShareData) addressed to that app; when
 * the app is not installed, the system chooser offers the other apps that can share text.
 *
 * The WeChat SDK stand-in held by Manager.wxApi offers no way to send a message (it only reads
 * incoming intents), so WeChat is reached through its ordinary share intent as well.
 */
public class SNSShareActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Told which channel was chosen (an XbShareView button id); not called on cancel.
	 */
	public interface ShareListener {
		public void onShare(int channel);
	}

	private static final String EXTRA_RESTYPE = "com.lorvobex.park.activity.SNSShareActivity.EXTRA_RESTYPE";
	private static final String EXTRA_ID = "com.lorvobex.park.activity.SNSShareActivity.EXTRA_ID";
	private static final String EXTRA_TITLE = "com.lorvobex.park.activity.SNSShareActivity.EXTRA_TITLE";
	private static final String EXTRA_DESCRIPTION = "com.lorvobex.park.activity.SNSShareActivity.EXTRA_DESCRIPTION";
	private static final String EXTRA_THUMB = "com.lorvobex.park.activity.SNSShareActivity.EXTRA_THUMB";
	private static final String EXTRA_URL = "com.lorvobex.park.activity.SNSShareActivity.EXTRA_URL";

	private static final String PACKAGE_WEIXIN = "com.tencent.mm";
	private static final String PACKAGE_QQ = "com.tencent.mobileqq";
	private static final String PACKAGE_QZONE = "com.qzone";

	private static ShareListener pendingListener;

	private ShareData data;
	private ShareListener listener;

	/**
	 * Opens the share sheet for data over act.
	 *
	 * @param listener told which channel was chosen; may be null
	 */
	public static void share(Activity act, ShareData data, ShareListener listener) {
		if (act == null || data == null) {
			return;
		}
		pendingListener = listener;
		Intent intent = new Intent(act, SNSShareActivity.class);
		intent.putExtra(EXTRA_RESTYPE, data.getResType());
		intent.putExtra(EXTRA_ID, data.getId());
		intent.putExtra(EXTRA_TITLE, data.getTitle());
		intent.putExtra(EXTRA_DESCRIPTION, data.getDescription());
		intent.putExtra(EXTRA_THUMB, data.getThumbImgUrl());
		intent.putExtra(EXTRA_URL, data.getWebpageUrl());
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		data = new ShareData(intent.getIntExtra(EXTRA_RESTYPE, 0), intent.getStringExtra(EXTRA_ID),
				intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_DESCRIPTION),
				intent.getStringExtra(EXTRA_THUMB), intent.getStringExtra(EXTRA_URL));
		listener = pendingListener;
		pendingListener = null;

		XbShareView shareView = new XbShareView(this);
		shareView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(shareView);
	}

	/**
	 * The text handed to the chosen app.
	 */
	private String getShareText() {
		StringBuilder sb = new StringBuilder();
		if (data.getTitle() != null && data.getTitle().length() > 0) {
			sb.append(data.getTitle()).append('\n');
		}
		if (data.getDescription() != null && data.getDescription().length() > 0) {
			sb.append(data.getDescription()).append('\n');
		}
		String url = getIntent().getStringExtra(EXTRA_URL);
		if (url == null) {
			url = data.getWebpageUrl();
		}
		sb.append(url);
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case XbShareView.BTN_ID_WEIXIN:
			shareTo(PACKAGE_WEIXIN, "微信", id);
			break;
		case XbShareView.BTN_ID_PENGYOUQUAN:
			shareTo(PACKAGE_WEIXIN, "微信", id);
			break;
		case XbShareView.BTN_ID_QQ:
			shareTo(PACKAGE_QQ, "QQ", id);
			break;
		case XbShareView.BTN_ID_QZONE:
			shareTo(PACKAGE_QZONE, "QQ空间", id);
			break;
		case XbShareView.BTN_ID_SINA:
			shareTo(null, null, id);
			break;
		case XbShareView.BTN_ID_BOTTOM:
			// The panel itself: no action.
			break;
		default:
			// Cancel and the dimmed background close the sheet.
			finish();
			break;
		}
	}

	private void shareTo(String packageName, String appName, int channel) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, data.getTitle());
		send.putExtra(Intent.EXTRA_TEXT, getShareText());
		boolean started = false;
		if (packageName != null && isInstalled(packageName)) {
			Intent direct = new Intent(send);
			direct.setPackage(packageName);
			try {
				startActivity(direct);
				started = true;
			} catch (ActivityNotFoundException e) {
				started = false;
			}
		}
		if (!started) {
			if (appName != null) {
				Toast.makeText(this, "未安装" + appName + "，请选择其他分享方式", Toast.LENGTH_SHORT).show();
			}
			try {
				startActivity(Intent.createChooser(send, "分享到"));
				started = true;
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有可以分享的应用", Toast.LENGTH_SHORT).show();
			}
		}
		if (started && listener != null) {
			listener.onShare(channel);
		}
		finish();
	}

	private boolean isInstalled(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getTongjiPageName() {
		return "分享";
	}
}
