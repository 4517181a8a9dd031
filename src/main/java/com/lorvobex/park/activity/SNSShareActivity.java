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

	/** The type of share's last parameter; every caller passes null. */
	public interface ShareListener {
		public void onShare(int channel);
	}

	private static final String EXTRA_TITLE = "com.lorvobex.park.activity.SNSShareActivity.EXTRA_TITLE";
	private static final String EXTRA_DESCRIPTION = "com.lorvobex.park.activity.SNSShareActivity.EXTRA_DESCRIPTION";
	private static final String EXTRA_URL = "com.lorvobex.park.activity.SNSShareActivity.EXTRA_URL";

	private static final String PACKAGE_WEIXIN = "com.tencent.mm";
	private static final String PACKAGE_QQ = "com.tencent.mobileqq";
	private static final String PACKAGE_QZONE = "com.qzone";

	/** Opens the share sheet for data over act. */
	public static void share(Activity act, ShareData data, ShareListener listener) {
		if (act == null || data == null) {
			return;
		}
		Intent intent = new Intent(act, SNSShareActivity.class);
		intent.putExtra(EXTRA_TITLE, data.getTitle());
		intent.putExtra(EXTRA_DESCRIPTION, data.getDescription());
		intent.putExtra(EXTRA_URL, data.getWebpageUrl());
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XbShareView shareView = new XbShareView(this);
		shareView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(shareView);
	}

	/**
	 * The text handed to the chosen app.
	 */
	private String getShareText() {
		Intent in = getIntent();
		StringBuilder sb = new StringBuilder();
		for (String s : new String[] { in.getStringExtra(EXTRA_TITLE), in.getStringExtra(EXTRA_DESCRIPTION) }) {
			if (s != null && s.length() > 0) {
				sb.append(s).append('\n');
			}
		}
		return sb.append(in.getStringExtra(EXTRA_URL)).toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case XbShareView.BTN_ID_WEIXIN:
		case XbShareView.BTN_ID_PENGYOUQUAN:
			shareTo(PACKAGE_WEIXIN, "微信");
			break;
		case XbShareView.BTN_ID_QQ:
			shareTo(PACKAGE_QQ, "QQ");
			break;
		case XbShareView.BTN_ID_QZONE:
			shareTo(PACKAGE_QZONE, "QQ空间");
			break;
		case XbShareView.BTN_ID_SINA:
			shareTo(null, null);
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

	private void shareTo(String packageName, String appName) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra(EXTRA_TITLE));
		send.putExtra(Intent.EXTRA_TEXT, getShareText());
		boolean started = false;
		if (packageName != null && isInstalled(packageName)) {
			Intent direct = new Intent(send);
			direct.setPackage(packageName);
			try {
				startActivity(direct);
				started = true;
			} catch (ActivityNotFoundException e) {
				// falls back to the chooser
			}
		}
		if (!started) {
			if (appName != null) {
				Toast.makeText(this, "未安装" + appName + "，请选择其他分享方式", Toast.LENGTH_SHORT).show();
			}
			try {
				startActivity(Intent.createChooser(send, "分享到"));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有可以分享的应用", Toast.LENGTH_SHORT).show();
			}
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
