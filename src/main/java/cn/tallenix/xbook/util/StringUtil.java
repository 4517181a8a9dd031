package cn.tallenix.xbook.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String helpers: lenient number parsing, MD5 and the date and count texts shown in lists.
 */
public class StringUtil {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Parses a decimal int, ignoring surrounding blanks. Null, empty or bad text (for example "",
	 * "-" or "12a") gives def.
	 */
	public static int toInt(String s, int def) {
		if (s == null) {
			return def;
		}
		s = s.trim();
		if (s.length() == 0) {
			return def;
		}
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Parses a decimal long, ignoring surrounding blanks. Null, empty or bad text gives def.
	 */
	public static long toLong(String s, long def) {
		if (s == null) {
			return def;
		}
		s = s.trim();
		if (s.length() == 0) {
			return def;
		}
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * MD5 of the UTF-8 bytes of s as 32 lower-case hex digits, e.g. MD5("") is
	 * "d41d8cd98f00b204e9800998ecf8427e". Null counts as "".
	 */
	public static String MD5(String s) {
		if (s == null) {
			s = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(s.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lower-case hex of the bytes, two digits each.
	 */
	public static String toHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(out);
	}

	/**
	 * The local calendar day of a time in milliseconds as "yyyy-MM-dd", e.g. "2016-08-11".
	 * Identify compares two of these to tell whether a check already ran today.
	 */
	public static String toDateString(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
	}

	/**
	 * A play or like count as shown in lists: below 10000 the number itself ("9999"), from
	 * 10000 in units of 万 with one decimal ("1.2万", "35万"), from 100 million in 亿 ("1.5亿").
	 * Negative counts show as "0".
	 */
	public static String getViewNumString(long num) {
		if (num <= 0) {
			return "0";
		}
		if (num < 10000L) {
			return String.valueOf(num);
		}
		if (num < 100000000L) {
			return oneDecimal(num, 10000L) + "万";
		}
		return oneDecimal(num, 100000000L) + "亿";
	}

	/**
	 * num / unit with at most one decimal, truncated: 12345 / 10000 gives "1.2", 350000 / 10000
	 * gives "35".
	 */
	private static String oneDecimal(long num, long unit) {
		long tenths = num * 10 / unit;
		long whole = tenths / 10;
		long frac = tenths % 10;
		return frac == 0 ? String.valueOf(whole) : whole + "." + frac;
	}
}
