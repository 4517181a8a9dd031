/*
 * Builds the recharge screen in code: a balance card, a status line, one row per package and a
 * note. Each onResume refreshes the account on a pool thread, and UIHandler then redraws the
 * balance from Manager.accountInfo on the main thread. Tapping a row calls buy, which the paying
 * flag limits to one payment at a time. Every final payment callback closes the progress dialog
 * and clears that flag, and a success also starts a balance reload.
 */
package com.lorvobex.park.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvobex.alipay.AlipayHandler;
import com.lorvobex.alipay.PayUtils;
import com.lorvobex.bean.AccountInfo;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.UserService;
import com.lorvobex.park.ui.Dialogs;
import com.lorvobex.ui.TitleBarView;

import java.lang.ref.WeakReference;

/**
 * Star coin (xingbi) recharge: shows the account's balance (read again from the server on every visit) and the
 * recharge packages. A package is bought through the app's Alipay payment (PayUtils, order type 2
 * "goods", goods id "xingbi<amount>"); only a confirmed payment reloads the balance, a
 * cancelled or failed one is reported and changes nothing. Buying needs a login.
 */
public class XingbiAct extends BaseActivity {

	/** Packages: star coins and price in yuan. */
	private static final int[] PACKAGE_XINGBI = { 600, 1200, 3000, 6800 };
	/**
	 * Indexed in parallel with PACKAGE_XINGBI, so both arrays must have the same length; index 2,
	 * for example, is 3000 coins for 30 yuan.
	 */
	private static final float[] PACKAGE_YUAN = { 6f, 12f, 30f, 68f };

	private static final int WHAT_ACCOUNT_LOADED = 1;

