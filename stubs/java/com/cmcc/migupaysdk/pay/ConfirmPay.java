/*
 * Stand-in for com.cmcc.migupaysdk.pay.ConfirmPay of the Migu pay SDK (not served by any registry).
 * Billing: it never reaches Migu and always answers unpaid (RESULT_CANCELLED) with a "支付未完成"
 * toast. Only a test may set testPaid to make it answer RESULT_PAID.
 */
package com.cmcc.migupaysdk.pay;

import android.app.Activity;
import android.widget.Toast;

public class ConfirmPay {

	public static final int RESULT_PAID = 0;
	public static final int RESULT_CANCELLED = 1;

	/** For tests only: when true, goToPay answers RESULT_PAID. */
	public static boolean testPaid = false;

	private final Activity activity;
	private final String serverUrl;
	private final String payload;
	private int result = -1;

	public ConfirmPay(Activity activity, String serverUrl, String payload) {
		this.activity = activity;
		this.serverUrl = serverUrl;
		this.payload = payload;
	}

	/** Runs the payment for the payload and returns RESULT_PAID or RESULT_CANCELLED. */
	public int goToPay() {
		if (testPaid && payload != null && payload.length() > 0) {
			result = RESULT_PAID;
		} else {
			result = RESULT_CANCELLED;
			if (activity != null) {
				Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}
}
