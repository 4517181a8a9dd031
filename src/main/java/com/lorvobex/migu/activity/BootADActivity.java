/*
 * Shows a full-screen advert picture with a skip pill that counts down once a second, then hands
 * over to the next start screen. onCreate reads the ad text and the AdBean from the intent, builds
 * the picture and the pill, and posts the first tick. TickHandler then decrements secondsLeft on
 * the main thread until it reaches zero. The countdown, the pill, Back and a tap on a linked
 * picture all end in enter, whose entered flag lets only the first of them start the next screen.
 * parseParams and getImageUrl are static so other screens reuse them.
 */
package com.lorvobex.migu.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.migu.bean.AdBean;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.activity.GuideAct;
import com.lorvobex.park.activity.HomeActivity;
import com.lorvobex.park.activity.MiguLeyuanActivity;
import com.lorvobex.park.activity.WebAct;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Full-screen boot advert, started by StartAct when the check-in brought an <ad> that is
 * due. The extra "bootADInfo" is the ad text of the check-in reply, comma separated key=value
 * pairs: pic_orid (the picture: an image orid or a full http address), t (seconds
 * to show, default 3), url (optional page opened when the picture is tapped) and
 * frequency. After the time, on "跳过" (skip) or Back it goes on exactly as StartAct would have:
 * guide, child mode or HomeActivity (with the AdBean extra).
 */
