/*
 * Stand-in for com.cmcc.util.EncryptUtil of the Migu pay SDK (not served by any registry).
 * Real work, no billing: AES (ECB, PKCS5 padding) with a 128-bit key taken from the SHA-256 of the
 * key text, result in Base64 without line breaks.
 */
package com.cmcc.util;

import android.util.Base64;

import com.cmcc.migupaysdk.exception.SdkException;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

	private EncryptUtil() {
	}

	public static String encrypt(byte[] data, String key) throws SdkException {
		if (data == null || key == null) {
			throw new SdkException("nothing to encrypt");
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
			return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new SdkException("encrypt failed", e);
		}
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}
}
