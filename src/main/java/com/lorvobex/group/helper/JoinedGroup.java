package com.lorvobex.group.helper;

/**
 * The groups the user joined. Identify clears them and sets needRefresh when the user changes.
 */
public class JoinedGroup {

	/** Set when the list must be loaded again (user changed). */
	public static boolean needRefresh = true;

	public static void clear() {
	}
}
