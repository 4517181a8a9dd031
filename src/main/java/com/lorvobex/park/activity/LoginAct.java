/*
 * Signs the user in with a name and password and reports the outcome to the caller. login checks
 * the fields, shows a progress dialog and calls UserService.login on the thread pool. On a
 * successful answer, that thread also saves the account, clears the user cache file and sets
 * Manager.needRefreshAccountInfo before posting to UIHandler. UIHandler dismisses the dialog and
 * picks a toast from the status code and result. On success it also sets the result, optionally
 * opens AccountManagerAct and closes the screen.
 */
package com.lorvobex.park.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.common.FileHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.migu.R;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.UserService;
import com.lorvobex.park.ui.Dialogs;
import com.lorvobex.park.ui.ListScreen;
import com.lorvobex.ui.TitleBarView;


/**
 * Password login (UserService.login with "userName" and "pwd" = MD5 of the password). On success
 * the account is saved locally and the screen closes with VIPAct.RESULTCODE_NEEDREFRESH (for callers that started it
 * for a result); with RegAct's "to account manager" extra the account page opens next. "注册新账号"
 * opens RegAct.
 */
public class LoginAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Echoed back in the success result data when present.
	 */
	public static final String INTENT_FROMACTIVITY = "com.lorvobex.park.activity.INTENT_FROMACTIVITY";

	private static final int BTN_ID_LOGIN = 1;
	private static final int BTN_ID_REG = 2;
	private static final int WHAT_LOGIN_RESULT = 1;

	private EditText nameEdit;
	private EditText pwdEdit;
	private ProgressDialog progressDialog;
	/**
	 * From RegAct's extra; when true, AccountManagerAct opens after a successful login, and the
	 * flag is passed on if the user switches to RegAct.
	 */
	private boolean needToAccountManager = false;
	private String fromActivity;
	private final UIHandler uiHandler = new UIHandler(this);

	/**
	 * Opens the login screen from act.
	 */
	public static void startLoginAct(Activity act) {
		Intent intent = new Intent(act, LoginAct.class);
		act.startActivity(intent);
		// Opens with a slide-in animation and no request code, so this entry point receives no
		// result.
		act.overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			needToAccountManager = intent.getBooleanExtra(RegAct.INTENT_TOACCOUNTMANAGERACT, false);
			fromActivity = intent.getStringExtra(INTENT_FROMACTIVITY);
		}

		float scale = Manager.getUiScaleX(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFF5F5F5);

		TitleBarView titleBar = new TitleBarView(this, null);
		titleBar.title = "用户登录";
		titleBar.setBackgroundColor(0xFF506FA5);
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TitleBarView.height));

		ScrollView scroll = new ScrollView(this);
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		int margin = Math.round(40 * scale);
		form.setPadding(margin, margin, margin, margin);
		scroll.addView(form);

		nameEdit = AccountForm.createEdit(this, "手机号/用户名", scale);
		nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		// Pre-fills the stored phone number, skipping null and the "-" value.
		if (Manager.accountInfo != null && Manager.accountInfo.mdn != null && !"-".equals(Manager.accountInfo.mdn)) {
			nameEdit.setText(Manager.accountInfo.mdn);
		}
		form.addView(nameEdit, editParams(scale, 0));

		pwdEdit = AccountForm.createEdit(this, "密码", scale);
		// Text input with the password variation, so the characters are masked.
		pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		form.addView(pwdEdit, editParams(scale, Math.round(24 * scale)));

		TextView loginBtn = AccountForm.createButton(this, "登录", scale, Math.round(26 * scale), 0xFF2DA3FF,
				0xFFFFFFFF);
		loginBtn.setId(BTN_ID_LOGIN);
		loginBtn.setOnClickListener(this);
		form.addView(loginBtn, editParams(scale, Math.round(48 * scale)));

		TextView regBtn = new TextView(this);
		regBtn.setId(BTN_ID_REG);
		regBtn.setText("还没有账号？注册新账号");
		regBtn.setTextColor(0xFF506FA5);
		regBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		regBtn.setGravity(Gravity.CENTER);
		regBtn.setPadding(0, Math.round(30 * scale), 0, Math.round(30 * scale));
		regBtn.setOnClickListener(this);
		form.addView(regBtn, editParams(scale, Math.round(24 * scale)));

		setContentView(root);
	}

	private static LinearLayout.LayoutParams editParams(float scale, int topMargin) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = topMargin;
		return lp;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case BTN_ID_LOGIN:
			login();
			break;
		case BTN_ID_REG: {
			Intent intent = new Intent(this, RegAct.class);
			// The login screen closes when RegAct opens, and the account-manager flag is passed
			// along.
			intent.putExtra(RegAct.INTENT_TOACCOUNTMANAGERACT, needToAccountManager);
			startActivity(intent);
			finish();
			break;
		}
		}
	}

	private void login() {
		Manager.hideImm(this);
		final String name = nameEdit.getText().toString().trim();
		// The name is trimmed, but the password is used exactly as typed, spaces included.
		final String pwd = pwdEdit.getText().toString();
		if (name.length() == 0) {
			Toast.makeText(this, "请输入手机号或用户名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pwd.length() == 0) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The previous dialog is passed in; the returned one is kept so UIHandler and onDestroy
		// can dismiss it.
		progressDialog = Dialogs.showProgress(this, progressDialog, "正在登录...", true);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ResponseMessage rm = UserService.getInstance().login(new NameValuePair("userName", name),
						new NameValuePair("pwd", StringUtil.MD5(pwd)));
				// Success needs HTTP 200 and RESULT_OK. Only then are the account saved and the
				// user cache cleared, on this background thread, before the UI is told.
				if (rm != null && rm.getStatusCode() == 200 && rm.getResult() == ResponseMessage.RESULT_OK) {
					Manager.getInstance().saveLocalAccountInfo(true);
					FileHelper.clearUserCacheFile();
					Manager.needRefreshAccountInfo = true;
				}
				// The raw response, possibly null, goes to the handler, which repeats the same
				// checks to pick its message.
				uiHandler.obtainMessage(WHAT_LOGIN_RESULT, rm).sendToTarget();
			}
		});
	}

	private static class UIHandler extends ListScreen.WeakHandler<LoginAct> {
		UIHandler(LoginAct act) {
			super(act);
		}

		@Override
		protected void handle(LoginAct act, Message msg) {
			Dialogs.dismiss(act.progressDialog);
			ResponseMessage rm = (ResponseMessage) msg.obj;
			// A null or non-200 response counts as a network failure.
			if (rm == null || rm.getStatusCode() != 200) {
				Toast.makeText(act, "由于网络原因登录失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			} else if (rm.getResult() != ResponseMessage.RESULT_OK) {
				String message = rm.getMessage();
				// The server's message is preferred; when it is empty, RESULT_UNREG gives "not
				// registered" and any other code gives "wrong account or password".
				if (message == null || message.length() == 0) {
					message = rm.getResult() == ResponseMessage.RESULT_UNREG ? "该账号尚未注册" : "账号或密码错误";
				}
				Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(act, "登录成功", Toast.LENGTH_SHORT).show();
				Intent data = new Intent();
				// The returned intent carries fromActivity back only when it was given.
				if (act.fromActivity != null) {
					data.putExtra(INTENT_FROMACTIVITY, act.fromActivity);
				}
				act.setResult(VIPAct.RESULTCODE_NEEDREFRESH, data);
				if (act.needToAccountManager) {
					act.startActivity(new Intent(act, AccountManagerAct.class));
				}
				act.finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back reports RESULT_CANCELED explicitly before closing.
			setResult(Activity.RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that is still showing, for example when the screen closes during a
		// login.
		Dialogs.dismiss(progressDialog);
		super.onDestroy();
	}

	@Override
	public String getTongjiPageName() {
		return "登录";
	}
}
