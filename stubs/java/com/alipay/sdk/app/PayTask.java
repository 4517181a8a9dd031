/*
 * Stand-in for com.alipay.sdk.app.PayTask, the Alipay client payment SDK (the Android client SDK is
 * not served by any registry; the served com.alipay.sdk:alipay-sdk-java is the server-side SDK).
 * Billing: it reaches no Alipay service and always answers unpaid, as the user having cancelled:
 * "resultStatus={6001};memo={用户取消};result={}". Only a test may set testPaid to make it answer
 * "resultStatus={9000};memo={};result={<order info>&success=\"true\"}".
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** For tests only: when true, pay answers 9000 (paid). */
	public static boolean testPaid = false;

	public PayTask(Activity activity) {
	}

	/**
	 * Pays for the order; blocks as the real SDK does, so call it off the main thread.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		if (testPaid && orderInfo != null && orderInfo.length() > 0) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
