/*
 * Builds a one-field form in code, checks the trimmed input with check, then sends the change to
 * the server on the shared thread pool and reports back through a handler on the UI thread.
 * onCreate picks the title, hint, prefilled value and input type from the edit type. onClick runs
 * check, shows a progress dialog and passes fieldName(type) and the value to the worker. The
 * worker updates Manager.accountInfo and the local copy only when the server accepts the change,
 * and UIHandler then closes the screen or shows the error. Back and the title bar both go through
 * cancel, which returns result 0.
 */
package com.lorvobex.park.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvobex.bean.AccountInfo;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbUtils;
import com.lorvobex.migu.R;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.UserService;
import com.lorvobex.park.ui.Dialogs;
import com.lorvobex.park.ui.ListScreen;
import com.lorvobex.ui.TitleBarView;


/**
 * Edits one field of the account, chosen by the extra "com.lorvobex.intent.edittype": 1 the
 * nickname, 2 the e-mail, 7 the child's nickname, 9 the phone number used for payment. The value
 * is checked, saved on the server (UserService.updateAccountInfo) and in Manager.accountInfo, and
 * the screen closes with the edit type as its result code (the callers refresh that row). The pay
 * number also goes to UserService.payMsisdn, where the pay screens read it.
 */
public class AccountEditAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Read in onCreate; a missing extra gives 0, which falls to the default case and closes the
	 * screen.
	 */
	public static final String INTENT_EDITTYPE = "com.lorvobex.intent.edittype";

	/**
	 * Each type is also the result code of a successful save, so result 0 (cancel or unsupported
	 * type) can only mean that nothing changed.
	 */
	public static final int EDITTYPE_NICKNAME = 1;
	public static final int EDITTYPE_EMAIL = 2;
	public static final int EDITTYPE_CHILDNAME = 7;
	public static final int EDITTYPE_PAYPHONE = 9;

	private static final int BTN_ID_SAVE = 1;
	private static final int WHAT_SAVE_RESULT = 1;

	private int editType;
	private EditText edit;
	private ProgressDialog progressDialog;
	/**
	 * Created with the activity so the worker thread can post the save result back to the main
	 * thread.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editType = getIntent().getIntExtra(INTENT_EDITTYPE, 0);
		AccountInfo ai = Manager.accountInfo;

		String title;
		String hint;
		String value;
		String note;
		int inputType = InputType.TYPE_CLASS_TEXT;
		switch (editType) {
		case EDITTYPE_NICKNAME:
			title = "修改昵称";
			hint = "2~16个汉字、字母、数字或_";
			value = ai.getUserName();
			note = "昵称不能使用手机号";
			break;
		case EDITTYPE_EMAIL:
			title = "修改邮箱";
			hint = "请输入邮箱地址";
			value = ai.email;
			note = "邮箱可用于找回密码";
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case EDITTYPE_CHILDNAME:
			title = "宝宝昵称";
			hint = "1~8个字";
			value = ai.childName;
			note = "宝宝的昵称会显示在首页";
			break;
		case EDITTYPE_PAYPHONE:
			title = "绑定支付手机";
			hint = "请输入中国移动手机号";
			// A pay number already held in UserService, set by an earlier save here, wins over the
			// one in the account info; an empty string there counts as absent.
			value = UserService.payMsisdn != null && UserService.payMsisdn.length() > 0 ? UserService.payMsisdn
					: ai.payMsisdn;
			note = "订购时将使用此手机号支付";
			inputType = InputType.TYPE_CLASS_PHONE;
			break;
		default:
			// An unknown type gets a toast and result 0, and onCreate returns before any view is
			// built, so edit stays null.
			Toast.makeText(this, "该项暂不支持修改", Toast.LENGTH_SHORT).show();
			setResult(0);
			finish();
			return;
		}

		// Every size below is multiplied by this scale: with scale 0.5 the 40-unit form padding
		// becomes 20 pixels.
		float scale = Manager.getUiScaleX(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFF5F5F5);

		TitleBarView titleBar = new TitleBarView(this, new TitleBarView.TitleBarListener() {
			@Override
			public void onTitleBarClicked(int action) {
				cancel();
			}
		});
		titleBar.title = title;
		titleBar.setBackgroundColor(0xFF506FA5);
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TitleBarView.height));

		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		int margin = Math.round(40 * scale);
		form.setPadding(margin, margin, margin, margin);
		root.addView(form, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		edit = AccountForm.createEdit(this, hint, scale);
		edit.setInputType(inputType);
		// "-" counts as no value, so the field stays empty and shows the hint; any prefilled text
		// gets the cursor after its last character.
		if (value != null && !"-".equals(value)) {
			edit.setText(value);
			edit.setSelection(edit.getText().length());
		}
		form.addView(edit);

		TextView noteView = new TextView(this);
		noteView.setText(note);
		noteView.setTextColor(0xFF999999);
		noteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		noteView.setPadding(0, Math.round(16 * scale), 0, 0);
		form.addView(noteView);

		TextView saveBtn = AccountForm.createButton(this, "保存", scale, Math.round(24 * scale), 0xFF2DA3FF,
				0xFFFFFFFF);
		saveBtn.setId(BTN_ID_SAVE);
		saveBtn.setOnClickListener(this);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnParams.topMargin = Math.round(48 * scale);
		form.addView(saveBtn, btnParams);

		setContentView(root);
	}

	/**
	 * Checks the entered value; returns the message to show, or null when it is fine.
	 */
	static String check(int editType, String value) {
		switch (editType) {
		case EDITTYPE_NICKNAME:
			// The tests run in order and the first failing one decides the message; length counts
			// UTF-16 chars, so "ab" passes and a 17-letter name fails.
			if (value.length() < 2 || value.length() > 16) {
				return "请输入正确的昵称：长度为2~16个汉字或字母";
			} else if (value.contains("@")) {
				return "昵称中不能包含@字符";
			} else if (XbUtils.isMobileNO(value)) {
				return "不能使用手机号作为昵称";
			} else if (!XbUtils.isRightUName(value)) {
				return "昵称只能包含数字、字母、汉字、_";
			}
			return null;
		case EDITTYPE_EMAIL:
			if (!value.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
				return "请输入正确的邮箱地址";
			}
			return null;
		case EDITTYPE_CHILDNAME:
			if (value.length() < 1 || value.length() > 8) {
				return "宝宝昵称长度为1~8个字";
			}
			return null;
		case EDITTYPE_PAYPHONE:
			if (!XbUtils.isChinaMobileNO(value)) {
				return "请输入正确的中国移动手机号";
			}
			return null;
		}
		// Any other type fails here with the unsupported message, so onClick never sends it to the
		// server.
		return "该项暂不支持修改";
	}

	/**
	 * Name of the account field on the server.
	 */
	static String fieldName(int editType) {
		switch (editType) {
		case EDITTYPE_NICKNAME:
			return "userName";
		case EDITTYPE_EMAIL:
			return "email";
		case EDITTYPE_CHILDNAME:
			return "childName";
		case EDITTYPE_PAYPHONE:
			return "payMsisdn";
		}
		// onClick calls this only after check has passed, so it never gets a type that returns
		// null here.
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != BTN_ID_SAVE) {
			return;
		}
		Manager.hideImm(this);
		// Trimmed before both the check and the upload, so leading and trailing spaces are neither
		// counted nor saved.
		final String value = edit.getText().toString().trim();
		String tip = check(editType, value);
		if (tip != null) {
			Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog = Dialogs.showProgress(this, progressDialog, "正在保存...", true);
		// Final copy for the Runnable; it fixes the edit type used by this request.
		final int type = editType;
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ResponseMessage rm = UserService.getInstance().updateAccountInfo(fieldName(type), value);
				// All three are needed: a reply, HTTP status 200 and RESULT_OK; anything else
				// leaves the local account untouched.
				boolean ok = rm != null && rm.getStatusCode() == 200 && rm.getResult() == ResponseMessage.RESULT_OK;
				if (ok) {
					// The local account changes on the worker thread, before the UI hears the
					// result.
					AccountInfo ai = Manager.accountInfo;
					switch (type) {
					case EDITTYPE_NICKNAME:
						ai.userName = value;
						break;
					case EDITTYPE_EMAIL:
						ai.email = value;
						// A saved e-mail is also marked BOUND.
						ai.emailState = AccountInfo.BOUND;
						break;
					case EDITTYPE_CHILDNAME:
						ai.childName = value;
						break;
					case EDITTYPE_PAYPHONE:
						ai.payMsisdn = value;
						// Also sets the static pay number that onCreate prefers the next time this
						// field is edited.
						UserService.payMsisdn = value;
						break;
					}
					Manager.getInstance().saveLocalAccountInfo(false);
				}
				// arg1 carries success as 1 or 0 and obj the reply, possibly null, which the
				// handler uses to pick the error text.
				uiHandler.obtainMessage(WHAT_SAVE_RESULT, ok ? 1 : 0, 0, rm).sendToTarget();
			}
		});
	}

	private static class UIHandler extends ListScreen.WeakHandler<AccountEditAct> {
		UIHandler(AccountEditAct act) {
			super(act);
		}

		@Override
		protected void handle(AccountEditAct act, Message msg) {
			// The dialog is dismissed whatever the outcome.
			Dialogs.dismiss(act.progressDialog);
			ResponseMessage rm = (ResponseMessage) msg.obj;
			if (msg.arg1 == 1) {
				Toast.makeText(act, "保存成功", Toast.LENGTH_SHORT).show();
				// The edit type becomes the result code, telling the caller which row to refresh.
				act.setResult(act.editType);
				act.finish();
				act.overridePendingTransition(R.anim.slidein_ltr, R.anim.slideout_ltr);
			} else if (rm == null || rm.getStatusCode() != 200) {
				Toast.makeText(act, "由于网络原因未能修改成功，请稍后再试！", Toast.LENGTH_SHORT).show();
			} else {
				String message = rm.getMessage();
				Toast.makeText(act, message == null || message.length() == 0 ? "修改失败" : message, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void cancel() {
		Manager.hideImm(this);
		setResult(0);
		finish();
		overridePendingTransition(R.anim.slidein_ltr, R.anim.slideout_ltr);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog if the activity goes away while a save is still running.
		Dialogs.dismiss(progressDialog);
		super.onDestroy();
	}

	@Override
	public String getTongjiPageName() {
		return "我的-账号编辑";
	}
}
