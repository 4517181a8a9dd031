package com.lorvobex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string settings of the app kept in SharedPreferences: the update-log record of UpdateAct
 * and StartAct, the gift popup's "isShow" state, the bought packages ("1" under their orid) and
 * the like.
 */
public class StorageUtils {

	private static final String PREFS_NAME = "xb_config";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The value saved under key, or "" when nothing is saved, so callers may call equals on it.
	 */
	public static String getConfig4String(Context context, String key) {
		String value = prefs(context).getString(key, "");
		return value == null ? "" : value;
	}

	/**
	 * Saves the value under key; null is saved as "".
	 */
	public static void saveConfig4String(Context context, String key, String value) {
		prefs(context).edit().putString(key, value == null ? "" : value).commit();
	}
}
