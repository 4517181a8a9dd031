/*
 * Builds a registration screen by hand, placing every view at absolute coordinates. When the
 * register button is tapped, it checks the nickname, verification code, phone number, password and
 * an optional inviter ID, then submits them on a pool thread. Tapping the code button asks the
 * server to text a code and disables that button for a 60-second countdown kept in the static
 * countDownTimer. Both network calls report back to the main thread through UIHandler, keyed by
 * msg.what: the HTTP status 200 for registration, WHAT_SEND_VERIFY_CODE for the code request, and
 * -1 for a failed registration call. needToAccountManager, read from the launching intent, decides
 * whether AccountManagerAct opens after success, and it is forwarded when the user switches to
 * login.
 */
package com.lorvobex.park.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.AccountInfo;
import com.lorvobex.common.FileHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbUtils;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.UserService;
import com.lorvobex.ui.TitleBarView;
import com.lorvobex.ui.XbLabelView;
import com.lorvobex.ui.XbLayout;
import com.lorvobex.ui.XbMessageBox;

import java.lang.ref.WeakReference;

/**
 * 注册页面
 */
public class RegAct extends BaseActivity implements OnClickListener {
	// 手机号
	private EditText mdnEdit;
	// 昵称
	private EditText nameEdit;
	// 密码
	private EditText pwdEdit;
	// 验证码
	private EditText verifyCodeEdit;
	// 邀请人编号
	private EditText inviterEdit;

	// 界面提示
	private XbLabelView info;

	private XbLayout mainLayout;
	private XbMessageBox msgBox;

	private final static int WHAT_SEND_VERIFY_CODE = 21;
	private XbLabelView codeBtn;

	public static final String INTENT_TOACCOUNTMANAGERACT = "com.lorvobex.park.activity.RegAct_TOACCOUNTMANAGERACT";