	private TextView balanceView;
	private TextView stateView;
	private ProgressDialog progressDialog;
	/**
	 * Blocks a second purchase until a final callback clears it; the start and end trade callbacks
	 * leave it set.
	 */
	private boolean paying = false;
	private float scale;
	private final UIHandler uiHandler = new UIHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scale = Manager.getUiScaleX(this);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xfff5f5f5);

		TitleBarView titleBar = new TitleBarView(this, null);
		titleBar.title = "星币充值";
		titleBar.setBackgroundColor(0xFF506FA5);
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TitleBarView.height));

		ScrollView scroll = new ScrollView(this);
		// Zero height with weight 1 lets the scroll area fill all space below the title bar.
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		int margin = Math.round(30 * scale);
		content.setPadding(margin, margin, margin, margin);
		scroll.addView(content);

		balanceView = new TextView(this);
		balanceView.setTextColor(0xff333333);
		balanceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44 * scale);
		balanceView.setGravity(Gravity.CENTER);
		balanceView.setPadding(0, margin, 0, margin);
		GradientDrawable balanceBg = new GradientDrawable();
		balanceBg.setColor(0xffffffff);
		balanceBg.setCornerRadius(12 * scale);
		balanceView.setBackground(balanceBg);
		content.addView(balanceView);

		stateView = new TextView(this);
		stateView.setTextColor(0xff999999);
		stateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * scale);
		stateView.setGravity(Gravity.CENTER);
		stateView.setPadding(0, Math.round(12 * scale), 0, 0);
		content.addView(stateView);

		TextView title = new TextView(this);
		title.setText("选择充值金额");
		title.setTextColor(0xff646464);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * scale);
		title.setPadding(0, margin, 0, Math.round(10 * scale));
		content.addView(title);

		for (int i = 0; i < PACKAGE_XINGBI.length; i++) {
			content.addView(createPackageView(i));
		}

		TextView note = new TextView(this);
		note.setText("星币可用于购买故事书、兑换会员等。充值需要登录账号。");
		note.setTextColor(0xff999999);
		note.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * scale);
		note.setPadding(0, margin, 0, 0);
		content.addView(note);

		setContentView(root);
		// Shows the locally held balance with the updating text at once; onResume then starts the
		// server request.
		showBalance(false);
	}

	private View createPackageView(final int index) {
		LinearLayout item = new LinearLayout(this);
		item.setOrientation(LinearLayout.HORIZONTAL);
		item.setGravity(Gravity.CENTER_VERTICAL);
		int pad = Math.round(28 * scale);
		item.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xffffffff);
		// The border is at least 1 px, e.g. at scale 0.2 round(0.4) is 0, so 1 is used.
		bg.setStroke(Math.max(1, Math.round(2 * scale)), 0xffe5e5e5);
		bg.setCornerRadius(12 * scale);
		item.setBackground(bg);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = Math.round(20 * scale);
		item.setLayoutParams(lp);

		TextView amount = new TextView(this);
		amount.setText(PACKAGE_XINGBI[index] + "星币");
		amount.setTextColor(0xff333333);
		amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38 * scale);
		item.addView(amount, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		TextView price = new TextView(this);
		price.setText("¥" + formatYuan(PACKAGE_YUAN[index]));
		price.setTextColor(0xffffffff);
		price.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * scale);
		int padH = Math.round(30 * scale);
		int padV = Math.round(12 * scale);
		price.setPadding(padH, padV, padH, padV);
		GradientDrawable priceBg = new GradientDrawable();
		priceBg.setColor(0xffff8a00);
		priceBg.setCornerRadius(30 * scale);
		price.setBackground(priceBg);
		item.addView(price);

		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buy(index);
			}
		});
		return item;
	}

	/**
	 * Drops a zero fraction: 6f gives "6", while 6.5f gives "6.5".
	 */
	private static String formatYuan(float yuan) {
		if (yuan == (int) yuan) {
			return String.valueOf((int) yuan);
		}
		return String.valueOf(yuan);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every visit, including the return from login or from the payment screen.
		loadAccountInfo();
	}

	/**
	 * The card shows 0 when logged out. loaded=false shows the updating text, and true leaves the
	 * status empty.
	 */
	private void showBalance(boolean loaded) {
		AccountInfo ai = Manager.accountInfo;
		if (ai != null && ai.isLogin()) {
			balanceView.setText("可用星币：" + ai.balance);
		} else {
			balanceView.setText("可用星币：0");
		}
		if (ai == null || !ai.isLogin()) {
			stateView.setText("未登录");
		} else {
			stateView.setText(loaded ? "" : "正在更新余额…");
		}
	}

	private void loadAccountInfo() {
		// No request is made while logged out; the screen just shows the logged-out state.
		if (Manager.accountInfo == null || !Manager.accountInfo.isLogin()) {
			showBalance(true);
			return;
		}
		showBalance(false);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ResponseMessage rm = UserService.getInstance().getAccountInfo();
				// Success needs HTTP 200 and result 0; arg1 carries 1 or 0 to the main thread
				// either way.
				boolean ok = rm != null && rm.getStatusCode() == 200 && rm.getResult() == 0;
				if (ok) {
					Manager.getInstance().saveLocalAccountInfo(false);
				}
				uiHandler.obtainMessage(WHAT_ACCOUNT_LOADED, ok ? 1 : 0, 0).sendToTarget();
			}
		});
	}

	private void buy(int index) {
		// Ignores taps while a payment is still open.
		if (paying) {
			return;
		}
		final int xingbi = PACKAGE_XINGBI[index];
		String subject = xingbi + "星币";
		String body = "故事乐园星币充值" + xingbi + "星币";
		paying = true;
		// The price comes from the same index as the coin amount, so subject, body, goods id and
		// fee always match one package.
		PayUtils.PayByAlipay(this, Manager.getIdentify().getUid(), subject, body, PACKAGE_YUAN[index], 2,
				new AlipayHandler() {
					@Override
					public void onStartOutTrade() {
						// The existing dialog is passed in so it can be reused for later
						// purchases.
						progressDialog = Dialogs.showProgress(XingbiAct.this, progressDialog, "正在生成订单…", true);
					}

					@Override
					public void onEndOutTrade() {
						Dialogs.dismiss(progressDialog);
					}

					@Override
					public void onSignOK(String orderId, String subject, String totalFee) {
						paying = false;
						Dialogs.dismiss(progressDialog);
						Toast.makeText(XingbiAct.this, "充值成功：" + subject, Toast.LENGTH_SHORT).show();
						// Other screens can see the flag, and loadAccountInfo refreshes this one
						// right away.
						Manager.needRefreshAccountInfo = true;
						loadAccountInfo();
					}

					@Override
					public void onSignError(String message) {
						paying = false;
						Dialogs.dismiss(progressDialog);
						Toast.makeText(XingbiAct.this, message, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onPayError(String error) {
						paying = false;
						Dialogs.dismiss(progressDialog);
						Toast.makeText(XingbiAct.this, error == null || error.length() == 0 ? "支付未完成" : error,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onOutTradeNoLogin() {
						paying = false;
						Dialogs.dismiss(progressDialog);
						Toast.makeText(XingbiAct.this, "请先登录再充值", Toast.LENGTH_SHORT).show();
						// Opens the login screen; coming back triggers onResume, which reloads the
						// balance.
						LoginAct.startLoginAct(XingbiAct.this);
					}
				}, -1, "xingbi" + xingbi, null);
	}

	private static class UIHandler extends Handler {
		private WeakReference<XingbiAct> ref;

		UIHandler(XingbiAct act) {
			ref = new WeakReference<XingbiAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			XingbiAct act = ref.get();
			// Results for a closed screen are dropped.
			if (act == null || act.isFinishing()) {
				return;
			}
			if (msg.what == WHAT_ACCOUNT_LOADED) {
				act.showBalance(true);
				// On failure the last known balance stays and only the status text changes.
				if (msg.arg1 == 0) {
					act.stateView.setText("余额更新失败，显示的是上次的余额");
				}
			}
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
	protected void onDestroy() {
		// Dismissed here so the dialog does not outlive the activity's window.
		Dialogs.dismiss(progressDialog);
		super.onDestroy();
	}

	@Override
	public String getTongjiPageName() {
		return "星币充值";
	}
}
