/*
 * Stand-in for com.cmcc.migupaysdk.chargemigu.InvokeMyMigu of the Migu pay SDK (not served by any
 * registry): the entry to the user's Migu coin page. It stores the account in SdkConfig and opens
 * the SDK's ChargeMiguMoneyActivity (entrance type 1). That screen reaches no Migu server: its
 * balance stays unknown and every charge request ends in a network error.
 */
package com.cmcc.migupaysdk.chargemigu;

import android.app.Activity;
import android.content.Intent;

import com.cmcc.migupaysdk.activity.ChargeMiguMoneyActivity;
import com.cmcc.util.SdkConfig;

public class InvokeMyMigu {

	public interface ErrorCallback {
		void handleErrorInfo(String errorInfo);
	}

	private final Activity activity;
	private final ErrorCallback errorCallback;
	private final String token;
	private final String passId;
	private final String account;
	private final int accountType;
	private final String serverUrl;

	/**
	 * @param accountType 1 when account is a phone number, 3 when it is an e-mail address
	 */
	public InvokeMyMigu(Activity activity, ErrorCallback errorCallback, String token, String passId,
			String account, int accountType, String serverUrl) {
		this.activity = activity;
		this.errorCallback = errorCallback;
		this.token = token;
		this.passId = passId;
		this.account = account;
		this.accountType = accountType;
		this.serverUrl = serverUrl;
	}

	public void goToMyMigu() {
		if (activity == null) {
			return;
		}
		if (isEmpty(token) || isEmpty(passId)) {
			error("用户未登录，请登录后再试");
			return;
		}
		if (isEmpty(account)) {
			error("账号信息不完整");
			return;
		}
		SdkConfig.setAccount(activity, account, accountType);
		SdkConfig.setServerUrl(activity, serverUrl == null ? "" : serverUrl);
		Intent intent = new Intent(activity, ChargeMiguMoneyActivity.class);
		intent.putExtra("passId", passId);
		intent.putExtra("entrance_type", 1);
		activity.startActivity(intent);
	}

	private void error(String info) {
		if (errorCallback != null) {
			errorCallback.handleErrorInfo(info);
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
