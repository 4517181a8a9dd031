/*
 * Stand-in for com.cmcc.util.RandomUtil of the Migu pay SDK (not served by any registry).
 * Real work: random letters and digits from SecureRandom, e.g. for transaction ids.
 */
package com.cmcc.util;

import java.security.SecureRandom;

public class RandomUtil {

	private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final SecureRandom RANDOM = new SecureRandom();

	private RandomUtil() {
	}

	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(Math.max(length, 0));
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
