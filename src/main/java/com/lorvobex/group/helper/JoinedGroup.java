package com.lorvobex.group.helper;

import java.util.ArrayList;

/**
 * Ids of the groups the user joined. Identify clears them and sets needRefresh when the user changes.
 */
public class JoinedGroup {

	/** Set when the list must be loaded again (user changed). */
	public static boolean needRefresh = true;

	private static ArrayList<String> joineds = new ArrayList<String>();

	public static synchronized void clear() {
		joineds.clear();
	}
}