public class BootADActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_BOOTADINFO = "bootADInfo";
	public static final String EXTRA_ADBEAN = "AdBean";

	private static final int DEFAULT_SECONDS = 3;
	private static final int WHAT_TICK = 1;

	private AdBean adBean;
	private String linkUrl;
	private int secondsLeft;
	/**
	 * Set once by enter and checked by enter and by every tick, so the next screen is started at
	 * most once and ticks stop after it.
	 */
	private boolean entered = false;

	private ImageView adView;
	private TextView skipView;
	/**
	 * Holds the activity only weakly, so a tick still queued does not keep a finished activity
	 * alive.
	 */
	private final TickHandler handler = new TickHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		String info = intent.getStringExtra(EXTRA_BOOTADINFO);
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.containsKey(EXTRA_ADBEAN)) {
			adBean = (AdBean) bundle.getSerializable(EXTRA_ADBEAN);
		}
		HashMap<String, String> params = parseParams(info);
		// pic_orid takes precedence; a plain pic key is read only when pic_orid is absent.
		String pic = params.get("pic_orid");
		if (pic == null) {
			pic = params.get("pic");
		}
		linkUrl = params.get("url");
		// Example: t=5 shows "跳过 5", and five one-second ticks later the count reaches 0 and enter
		// runs; t=0 or t=-2 become 3.
		secondsLeft = StringUtil.toInt(params.get("t"), DEFAULT_SECONDS);
		if (secondsLeft <= 0) {
			secondsLeft = DEFAULT_SECONDS;
		}

		float uiScale = Manager.getUiScale(this);
		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.setBackgroundColor(0xffffffff);

		adView = new ImageView(this);
		adView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The bundled start picture stays visible until the advert picture loads, and stays for
		// good when getImageUrl returns null.
		adView.setImageResource(R.drawable.start_bg_130);
		adView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		adView.setOnClickListener(this);
		mainLayout.addView(adView);
		String imageUrl = getImageUrl(pic);
		if (imageUrl != null) {
			ImageHelper.setImageWithCache(imageUrl, adView, -1, true, false, 0);
		}

		skipView = new TextView(this);
		skipView.setTextColor(0xffffffff);
		skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * uiScale);
		skipView.setGravity(Gravity.CENTER);
		int padH = (int) (24 * uiScale);
		int padV = (int) (12 * uiScale);
		skipView.setPadding(padH, padV, padH, padV);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0x80000000);
		bg.setCornerRadius(30 * uiScale);
		skipView.setBackground(bg);
		RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		skipParams.topMargin = skipParams.rightMargin = (int) (30 * uiScale);
		skipView.setLayoutParams(skipParams);
		skipView.setOnClickListener(this);
		mainLayout.addView(skipView);

		setContentView(mainLayout);
		updateSkipText();
		handler.sendEmptyMessageDelayed(WHAT_TICK, 1000);
	}

	/**
	 * Splits "k=v,k=v" text into its pairs; entries without '=' are skipped.
	 */
	public static HashMap<String, String> parseParams(String info) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (info == null) {
			return params;
		}
		// A value cannot hold a comma, since text after it starts a new entry; only the first '='
		// splits, so "url=a?b=c" gives key url and value a?b=c.
		String[] entries = info.split(",");
		for (String entry : entries) {
			int index = entry.indexOf('=');
			// index > 0 also drops entries starting with '=', which would give an empty key; a
			// repeated key keeps its last value.
			if (index > 0) {
				params.put(entry.substring(0, index).trim(), entry.substring(index + 1).trim());
			}
		}
		return params;
	}

	/**
	 * The address of an advert picture: a full address as it is, an image orid through the image
	 * address rule of advert resources. Null for no picture.
	 */
	public static String getImageUrl(String pic) {
		// The texts "-" and "null" count as no picture, like an empty value.
		if (pic == null || pic.length() == 0 || "-".equals(pic) || "null".equals(pic)) {
			return null;
		}
		if (pic.startsWith("http://") || pic.startsWith("https://")) {
			return pic;
		}
		// Any other value is an orid set on a fresh advert resource bean, whose thumbnail address
		// is returned; when no bean comes back, the address is IMG_URL_PREFIX plus the orid plus
		// ".jpg".
		XbResource res = XbResourceType.getResourceBean(XbResourceType.XBRESTYPE_AD, true);
		if (res == null) {
			return XbResource.IMG_URL_PREFIX + pic + ".jpg";
		}
		res.setOrid(pic);
		return res.getThumbUrl(true);
	}

	private void updateSkipText() {
		skipView.setText("跳过 " + secondsLeft);
	}

	private static class TickHandler extends Handler {
		private WeakReference<BootADActivity> ref;

		TickHandler(BootADActivity act) {
			ref = new WeakReference<BootADActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			BootADActivity act = ref.get();
			// A tick arriving after the activity is gone or after enter ran is ignored, so a
			// queued message cannot start a second screen.
			if (act == null || act.entered) {
				return;
			}
			// Decrements before checking: with 3 seconds the label goes 3, 2, 1 and the third tick
			// calls enter instead of showing 0.
			act.secondsLeft--;
			if (act.secondsLeft <= 0) {
				act.enter(null);
			} else {
				act.updateSkipText();
				sendEmptyMessageDelayed(WHAT_TICK, 1000);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == skipView) {
			enter(null);
		} else if (v == adView && linkUrl != null && linkUrl.length() > 0) {
			enter(linkUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			enter(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Leaves the advert the way StartAct goes on: guide, child mode or home; then opens the
	 * advert's page when one was tapped.
	 */
	private void enter(String openUrl) {
		// The countdown, skip, Back and a picture tap can all arrive; after the first call every
		// later one returns here.
		if (entered) {
			return;
		}
		entered = true;
		handler.removeMessages(WHAT_TICK);

		Intent intent;
		if (Manager.getIdentify().isShowGuide()) {
			intent = new Intent(getApplicationContext(), GuideAct.class);
		} else if (Manager.getInstance().getLastChildMode()) {
			intent = new Intent(getApplicationContext(), MiguLeyuanActivity.class);
		} else {
			intent = new Intent(getApplicationContext(), HomeActivity.class);
			Bundle bundle = new Bundle();
			// Only the home screen gets the AdBean, which is null when the intent carried none.
			bundle.putSerializable(EXTRA_ADBEAN, adBean);
			intent.putExtras(bundle);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (openUrl != null) {
			Intent web = new Intent(getApplicationContext(), WebAct.class);
			web.putExtra("url", openUrl);
			web.putExtra("title", "");
			web.putExtra("jsEnabled", true);
			web.putExtra("titleColor", 0xFF506FA5);
			// startActivities puts the web page on top of the next screen, so leaving the page
			// returns there rather than to this finished advert.
			startActivities(new Intent[] { intent, web });
		} else {
			startActivity(intent);
		}
		finish();
		overridePendingTransition(R.anim.animation_in, R.anim.animation_out);
	}

	@Override
	protected void onDestroy() {
		// Drops a pending tick when the activity is destroyed without passing through enter.
		handler.removeMessages(WHAT_TICK);
		super.onDestroy();
	}

	@Override
	public String getTongjiPageName() {
		return "启动广告";
	}
}
