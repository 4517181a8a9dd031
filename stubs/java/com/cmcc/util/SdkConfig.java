/*
 * Stand-in for com.cmcc.util.SdkConfig of the Migu pay SDK (not served by any registry): the SDK's
 * settings for the signed-in account, kept in the private preferences "cmcc_migupay_sdk". The entry
 * points (InvokeMyMigu) write them.
 */
package com.cmcc.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SdkConfig {

	/** Account types: a phone number or an e-mail address. */
	public static final int ACCOUNT_TYPE_PHONE = 1;

	private static final String PREFS = "cmcc_migupay_sdk";

	private SdkConfig() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setFromEntrance(Context context, boolean fromEntrance) {
		prefs(context).edit().putBoolean("fromEntrance", fromEntrance).commit();
	}

	public static void setAccount(Context context, String account, int accountType) {
		prefs(context).edit().putString("account", account).putInt("accountType", accountType).commit();
	}

	/** The account shown and charged, "" when none was set. */
	public static String getAccount(Context context) {
		return prefs(context).getString("account", "");
	}

	public static int getAccountType(Context context) {
		return prefs(context).getInt("accountType", ACCOUNT_TYPE_PHONE);
	}

	public static void setServerUrl(Context context, String url) {
		prefs(context).edit().putString("serverUrl", url).commit();
	}

	/** Base address of the pay server as the app gave it, without a trailing slash. */
	public static String getServerUrl(Context context) {
		String url = prefs(context).getString("serverUrl", "");
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}
}
