package com.lorvobex.common;

/**
 * Time texts of the players.
 */
public class FormatUtil {

	/**
	 * A duration in milliseconds as the players show it. The flags choose the fields:
	 * formatDuration(75000, false, true, true) gives "01:15"; without the hour field the minutes
	 * keep counting past 59 ("75:00" for 75 minutes); with it, 3725000 gives "01:02:05". With only
	 * seconds the total seconds are shown ("75"). Negative durations count as 0.
	 */
	public static String formatDuration(long millis, boolean showHour, boolean showMinute, boolean showSecond) {
		long total = millis < 0 ? 0 : millis / 1000;
		long hours = total / 3600;
		long minutes;
		long seconds;
		StringBuilder sb = new StringBuilder();
		if (showHour) {
			sb.append(twoDigits(hours));
			total -= hours * 3600;
		}
		if (showMinute) {
			minutes = total / 60;
			if (sb.length() > 0) {
				sb.append(':');
			}
			sb.append(twoDigits(minutes));
			total -= minutes * 60;
		}
		if (showSecond) {
			seconds = total;
			if (sb.length() > 0) {
				sb.append(':');
			}
			sb.append(twoDigits(seconds));
		}
		return sb.toString();
	}

	private static String twoDigits(long v) {
		return v < 10 ? "0" + v : String.valueOf(v);
	}
}
