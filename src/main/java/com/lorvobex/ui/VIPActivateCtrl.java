package com.lorvobex.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.service.ResourceService.Reply;

/**
 * Membership card activation: the "立即激活" (activate now) button can be tapped (with its original
 * color back) while the input box holds a card number, and is grayed out otherwise. On a tap, a
 * user not logged in is handed to Callback.dealUnlogin; for a logged-in user the card number is
 * POSTed to ACTIVATE_URL (parameter cardNo). The reply is
 * <res result=".."><message>..</message><memberOverdue>ms</memberOverdue><members>id,id</members></res>:
 * result 0 activated (the membership expiry goes to Manager.accountInfo.memberOverdue, the member
 * list to Identify), 2004 not logged in, anything else failed; no connection to the server is
 * netError. The callbacks are called on a worker thread.
 */
public class VIPActivateCtrl implements View.OnClickListener, TextWatcher {

	public static final String ACTIVATE_URL = Constant.SERVER_URL_PREFIX + "u/activate.do";

	private static final int DISABLED_COLOR = 0xff999999;

	public interface Callback {
		void netError();

		void exchangeSuccess();

		void exchangeFailed(String message);

		void dealUnlogin();

		void showProgressDialog(String message);

		void dismissProgressDialog();
	}

	private final Activity act;
	private final EditText cardInput;
	private final XbLabelView activateBtn;
	private final Callback callback;
	private final int enabledColor;
	private volatile boolean activating = false;

	public VIPActivateCtrl(Activity act, EditText cardInput, XbLabelView activateBtn, Callback callback) {
		this.act = act;
		this.cardInput = cardInput;
		this.activateBtn = activateBtn;
		this.callback = callback;
		this.enabledColor = activateBtn.bgColor;
		activateBtn.setOnClickListener(this);
		cardInput.addTextChangedListener(this);
		afterTextChanged(cardInput.getText());
	}

	private String getCardNo() {
		Editable text = cardInput.getText();
		return text == null ? "" : text.toString().trim();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		boolean enable = getCardNo().length() > 0;
		activateBtn.setClickable(enable);
		activateBtn.bgColor = enable ? enabledColor : DISABLED_COLOR;
		activateBtn.invalidate();
	}

	@Override
	public void onClick(View v) {
		final String cardNo = getCardNo();
		if (cardNo.length() == 0 || activating) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(cardInput.getWindowToken(), 0);
		}
		if (Manager.accountInfo == null || !Manager.accountInfo.isLogin()) {
			callback.dealUnlogin();
			return;
		}
		activating = true;
		callback.showProgressDialog("正在激活会员卡，请稍候...");
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					activate(cardNo);
				} finally {
					activating = false;
				}
			}
		});
	}

	private void activate(String cardNo) {
		Reply reply = new Reply();
		ResponseMessage rm = ResourceService.post(ACTIVATE_URL, reply, new NameValuePair("cardNo", cardNo));
		callback.dismissProgressDialog();
		if (rm == null || rm.getStatusCode() != 200) {
			callback.netError();
			return;
		}
		switch (rm.getResult()) {
		case ResponseMessage.RESULT_OK:
			long overdue = StringUtil.toLong(reply.value("memberOverdue"), -1L);
			String members = reply.value("members");
			if (overdue > 0 && Manager.accountInfo != null) {
				Manager.accountInfo.memberOverdue = overdue;
			}
			if (members != null && Manager.getIdentify() != null) {
				members = members.trim();
				Manager.getIdentify().setMemberList(members.length() > 0 ? members : null);
			}
			callback.exchangeSuccess();
			break;
		case ResponseMessage.RESULT_UNLOGIN:
			callback.dealUnlogin();
			break;
		default:
			callback.exchangeFailed(rm.getMessage());
			break;
		}
	}
}
