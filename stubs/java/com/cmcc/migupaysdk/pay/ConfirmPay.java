/*
 * Stand-in for com.cmcc.migupaysdk.pay.ConfirmPay of the Migu pay SDK (not served by any registry).
 * Billing: it never reaches Migu and always answers unpaid, with a "支付未完成" toast.
 */
package com.cmcc.migupaysdk.pay;

import android.app.Activity;
import android.widget.Toast;

public class ConfirmPay {

	private final Activity activity;

	public ConfirmPay(Activity activity, String serverUrl, String payload) {
		this.activity = activity;
	}

	public void goToPay() {
		Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
	}
}
