/*
 * Stand-in for com.cmcc.util.EncryptUtil of the Migu pay SDK (not served by any registry). What it
 * gives goes only into a request that is never sent (HttpUtil answers every request with a network
 * error), so it encrypts nothing and gives an empty text.
 */
package com.cmcc.util;

import com.cmcc.migupaysdk.exception.SdkException;

public class EncryptUtil {

	private EncryptUtil() {
	}

	public static String encrypt(byte[] data, String key) throws SdkException {
		return "";
	}
}
