/*
 * Stand-in for com.cmcc.util.SignUtil of the Migu pay SDK (not served by any registry).
 * Real work, no billing: HMAC-MD5 signatures (hex, lower case) over the canonical
 * "name=value&..." form of BeanSerializer, and parsing of the XML replies into a map.
 */
package com.cmcc.util;

import com.cmcc.migupaysdk.exception.SdkException;

import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtil {

	private SignUtil() {
	}

	/** Signature of the given bytes with the key. */
	public static String sign(byte[] data, String key) throws SdkException {
		if (data == null || key == null) {
			throw new SdkException("nothing to sign");
		}
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
			byte[] out = mac.doFinal(data);
			StringBuilder sb = new StringBuilder(out.length * 2);
			for (byte b : out) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new SdkException("sign failed", e);
		}
	}

	/**
	 * Reads a reply such as <response><code>200</code><orderId>..</orderId><sign>..</sign></response>
	 * into a map of element name to text.
	 */
	public static Map<String, String> parseResponse(String response) throws SdkException {
		return XmlUtil.parse(response);
	}

	/**
	 * True when the map's "sign" equals the signature of all its other entries.
	 */
	public static boolean verify(Map<String, String> map, String key) throws SdkException {
		if (map == null) {
			return false;
		}
		String given = map.get("sign");
		if (given == null || given.length() == 0) {
			return false;
		}
		try {
			String expected = sign(BeanSerializer.canonical(map).getBytes("UTF-8"), key);
			return expected.equalsIgnoreCase(given);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new SdkException("UTF-8 missing", e);
		}
	}
}
