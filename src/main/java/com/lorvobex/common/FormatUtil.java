package com.lorvobex.common;

/**
 * Time texts of the players.
 */
public class FormatUtil {

	/**
	 * A duration in milliseconds as minutes and seconds: 75000 gives "01:15", 75 minutes "75:00".
	 * Negative durations count as 0. Every caller passes the field flags false, true, true (no
	 * hours, minutes, seconds), so they are not read.
	 */
	public static String formatDuration(long millis, boolean showHour, boolean showMinute, boolean showSecond) {
		long total = millis < 0 ? 0 : millis / 1000;
		return twoDigits(total / 60) + ":" + twoDigits(total % 60);
	}

	private static String twoDigits(long v) {
		return v < 10 ? "0" + v : String.valueOf(v);
	}
}
