package com.lorvobex.common;

import android.content.res.Resources;

import com.lorvobex.bean.AccountInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: saving a stream to a file, and the user's cached files (head pictures).
 */
public class FileHelper {

	/** An icon id of all zeros (what logout sets) means the user has no picture of their own. */
	private static final String NO_ICON = "00000000000000000000000000000000";

	/**
	 * Writes the whole stream to file and closes the stream. The data goes to a ".tmp" file next
	 * to it first and replaces file only when complete, so a broken download never leaves a
	 * truncated file behind.
	 */
	public static void toFile(File file, InputStream in) throws IOException {
		File tmp = new File(file.getPath() + ".tmp");
		OutputStream out = null;
		try {
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			out = null;
			if (file.exists() && !file.delete()) {
				throw new IOException("cannot replace " + file);
			}
			if (!tmp.renameTo(file)) {
				throw new IOException("cannot rename " + tmp + " to " + file);
			}
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (tmp.exists()) {
				tmp.delete();
			}
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Deletes the files cached for the current user (the head pictures in
	 * Constant.PATH_USER_ICON) and forgets the decoded ones, so a new user starts with the
	 * default heads. Run when the user changes (login elsewhere, logout, registration).
	 */
	public static void clearUserCacheFile() {
		File dir = new File(Constant.PATH_USER_ICON);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
		AccountInfo ai = Manager.accountInfo;
		if (ai != null) {
			ai.hasChildHead = false;
			ai.hasParentHead = false;
			ai.setChildHeadBitmap(null);
			ai.setParentHeadBitmap(null);
		}
	}

	/**
	 * Brings the child's (child true) or parent's head picture up to date with the icon id the
	 * server gave (AccountInfo.userIcon_detail_child / _parent): the picture of a new id is fetched
	 * from Constant.USER_ICON_CHILD_URL with the id put in (through ImageHelper's cache, whose file
	 * is named by the address and so by the id) and saved as c.jpg or p.jpg in
	 * Constant.PATH_USER_ICON; for a cached id the saved picture is copied again from the cache. No id (or all zeros)
	 * removes the saved picture. Then the head is decoded again. Blocks on the network: call off
	 * the UI thread.
	 */
	public static void updateUserIcon(boolean child, Resources resources) {
		AccountInfo ai = Manager.accountInfo;
		if (ai == null) {
			return;
		}
		String iconId = child ? ai.userIcon_detail_child : ai.userIcon_detail_parent;
		File picture = new File(Constant.PATH_USER_ICON + (child ? "c.jpg" : "p.jpg"));
		if (iconId == null || iconId.trim().length() == 0 || NO_ICON.equals(iconId.trim())) {
			picture.delete();
		} else {
			String url = Constant.USER_ICON_CHILD_URL.replace("${orid}", iconId.trim());
			File cache = ImageHelper.getCacheFile(url);
			if (!picture.exists() || !cache.isFile()) {
				// on failure the picture saved before, if any, stays
				ImageHelper.img2File(url, picture);
			} else {
				try {
					toFile(picture, new FileInputStream(cache));
				} catch (IOException e) {
				}
			}
		}
		if (resources != null) {
			ai.loadHeadBitmap(child, resources);
		}
	}
}
