/*
 * Shows a notice that the account has been signed in on another device, with one confirm button.
 * The launching intent's mobile and user ids are stored in fields. Confirming or pressing Back
 * writes them into the shared Identify, drops its member list, shows a blocking progress dialog
 * and clears user cache files on the shared thread pool. When that task ends it posts to a handler
 * that opens the guide or home screen and finishes this activity.
 */
package com.lorvobex.park.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvobex.common.FileHelper;
import com.lorvobex.common.Identify;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.migu.R;
import com.lorvobex.ui.TitleBarView;
import com.lorvobex.ui.XbLabelView;
import com.lorvobex.ui.XbLayout;
import com.lorvobex.util.Utils;

import java.lang.ref.WeakReference;

/**
 * <p>通知被解绑 / 被注销的提示页面。</p>
 * <p>该页面显示时，需要删除当前用户的缓存数据，同时修改mid和uid为新数据</p>
 */
public class UnbindAct extends BaseActivity implements View.OnClickListener {

	// 用户解绑 || 注销之后，终端Mobile ID
	public static final String EXTRA_MID_AFTERUNBIND = "com.lorvobex.park.EXTRA_MID_AFTERUNBIND";
	// 用户解绑 || 注销之后，终端User ID
	public static final String EXTRA_UID_AFTERUNBIND = "com.lorvobex.park.EXTRA_UID_AFTERUNBIND";

	/**
	 * Stays 0 when the extra is absent, and dealData then writes 0 into Identify if its mid
	 * differs.
	 */
	private int midAfterUnbind;
	private long uidAfterUnbind;
	/**
	 * Id set on the confirm label so onClick can tell it from other views.
	 */
	private static final int BTN_ID_CONFIRM = 1;

	/**
	 * Built with no Looper argument when the activity is created, so it binds to the creating
	 * thread's looper and the worker thread's message is handled there.
	 */
	final Handler handler = new UiHandler(this);
	static class UiHandler extends Handler {
		/**
		 * The weak reference keeps a pending message from holding a finished activity, and a
		 * collected activity makes the message a no-op.
		 */
		private WeakReference<UnbindAct> ref;
		UiHandler(UnbindAct act) {
			this.ref = new WeakReference<>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			UnbindAct act = ref.get();
			if(act==null) return;
			act.startMainActivity();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Without extras both ids keep their default of 0.
		if(intent!=null && intent.getExtras() != null) {
			Bundle extras = intent.getExtras();
			midAfterUnbind = extras.getInt(EXTRA_MID_AFTERUNBIND, 0);
			uidAfterUnbind = extras.getLong(EXTRA_UID_AFTERUNBIND, 0L);
		}
		
		XbLayout mainLayout = new XbLayout(this);
		mainLayout.setBackgroundColor(0xffebebeb);
		mainLayout.setScrollContainer(true);
		mainLayout.setVerticalScrollBarEnabled(true);
		//标题
		TitleBarView titleBar = new TitleBarView(this, null);
		titleBar.title = "友情提示";
		titleBar.canBack = false;
		titleBar.setBackgroundColor(0xff506fa5);
		titleBar.layout(0, 0, Manager.getScreenWidth(this), TitleBarView.height);
		mainLayout.addView(titleBar);
		
		// Sizes scale with the horizontal UI factor: at 0.5, BTN_H is 50 and both paddings are 10.
		final float scaleX = Manager.getUiScaleX(this);
		final int BTN_H = Math.round(100 * scaleX);
		final int PADDING_H = Math.round(20* scaleX);
		final int PADDING_V = Math.round(20* scaleX);
		final int top = TitleBarView.height+PADDING_V;
		final int right = Manager.getScreenWidth(this)-PADDING_H;
		// Top edge reserved for the button, so the text fills the space from below the title bar
		// down to here.
		int bottom = Manager.getScreenHeight(this) - BTN_H - PADDING_V;
		final TextView info = new TextView(this);
		String str = "<p>"+ "☆ 您的账号已经在其他终端上登录，为了您的账号安全请重新登录后及时修改密码！"+ "</p>" ;
		info.setText(Html.fromHtml(str));
		info.setWidth(right-PADDING_H);
		info.setHeight(bottom - top);
		info.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		info.setLayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		info.setTextColor(0xff666666);
		info.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46*scaleX);
		info.layout(PADDING_H, top, right, bottom);
		mainLayout.addView(info);

		// Lifts the button by the status bar height; the text view was already laid out with the
		// earlier value. Example: height 1280, BTN_H 100, PADDING_V 20 and status bar 50 give
		// 1160, then 1110, so the button spans 1110 to 1210.
		bottom -= Utils.getStatusBarHeight(UnbindAct.this);
		
		XbLabelView ok = new XbLabelView(this);
		ok.setId(BTN_ID_CONFIRM);
		ok.setOnClickListener(this);
		ok.roundCornerSize = 10;
		ok.text = "我知道了";
		ok.textSize = 46*scaleX;
		ok.textColor = 0xffffffff;
		ok.optionText = null;
		ok.bgColor = 0xff6cd047;
		ok.textGravity = Gravity.CENTER;
		ok.setBorder(0, 1, 1, 1, 1);
		ok.padding = 0;
		ok.setHilighted(0xff0066cc);
		ok.layout(PADDING_H, bottom, right, bottom+BTN_H);
		mainLayout.addView(ok);
		
		setContentView(mainLayout);
	}

	private void startMainActivity() {
		Intent i = null;
		if(Manager.getIdentify().isShowGuide()) {
			i = new Intent(getApplicationContext(), GuideAct.class);
		} else {
			i = new Intent(getApplicationContext(), HomeActivity.class);
		}
		// An existing instance of the target in the task is reused, and the activities above it
		// are finished.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.animation_in, R.anim.animation_out);
	}

	@Override
	public String getTongjiPageName() {
		return "被注销提示";
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == BTN_ID_CONFIRM ) {
			dealData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true and acts like the confirm button, while other keys
		// get default handling.
		boolean ret = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			dealData();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private void dealData() {
		Identify identify = Manager.getIdentify();
		// Each id is written only when it differs from the stored one.
		if(midAfterUnbind!=identify.getMid()) {
			identify.setMid(midAfterUnbind);
		}
		if(uidAfterUnbind!=identify.getUid()) {
			identify.setUid(uidAfterUnbind);
		}
		identify.setMemberList(null);
		final ProgressDialog progressDialog = new ProgressDialog(this);
		// The dialog cannot be cancelled, which blocks input while the cache is being cleared.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("请稍等...");
		progressDialog.show();
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				FileHelper.clearUserCacheFile();
				progressDialog.dismiss();
				// The handler ignores the message code and always navigates.
				handler.sendEmptyMessage(0);
			}
		});
	}
}
