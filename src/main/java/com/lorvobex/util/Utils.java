package com.lorvobex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.tallenix.xbook.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Screen, network and popup-frequency helpers used by the start, home and update screens.
 */
public class Utils {

	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	/**
	 * Height of the system status bar in pixels, 0 when the system does not say.
	 */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			try {
				return context.getResources().getDimensionPixelSize(id);
			} catch (RuntimeException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * True when the active network is a connected WiFi network.
	 */
	public static boolean isWiFiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Whether a popup shown at most once every frequency days may show now. The time it last
	 * showed is kept in the SharedPreferences file prefName under timeKey. When the answer is
	 * true the current time is saved as the new last time, so a second call on the same day
	 * answers false. A frequency of 0 or less lets it show every time.
	 */
	public static boolean canShow(Context context, int frequency, String prefName, String timeKey) {
		SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		long last = sp.getLong(timeKey, 0L);
		boolean show = frequency <= 0 || last <= 0L || last > now
				|| now - last >= frequency * DAY_MS;
		if (show) {
			sp.edit().putLong(timeKey, now).commit();
		}
		return show;
	}

	/**
	 * MD5 of a file's content as 32 lower-case hex digits. A read error after opening gives "",
	 * which matches no checksum.
	 */
	public static String getMd5FromFile(String path) throws NoSuchAlgorithmException, FileNotFoundException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(new File(path));
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			return StringUtil.toHex(md.digest());
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
