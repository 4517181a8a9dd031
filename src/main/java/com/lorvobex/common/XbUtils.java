package com.lorvobex.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.lorvobex.migu.XbApplication;

import java.io.File;
import java.util.regex.Pattern;

public class XbUtils {

	/** Any mainland mobile number: 11 digits starting with 13 to 19. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** China Mobile number segments. */
	private static final Pattern CHINA_MOBILE = Pattern
			.compile("^1(3[4-9]|4[78]|5[0-27-9]|7[28]|8[2-478]|9[578])\\d{8}$");
	/** Digits, letters, '_' and Chinese characters. */
	private static final Pattern UNAME = Pattern.compile("^[0-9A-Za-z_\\u4e00-\\u9fa5]+$");

	/**
	 * Channel id of this build: manifest meta-data "UMENG_CHANNEL" (a number may be stored as an
	 * int), else the current Constant.PID.
	 */
	public static String getChannel(Context context) {
		String channel = getMetaData(context, "UMENG_CHANNEL");
		return channel == null || channel.length() == 0 ? Constant.PID : channel;
	}

	/**
	 * A manifest meta-data value of the application as text, or null.
	 */
	public static String getMetaData(Context context, String name) {
		if (context == null) {
			return null;
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.containsKey(name)) {
				Object value = meta.get(name);
				return value == null ? null : String.valueOf(value);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (RuntimeException e) {
		}
		return null;
	}

	/**
	 * The app's data directory, without a trailing '/': the app's external files directory,
	 * else its internal files directory; before the application exists, a "migu" folder on the
	 * external storage. The directory is created when missing.
	 */
	public static String getRootDirectory() {
		File dir = null;
		Context context = XbApplication.getMainContext();
		if (context != null) {
			try {
				dir = context.getExternalFilesDir(null);
			} catch (RuntimeException e) {
				dir = null;
			}
			if (dir == null) {
				dir = context.getFilesDir();
			}
		}
		if (dir == null) {
			dir = new File(Environment.getExternalStorageDirectory(), "migu");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Free bytes where downloads are stored; -1 when the medium is read-only, -2 when it is not
	 * available.
	 */
	public static long getSDcardAvailableStorage() {
		File root = new File(getRootDirectory());
		if (!root.exists() && !root.mkdirs()) {
			return -2;
		}
		if (!root.canWrite()) {
			return -1;
		}
		return root.getUsableSpace();
	}

	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	public static boolean isChinaMobileNO(String mobiles) {
		return mobiles != null && CHINA_MOBILE.matcher(mobiles).matches();
	}

	/** User names may hold digits, letters, Chinese characters and '_'. */
	public static boolean isRightUName(String name) {
		return name != null && UNAME.matcher(name).matches();
	}
}