	/**
	 * Becomes true only when the launching intent carries the INTENT_TOACCOUNTMANAGERACT extra set
	 * to true; a missing extra or a false value leaves it false.
	 */
	private boolean needToAccountManager = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(INTENT_TOACCOUNTMANAGERACT) && bundle.getBoolean(INTENT_TOACCOUNTMANAGERACT))
				needToAccountManager = true;
		}
		mainLayout = new XbLayout(this);
		mainLayout.setId(VIEW_ID_REGLAYOUT);
		mainLayout.setOnClickListener(this);
		mainLayout.setBackgroundColor(0xFFF5F5F5);
		mainLayout.setScrollContainer(true);
		mainLayout.setVerticalScrollBarEnabled(true);
		// 顶部标题
		TitleBarView titleBar = new TitleBarView(this, null);
		titleBar.title = "用户注册";
		titleBar.setBackgroundColor(0xFF506FA5);
		titleBar.layout(0, 0, Manager.getScreenWidth(this), TitleBarView.height);
		mainLayout.addView(titleBar);

		float scaleX = Manager.getUiScaleX(this);

		// Every size is a design value multiplied by scaleX. With scaleX 1.0, each row is 100 px
		// high, the margins and padding are 20 px, and the first row starts 20 px below the title
		// bar.
		int height = Math.round(100 * scaleX);
		int vs = Math.round(20 * scaleX);
		int hs = Math.round(20 * scaleX);
		int top = vs + TitleBarView.height;
		int clientRight = Manager.getScreenWidth(this) - hs;
		int border = Math.round(20 * scaleX);
		// ------------------------------------------
		XbLabelView nickBtn = new XbLabelView(this);
		nickBtn.text = "昵称";
		nickBtn.textSize = 38 * scaleX;
		nickBtn.textColor = 0xFF666666;
		nickBtn.optionText = "*";
		nickBtn.optionTextSize = 36 * scaleX;
		nickBtn.optionTextColor = 0xFFFF0000;
		nickBtn.bgColor = 0xFFFFFFFF;
		nickBtn.textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		nickBtn.setBorder(0xFF888888, 1, 1, 1, 0);
		nickBtn.padding = border;
		nickBtn.layout(hs, top, clientRight, top + height);
		mainLayout.addView(nickBtn);
		// Edit boxes begin to the right of the label, leaving room for two characters of label
		// text. With scaleX 1.0 this is 20 + 2*20 + round(38*2) = 136.
		int left = hs + border * 2 + Math.round(nickBtn.textSize * 2);
		int editRight = clientRight - border;
		// ------------------------------------------
		nameEdit = new EditText(this);
		nameEdit.setWidth(editRight - left);
		nameEdit.setHeight(height);
		nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46 * scaleX);
		nameEdit.setTextColor(0xFF5ABBF6);
		nameEdit.setHint("中文或英文名称");
		nameEdit.setHintTextColor(0xFFAAAAAA);
		nameEdit.setSingleLine();
		nameEdit.setGravity(Gravity.CENTER_VERTICAL);
		nameEdit.setBackgroundResource(0);
		nameEdit.layout(left, top, editRight, top + height);
		mainLayout.addView(nameEdit);
		// 手机
		// ------------------------------------------
		top += height;
		// Each later row moves down one row height and starts from a clone of an earlier label's
		// settings, so only the text and position change.
		XbLabelView mdnBtn = nickBtn.clone();
		mdnBtn.text = "手机";
		mdnBtn.layout(hs, top, clientRight, top + height);
		mainLayout.addView(mdnBtn);
		// ------------------------------------------
		mdnEdit = new EditText(this);
		mdnEdit.setWidth(editRight - left);
		mdnEdit.setHeight(height);
		mdnEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46 * scaleX);
		mdnEdit.setTextColor(0xFF5ABBF6);
		mdnEdit.setHint("您的常用手机号");
		mdnEdit.setHintTextColor(0xFFAAAAAA);
		mdnEdit.setSingleLine();
		mdnEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		mdnEdit.setGravity(Gravity.CENTER_VERTICAL);
		mdnEdit.setBackgroundResource(0);
		mdnEdit.layout(left, top, editRight, top + height);
		mainLayout.addView(mdnEdit);
		// 验证码
		// ------------------------------------------
		top += height;
		XbLabelView verifyCodeBtn = mdnBtn.clone();
		verifyCodeBtn.text = "验证码";
		verifyCodeBtn.layout(hs, top, clientRight, top + height);
		mainLayout.addView(verifyCodeBtn);
		// ------------------------------------------
		verifyCodeEdit = new EditText(this);
		verifyCodeEdit.setWidth(editRight - left);
		verifyCodeEdit.setHeight(height);
		verifyCodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46 * scaleX);
		verifyCodeEdit.setTextColor(0xFF5ABBF6);
		verifyCodeEdit.setHint("点击右侧按钮获取");
		verifyCodeEdit.setHintTextColor(0xFFAAAAAA);
		verifyCodeEdit.setSingleLine();
		verifyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		verifyCodeEdit.setGravity(Gravity.CENTER_VERTICAL);
		verifyCodeEdit.setBackgroundResource(0);
		verifyCodeEdit.layout(left, top, editRight, top + height);
		mainLayout.addView(verifyCodeEdit);
		// ------------------------------------------
		codeBtn = new XbLabelView(this);
		codeBtn.setId(BTN_ID_CODE);
		codeBtn.setOnClickListener(this);
		codeBtn.text = "获取";
		codeBtn.textColor = 0xFFFFFFFF;
		codeBtn.textSize = 46 * scaleX;
		codeBtn.bgColor = 0xFF6CD047;
		codeBtn.setHilighted(0xFF0066CC);
		int right = Math.round(120 * scaleX);
		// The button is a fixed 120-unit-wide block at the right end of the verification-code row.
		// Its id sends taps to the BTN_ID_CODE branch of onClick.
		codeBtn.layout(clientRight - right, top, clientRight, top + height);
		mainLayout.addView(codeBtn);
		// 设置密码
		// ------------------------------------------
		top += height;
		XbLabelView pwdBtn = verifyCodeBtn.clone();
		pwdBtn.text = "密码";
		pwdBtn.optionText = "*";
		pwdBtn.layout(hs, top, clientRight, top + height);
		mainLayout.addView(pwdBtn);
		// ------------------------------------------
		pwdEdit = new EditText(this);
		pwdEdit.setWidth(editRight - left);
		pwdEdit.setHeight(height);
		pwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46 * scaleX);
		pwdEdit.setTextColor(0xFF5ABBF6);
		pwdEdit.setHint("8~16位字母+数字");
		pwdEdit.setHintTextColor(0xFFAAAAAA);
		pwdEdit.setSingleLine();
		pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		pwdEdit.setGravity(Gravity.CENTER_VERTICAL);
		pwdEdit.setBackgroundResource(0);
		pwdEdit.layout(left, top, editRight, top + height);
		mainLayout.addView(pwdEdit);
		// 在邀请码终端下插入简短说明
		// ------------------------------------------
		top += height;
		// This label is cloned from the nickname label again. Setting optionText to null removes
		// the red asterisk that the required rows show.
		XbLabelView inviterCodeBtn = nickBtn.clone();
		inviterCodeBtn.text = "邀请码";
		inviterCodeBtn.setBorder(0xFF888888, 1, 1, 1, 1);
		inviterCodeBtn.optionText = null;
		inviterCodeBtn.layout(hs, top, clientRight, top + height);
		mainLayout.addView(inviterCodeBtn);
		// The three-character label needs a wider offset: 20 + 40 + round(38*3) = 174 at scaleX
		// 1.0.
		left = hs + border * 2 + Math.round(nickBtn.textSize * 3);
		// ------------------------------------------
		inviterEdit = new EditText(this);
		inviterEdit.setWidth(editRight - left);
		inviterEdit.setHeight(height);
		inviterEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46 * scaleX);
		inviterEdit.setTextColor(0xFF5ABBF6);
		inviterEdit.setHint("邀请人故事ID(可选)");
		inviterEdit.setHintTextColor(0xFFAAAAAA);
		inviterEdit.setSingleLine();
		inviterEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		inviterEdit.setGravity(Gravity.CENTER_VERTICAL);
		inviterEdit.setBackgroundResource(0);
		inviterEdit.layout(left, top, editRight, top + height);
		mainLayout.addView(inviterEdit);
		// ------------------------------------------
		info = new XbLabelView(this);
		info.text = "一次注册，可登录所有咪咕应用";
		info.textSize = 46 * .8f * scaleX;
		info.textColor = 0xFFFF0000;
		info.textGravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		info.padding = border;
		info.layout(hs, top + height, clientRight, (int) (top + height + height * .8f));
		// Leaves 0.8 of a row for the info line, plus a gap of two vertical spacings, before the
		// register button.
		top = (int) (top + height + height * .8f) + vs * 2;

		// 注册按钮
		XbLabelView regInviterBtn = new XbLabelView(this);
		regInviterBtn.setOnClickListener(this);
		regInviterBtn.setId(BTN_ID_REG);
		regInviterBtn.roundCornerSize = 10;
		regInviterBtn.text = "注册";
		regInviterBtn.textColor = 0xFFFFFFFF;
		regInviterBtn.textSize = 46 * scaleX;
		regInviterBtn.optionText = null;
		regInviterBtn.bgColor = 0xFF506FA5;
		regInviterBtn.textGravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		regInviterBtn.setBorder(0, 1, 1, 1, 1);
		regInviterBtn.padding = 0;
		regInviterBtn.setHilighted(0xFF0066CC);
		regInviterBtn.layout(hs, top, clientRight, top + height);
		mainLayout.addView(regInviterBtn);
		// ------------------------------------------
		top += height + vs;
		XbLabelView loginBtn = new XbLabelView(this);
		loginBtn.setOnClickListener(this);
		loginBtn.setId(BTN_ID_LOGIN);
		loginBtn.padding = border;
		loginBtn.text = "已有账号，直接登录";
		loginBtn.textSize = 46 * scaleX;
		loginBtn.textColor = 0xFF5ABBF6;
		loginBtn.textGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		loginBtn.setHilighted(0, 0xFFFF992A);
		loginBtn.setArrow(0xFF9A9A9A, Math.round(26 * scaleX), Math.round(48 * scaleX), 1);
		loginBtn.layout(hs, top, clientRight, top + height);
		mainLayout.addView(loginBtn);

		setContentView(mainLayout);
	}

	@Override
	protected void onResume() {
		// The message box is rebuilt from mainLayout on every resume. UIHandler uses msgBox for
		// the success dialog and the code-reply dialog.
		msgBox = XbMessageBox.build(mainLayout, this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stopping the timer ends the ticks that write to codeBtn. Nulling the static field lets a
		// later screen start fresh.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public String getTongjiPageName() {
		return "账号注册";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back finishes the activity and consumes the key. Every other key returns false without
		// reaching super.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			result = true;
		}
		return result;

	}

	/**
	 * The field is static so the static UIHandler can stop it from its dialog. It is also
	 * cancelled in onDestroy.
	 */
	private static CountDownTimer countDownTimer;

	@Override
	public void onClick(View view) {
		Manager.hideImm(this);
		switch (view.getId()) {
		case BTN_ID_REG:
			final AccountInfo accountInfo = new AccountInfo();
			String name = nameEdit.getText().toString();
			String verifyCode = null;
			String mdn = null;
			String inviterId = null;
			String tip = null;
			// The checks run in order and stop at the first failure, because each later block runs
			// only while tip is still null; tip becomes the one message toasted. Length is counted
			// in chars, so a one-character name fails and so does a 17-character one.
			if (name.length() < 2 || name.length() > 16) {
				tip = "请输入正确的昵称：长度为2~16个汉字或字母";
			} else if (name.contains("@")) {
				tip = "昵称中不能包含@字符";
			} else if (XbUtils.isMobileNO(name)) {
				tip = "不能使用手机号作为昵称";
			} else if (!XbUtils.isRightUName(name)) {
				tip = "昵称只能包含数字、字母、汉字、_";
			} else {
				accountInfo.userName = name;
			}
			if (tip == null) {
				// 接受编号作为验证码
				verifyCode = verifyCodeEdit.getText().toString();
				if (verifyCode.length() == 0) {
					tip = "请填写短信收到的验证码";
				} else {
					// The entered verification code reaches register() in the email field.
					accountInfo.email = verifyCode;
				}
			}
			if (tip == null) {
				mdn = mdnEdit.getText().toString();
				if (mdn.length() == 0) {
					tip = "请填写手机号";
					accountInfo.mdn = "";
				} else if (XbUtils.isMobileNO(mdn)) {
					accountInfo.mdn = mdn;
				} else {
					tip = "请输入正确的手机号";
				}
			}
			if (tip == null) {
				String pwd = pwdEdit.getText().toString();
				// The regex needs 8 to 16 letters or digits that are neither all digits nor all
				// letters. "abc12345" passes, "12345678" fails the first lookahead and "abcdefgh"
				// fails the second.
				String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
				if (pwd.matches(regex)) {
					// accountInfo carries both the entered text in baohuPwd and its StringUtil.MD5
					// result in pwd.
					accountInfo.baohuPwd = pwd;
					accountInfo.pwd = StringUtil.MD5(pwd);
				} else
					tip = "密码为8~16位字母+数字";
			}
			if (tip == null) {
				inviterId = inviterEdit.getText().toString();
				// An empty field passes and goes to toLong with default 0L. Otherwise the input
				// must be 5 to 9 characters, so "1234" is rejected.
				if (inviterId != null && !"".equals(inviterId) && (inviterId.length() < 5 || inviterId.length() > 9)) {
					tip = "邀请码为5~9位故事ID，可不填";
				} else {
					accountInfo.inviterId = StringUtil.toLong(inviterId, 0L);
				}
			}
			if (tip == null) {
				// 提交注册
				final ProgressDialog progressDialog = new ProgressDialog(this);
				// The dialog cannot be cancelled, so it blocks further taps until the worker
				// dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.setMessage("正在注册账号...");
				progressDialog.show();
				ManagerInterface.threadPool.execute(new Runnable() {
					@Override
					public void run() {
						ResponseMessage rm = UserService.getInstance().register(accountInfo);
						// what stays -1 unless the HTTP status is 200. A null response or any
						// other status therefore reaches the handler's default no-network toast.
						int what = -1;
						if (rm != null) {
							if (rm.getStatusCode() == 200) {
								if (rm.getResult() == ResponseMessage.RESULT_OK) {
									// For RESULT_OK, the local account is saved and the user cache
									// cleared on the worker thread before the reply is posted.
									Manager.getInstance().saveLocalAccountInfo(true);
									FileHelper.clearUserCacheFile();
								}
								what = rm.getStatusCode();
							}
						}

						progressDialog.dismiss();

						// rm travels as msg.obj, and the 200 case casts it back.
						uiHandler.obtainMessage(what, rm).sendToTarget();
					}
				});

			} else if (tip != null) {
				Toast.makeText(RegAct.this, tip, Toast.LENGTH_SHORT).show();
			}
			break;
		case BTN_ID_CODE:
			final String mdn2 = mdnEdit.getText().toString().trim();
			String tip2 = null;
			if (mdn2.length() == 0) {
				tip2 = "请输入手机号";
			} else if (!XbUtils.isMobileNO(mdn2)) {
				tip2 = "请输入正确的手机号";
			}
			if (tip2 != null) {
				Toast.makeText(this, tip2, Toast.LENGTH_SHORT).show();
			} else {
				// 倒计时期间禁止再次获取
				codeBtn.setClickable(false);
				codeBtn.bgColor = 0xFF999999;
				countDownTimer = new CountDownTimer(60000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Integer division truncates the remaining time, so 42500 ms shows as
						// "42秒".
						codeBtn.text = (millisUntilFinished / 1000) + "秒";
						codeBtn.invalidate();
					}

					@Override
					public void onFinish() {
						codeBtn.bgColor = 0xFF6CD047;
						codeBtn.text = "获取";
						codeBtn.invalidate();
						codeBtn.setClickable(true);
					}
				}.start();
				ManagerInterface.threadPool.execute(new Runnable() {
					@Override
					public void run() {
						int resultCode = -1;
						// resultCode stays -1 unless the status is 200. Only then is the server's
						// result code passed as an Integer in msg.obj.
						ResponseMessage rm = UserService.getInstance().sendVerifyCode(mdn2, WHAT_SEND_VERIFY_CODE);
						if (rm != null && rm.getStatusCode() == 200) {
							resultCode = rm.getResult();
						}
						uiHandler.obtainMessage(WHAT_SEND_VERIFY_CODE, resultCode).sendToTarget();
					}
				});
			}
			break;
		case BTN_ID_LOGIN:
			Intent intent = new Intent(this, LoginAct.class);
			// The flag is forwarded so LoginAct receives the same choice about opening the account
			// manager.
			intent.putExtra(INTENT_TOACCOUNTMANAGERACT, needToAccountManager);
			this.startActivity(intent);
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * These ids are given to views with setId and matched by the switch in onClick.
	 */
	private static final int BTN_ID_LOGIN = 3;

	private static final int BTN_ID_REG = 4;

	private static final int BTN_ID_CODE = 5;

	private final static int VIEW_ID_REGLAYOUT = 6;

	private final UIHandler uiHandler = new UIHandler(this);

	static class UIHandler extends Handler {
		/**
		 * The handler holds the activity only weakly, so a pending message does not keep it
		 * reachable.
		 */
		private WeakReference<RegAct> ref;

		UIHandler(RegAct act) {
			ref = new WeakReference<RegAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			final RegAct act = ref.get();
			switch (msg.what) {
			case 200:
				ResponseMessage rm = (ResponseMessage) msg.obj;
				switch (rm.getResult()) {
				case ResponseMessage.RESULT_OK:
					Manager.needRefreshAccountInfo = true;
					// A null or empty payload closes the screen at once, opening AccountManagerAct
					// first if the flag is set. Any other payload becomes the body text of the
					// success dialog.
					if (rm.getObj() == null || "".equals(rm.getObj())) {
						if (act.needToAccountManager) {
							Intent intent = new Intent(act, AccountManagerAct.class);
							act.startActivity(intent);
						}
						// 如果为Null，就直接返回
						act.finish();
						return;
					}
					// The dialog's button does the same as the empty-payload path: it opens
					// AccountManagerAct if the flag is set, then finishes.
					act.msgBox.showMessageBox("注册成功", (String) rm.getObj(), "知道了", null, new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (act.needToAccountManager) {
								Intent intent = new Intent(act, AccountManagerAct.class);
								act.startActivity(intent);
							}
							act.finish();
							return;
						}
					}, null, false, false);
					break;
				default:
					// Any non-OK result shows the server's message text.
					Toast.makeText(act, rm.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			case WHAT_SEND_VERIFY_CODE:
				int resultCode = (Integer) msg.obj;
				if (resultCode == ResponseMessage.RESULT_OK) { //服务端组织的标准消息体
					Toast.makeText(act, "验证码已发送到手机，请注意查收！", Toast.LENGTH_SHORT).show();
				}else if(resultCode==30120){
					act.msgBox.showMessageBox("提示信息", "您已经是咪咕用户，请使用您的手机号直接登录，或者更换手机号进行注册", "知道了", null, new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(countDownTimer!=null){
								countDownTimer.cancel();
								// cancel stops further ticks, and calling onFinish directly
								// restores the green "获取" text and clickability at once rather
								// than after the 60 seconds.
								countDownTimer.onFinish();
								countDownTimer=null;
							}
							act.msgBox.dismiss();
						}
					}, null, false, false);
				}else {
					// Any other result, including the -1 set when the request failed, shows the
					// send-failure toast.
					Toast.makeText(act, "验证码发送失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				// Reached for what -1, which the registration worker posts when it gets no
				// response or a non-200 status.
				Toast.makeText(act, "无网络连接，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
