/*
 * Shows the signed-in user's account rows and handles logging out. The rows are built by cloning
 * an already-styled row and then changing its text, border, arrow and clickability, with top
 * advancing one row height each time. A click from a signed-out user starts single sign-on through
 * UserService. For a signed-in user, the click is dispatched by view id: the logout row, the
 * password row that opens LoginAct, or AccountEditAct opened for a result whose code
 * onActivityResult maps back to the row it refreshes. Logout runs on a pool thread and reports
 * back through UIHandler, which first offers every message to the sign-on handler.
 */
package com.lorvobex.park.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.lorvobex.bean.AccountInfo;
import com.lorvobex.common.FileHelper;
import com.lorvobex.common.Identify;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.migu.R;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.UserService;
import com.lorvobex.ui.TitleBarView;
import com.lorvobex.ui.XbLabelView;
import com.lorvobex.ui.XbLayout;
import com.lorvobex.ui.XbMessageBox;

import java.lang.ref.WeakReference;

public class AccountManagerAct extends BaseActivity implements View.OnClickListener {
	public static final int BTN_ID_BINDPAY = 101;
	private static final int BTN_ID_LOGOUT = 100;
	private static final int REQUEST_CODE_EDIT = 1;
	private static final int WHAT_LOGOUT_COMPLETE = 3;
	private static final int WHAT_LOGOUT_PROCESS_CONTENT = 2;
	private XbLabelView bindphoneBtn;
	private XbLabelView inviterBtn;
	private XbLabelView emailBtn;
	private XbLabelView mdnBtn;
	private XbLabelView nameBtn;
	private XbLabelView pwdBtn;
	private XbMessageBox msgBox;
	/**
	 * Created with the activity so both the sign-on flow and the logout worker post their results
	 * to the same handler.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	// SSO认证对象
	private AuthnHelper authnHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		float ratio;
		int MARGIN;

		int PADDING_VERTICAL;
		int BTN_HEIGHT;

		// Invoked only for its side effects; the return value is discarded before the static
		// account info is read.
		Manager.getInstance();
		AccountInfo ai = Manager.accountInfo;

		int screenWidth = Manager.getScreenWidth(this);

		// 主容器XbLayout
		XbLayout mainLayout = new XbLayout(this);
		mainLayout.setBackgroundColor(0xFFF5F5F5);
		mainLayout.setScrollContainer(true);
		mainLayout.setVerticalScrollBarEnabled(true);

		// 标题栏
		TitleBarView titleBar = new TitleBarView(this, null);
		titleBar.title = "账号管理";
		titleBar.bgColor = 0xFF506FA5;
		titleBar.layout(0, 0, screenWidth, TitleBarView.height);
		mainLayout.addView(titleBar);

		ratio = Manager.getUiScaleX(this);
		PADDING_VERTICAL = Math.round(20 * ratio);
		BTN_HEIGHT = Math.round(100 * ratio);
		int top = TitleBarView.height;
		int left = 0;
		int right = screenWidth;
		int bottom = top + BTN_HEIGHT;
		MARGIN = Math.round(20 * ratio);
		Resources res = getResources();

		// 名称
		nameBtn = new XbLabelView(this);
		nameBtn.setOnClickListener(this);
		nameBtn.setId(1);
		nameBtn.textSize = 46 * ratio;
		nameBtn.textColor = 0xff666666;
		nameBtn.optionText = ai.getUserName();
		nameBtn.optionTextColor = 0xff5abbf6;
		nameBtn.optionTextSize = 36 * ratio;
		nameBtn.bgColor = 0xffffffff;
		nameBtn.textGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		nameBtn.setBorder(0xff888888, 1, 1, 1, 0);
		nameBtn.padding = MARGIN;
		nameBtn.setHilighted(0xffd5d5d5);
		nameBtn.text = "昵称";
		nameBtn.setArrow(0xff9a9a9a, Math.round(26 * ratio),
				Math.round(48 * ratio), 1);
		nameBtn.layout(left, top, right, bottom);
		mainLayout.addView(nameBtn);

		top += BTN_HEIGHT;

		// The ID row is derived from nameBtn by clone, then made read-only by removing its click,
		// arrow and option icon.
		XbLabelView suberId = nameBtn.clone();
		suberId.text = "故事ID";
		suberId.optionText = String.valueOf(ai.getSuberId());
		suberId.setBorder(0xff888888, 1, 4, 1, 0);
		suberId.setClickable(false);
		nameBtn.setHilightedAction(true, suberId);
		suberId.removeArrow();
		suberId.optionIcon = null;
		
		suberId.layout(left, top, right, top + BTN_HEIGHT);
		mainLayout.addView(suberId);

		top += BTN_HEIGHT;

		// 邮箱
		emailBtn = suberId.clone();
		emailBtn.setOnClickListener(this);
		emailBtn.setId(2);
		emailBtn.text = "邮箱";
		emailBtn.optionText = ai.email == null ? "未设置" : ai.email;
		emailBtn.optionTextColor = 0xff5abbf6;
		// Reuses nameBtn's option icon when one exists; otherwise the edit icon is decoded.
		if (nameBtn.optionIcon == null)
			emailBtn.optionIcon = Manager.decodeBitmap(res,
					R.drawable.user_edit);
		else
			emailBtn.optionIcon = nameBtn.optionIcon;
		emailBtn.setHilighted(0xffd5d5d5);
		emailBtn.layout(left, top, right, top + BTN_HEIGHT);
		mainLayout.addView(emailBtn);

		top += BTN_HEIGHT;

		// 电话
		mdnBtn = emailBtn.clone();
		emailBtn.setHilightedAction(true, mdnBtn);
		mdnBtn.setOnClickListener(this);
		mdnBtn.setId(3);
		mdnBtn.text = "手机";
		mdnBtn.optionText = ai.mdn == null ? "未设置" : ai.mdn;
		mdnBtn.optionIcon = null;
		mdnBtn.setBorder(0xff888888, 1, 4, 1, 0);
		mdnBtn.setClickable(false);
		mdnBtn.layout(left, top, right, top + BTN_HEIGHT);
		mainLayout.addView(mdnBtn);

		top += BTN_HEIGHT;

		// 重设密码
		pwdBtn = nameBtn.clone();
		pwdBtn.setOnClickListener(this);
		pwdBtn.setId(4);
		pwdBtn.text = "重置密码";
		pwdBtn.optionText = null;
		pwdBtn.optionIcon = null;
		pwdBtn.setHilighted(0xffd5d5d5);
		pwdBtn.setArrow(0xff9a9a9a, Math.round(26 * ratio),
				Math.round(48 * ratio), 1);
		pwdBtn.setBorder(0xff888888, 1, 4, 1, 0);

		inviterBtn = pwdBtn.clone();
		inviterBtn.setId(6);
		// An inviter is displayed only when both a positive id and a non-empty name are present;
		// otherwise the row invites the user to fill one in and keeps a click listener and arrow.
		if (ai.inviterId > 0
				&& ai.inviterName != null
				&& !"".equals(ai.inviterName)) {
			inviterBtn.text = "邀请人";
			inviterBtn.optionText = AccountInfo.getOtherName(ai
					.inviterName)
					+ "(" + ai.inviterId + ")";
		} else {
			inviterBtn.setOnClickListener(this);
			inviterBtn.text = "我的邀请人";
			inviterBtn.optionText = "填写";
			inviterBtn.setArrow(0xff9a9a9a, Math.round(26 * ratio),
					Math.round(48 * ratio), 1);
		}
		inviterBtn.setBorder(0xff888888, 1, 1, 1, 1);
		bindphoneBtn = inviterBtn.clone();
		bindphoneBtn.optionText = "";
		bindphoneBtn.setId(9);//绑定支付手机
		bindphoneBtn.setOnClickListener(this);
		bindphoneBtn.text = "付费手机号";
		bindphoneBtn.setArrow(0xff9a9a9a, Math.round(26 * ratio),
				Math.round(48 * ratio), 1);
		bindphoneBtn.setBorder(0xff888888, 1, 4, 1, 1);
		bindphoneBtn.layout(left, top, right, top + BTN_HEIGHT);
		mainLayout.addView(bindphoneBtn);
		// The paying phone number is shown only when it is non-null and non-empty; otherwise the
		// option text stays empty.
		if (UserService.payMsisdn != null)
		if (!UserService.payMsisdn.equals("")) {
			bindphoneBtn.optionText = UserService.payMsisdn;
		}
		// Leaves a gap of two vertical paddings before the logout button; for example, at ratio
		// 1.5 the step is 150 + 60 = 210 pixels.
		top += BTN_HEIGHT + 2 * PADDING_VERTICAL;
		// 退出账号
		XbLabelView logout = pwdBtn.clone();
		logout.setOnClickListener(this);
		logout.setId(BTN_ID_LOGOUT);
		logout.roundCornerSize = 10;
		logout.text = "退出登录";
		logout.textColor = 0xFFFFFFFF;
		logout.optionText = null;
		logout.bgColor = 0xFF506FA5;
		logout.textGravity = Gravity.CENTER;
		logout.setBorder(0x00000000, 1, 1, 1, 1);
		logout.padding = 0;
		logout.setHilighted(0xFF0066CC);
		logout.removeArrow();
		logout.layout(left, top, right, top + BTN_HEIGHT);
		mainLayout.addView(logout);

		msgBox = XbMessageBox.build(mainLayout, this);

		setContentView(mainLayout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 is ignored. Codes 1, 2, 3, 5 and 6 refresh the name, email, phone,
		// name-plus-password and inviter rows respectively. Any other code returns early, so the
		// superclass is notified only for codes handled here.
		if (requestCode == REQUEST_CODE_EDIT && resultCode != 0) {
			AccountInfo ai = Manager.accountInfo;
			switch (resultCode) {
			case 1:
				nameBtn.optionText = ai.getUserName();
				nameBtn.invalidate();
				Manager.needRefreshAccountInfo = true;
				break;
			case 2:
				emailBtn.optionText = ai.email;
				emailBtn.invalidate();
				break;
			case 3:
				mdnBtn.optionText = ai.mdn;
				mdnBtn.invalidate();
				break;
			case 5:
				nameBtn.optionText = ai.userName;
				nameBtn.invalidate();
				Manager.needRefreshAccountInfo = true;
				pwdBtn.setId(4);
				pwdBtn.text = "重置密码";
				break;
			// Once an inviter has been set, the row becomes permanently read-only: its listener,
			// clickability and arrow are all removed.
			case 6:
				inviterBtn.setOnClickListener(null);
				inviterBtn.setClickable(false);
				inviterBtn.removeArrow();
				inviterBtn.text = "邀请人";
				inviterBtn.optionText = AccountInfo.getOtherName(ai
						.inviterName)
						+ "(" + ai.inviterId + ")";
				inviterBtn.invalidate();
				break;
			default:
				return;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public String getTongjiPageName() {
		return "我的-账号管理";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * 退出当前账号
	 */
	private void logout() {
		// The dialog cannot be cancelled, so the screen stays blocked until the worker dismisses
		// it.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在退出登录...");
		progressDialog.show();

		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// 退出账号需要和服务器交互来清除令牌
				ResponseMessage rm = UserService.getInstance().logout();
				// arg1 0 means the server answered with HTTP 200, even if the logout itself was
				// refused; arg1 1 covers a null response or any other status, and the handler
				// shows a network message for it.
				if (rm != null && rm.getStatusCode() == 200) {
					// 清除本地账号信息和令牌
					if (rm.getResult() == ResponseMessage.RESULT_OK) {
						AccountInfo ai = Manager.accountInfo;
						ai.inviterId = 0L;
						ai.inviterName = null;
						ai.friendInfo = null;
						ai.userIcon_detail_child = "00000000000000000000000000000000";
						ai.userIcon_detail_parent = "00000000000000000000000000000000";
						Manager.getInstance().saveLocalAccountInfo(true);
						Identify i = Manager.getIdentify();
						i.token = "";
						i.tokenTime = 0L;
						i.passid = "";
						i.save();

						FileHelper.clearUserCacheFile();
					}
					progressDialog.dismiss();
					Message m = uiHandler.obtainMessage(
							WHAT_LOGOUT_COMPLETE, 0, 0, rm);
					uiHandler.sendMessage(m);
				} else {
					progressDialog.dismiss();
					Message m = uiHandler.obtainMessage(
							WHAT_LOGOUT_COMPLETE, 1, 0, rm);
					uiHandler.sendMessage(m);
				}
			}
		});
	}

	/**
	 * Opens the account editor for a result, passing the clicked view id as the edit type;
	 * onActivityResult later reads the returned code.
	 */
	public void bindPhone(int viewId) {
		Intent intent = new Intent(AccountManagerAct.this, AccountEditAct.class);
		intent.putExtra("com.lorvobex.intent.edittype", viewId);
		startActivityForResult(intent, REQUEST_CODE_EDIT);
		AccountManagerAct.this.overridePendingTransition(R.anim.slidein_rtl,
				R.anim.slideout_rtl);
	}

	@Override
	public void onClick(View v) {
		// Any row clicked while signed out starts single sign-on instead of its own action; the
		// result arrives through uiHandler.
		if (!Manager.accountInfo.isLogin()) {
			// 如果当前未登录，则跳到登录界面
			if (authnHelper == null)
				authnHelper = new AuthnHelper(this);
			UserService.getInstance().doMiguSSO(authnHelper, uiHandler);
		} else {
			int viewId = v.getId();
			if (viewId == BTN_ID_BINDPAY){
				bindPhone(viewId);
			}
			if (viewId == BTN_ID_LOGOUT){
				logout();
				
			}else 
				if (viewId == 4) {
				Intent intent = new Intent(this, LoginAct.class);
				startActivity(intent);
				return;
			}else if(viewId == 3){
				return;				
			}
			else {
				Intent intent = new Intent(AccountManagerAct.this,
						AccountEditAct.class);
				intent.putExtra("com.lorvobex.intent.edittype", viewId);
				startActivityForResult(intent, REQUEST_CODE_EDIT);
				AccountManagerAct.this.overridePendingTransition(
						R.anim.slidein_rtl, R.anim.slideout_rtl);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the paying number each time the screen is resumed, unlike onCreate this also
		// accepts an empty string, but the row is not invalidated here.
		if (UserService.payMsisdn != null&&bindphoneBtn!=null) {
			bindphoneBtn.optionText = UserService.payMsisdn;
		}
	}

	/**
	 * UI线程消息处理句柄
	 */
	static class UIHandler extends Handler {
		/**
		 * Holds the activity weakly so queued messages do not keep a finished screen alive; once
		 * the activity has been collected, messages are dropped.
		 */
		private WeakReference<AccountManagerAct> ref;

		UIHandler(AccountManagerAct act) {
			ref = new WeakReference<AccountManagerAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			AccountManagerAct act = ref.get();
			if (act == null)
				return;
			// Sign-on messages are consumed first; only messages that doMiguSSOHandler declines
			// reach the switch below.
			if (UserService.doMiguSSOHandler(msg, act.authnHelper, act)) {
				// do nothing
			} else {
				switch (msg.what) {
				case AccountManagerAct.WHAT_LOGOUT_COMPLETE:
					if (msg.arg1 == 0) {
						ResponseMessage rm = (ResponseMessage) msg.obj;
						// On success the handler marks the account info for refresh, clears the
						// cached SSO state, creating the helper if needed, and closes the screen.
						if (rm.getResult() == ResponseMessage.RESULT_OK) {
							Manager.needRefreshAccountInfo = true;
							if (act.authnHelper == null)
								act.authnHelper = new AuthnHelper(act);
							act.authnHelper.cleanSSO(null);
							act.finish();
						} else {
							Toast.makeText(act, "退出失败：" + rm.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(act, "由于网络原因未能成功注销账号，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case AccountManagerAct.WHAT_LOGOUT_PROCESS_CONTENT:
					if (msg.obj != null) {
						ProgressDialog pd = (ProgressDialog) msg.obj;
						pd.setMessage("正在清除该账号下已下载的内容...");
					}
					break;
				// arg1 equal to 1 reports a successful password reset; any other value reports
				// failure.
				case 1003:// 重置密码
					Toast.makeText(act, "重置密码" + (msg.arg1 == 1 ? "成功" : "失败"),
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		}
	}
}
