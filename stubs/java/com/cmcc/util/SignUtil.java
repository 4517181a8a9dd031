/*
 * Stand-in for com.cmcc.util.SignUtil of the Migu pay SDK (not served by any registry). No request
 * reaches Migu and no reply comes back (HttpUtil answers every request with a network error), so it
 * signs nothing, reads no reply and verifies no signature.
 */
package com.cmcc.util;

import com.cmcc.migupaysdk.exception.SdkException;

import java.util.HashMap;
import java.util.Map;

public class SignUtil {

	private SignUtil() {
	}

	public static String sign(byte[] data, String key) throws SdkException {
		return "";
	}

	public static Map<String, String> parseResponse(String response) throws SdkException {
		return new HashMap<String, String>();
	}

	public static boolean verify(Map<String, String> map, String key) throws SdkException {
		return false;
	}
}
