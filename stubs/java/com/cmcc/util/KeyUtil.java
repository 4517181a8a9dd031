/*
 * Stand-in for com.cmcc.util.KeyUtil of the Migu pay SDK (not served by any registry). The real SDK
 * carries Migu's own keys; these are local stand-in keys, so nothing signed or encrypted here is
 * accepted by any Migu server (none is reached anyway).
 */
package com.cmcc.util;

public class KeyUtil {

	private static final String SIGN_KEY = "standin-migupay-sign-key";
	private static final String PASSID_KEY = "standin-migupay-passid-key";

	private KeyUtil() {
	}

	/** Key for signing requests and checking the signature of replies. */
	public static String getSignKey() {
		return SIGN_KEY;
	}

	/** Key for encrypting the user's passId. */
	public static String getPassIdKey() {
		return PASSID_KEY;
	}
}
