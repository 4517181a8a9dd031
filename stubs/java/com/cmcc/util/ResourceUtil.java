/*
 * Stand-in for com.cmcc.util.ResourceUtil of the Migu pay SDK (not served by any registry).
 * Real work: looks a resource up by name in the application package (0 when there is none).
 * The SDK screens' resources (layouts activity_migu_money_charge and activity_webview, their ids,
 * strings and colours) are in stubs/res.
 */
package com.cmcc.util;

import android.content.Context;

public class ResourceUtil {

	private ResourceUtil() {
	}

	public static int getLayoutId(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return get(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return get(context, name, "string");
	}

	public static int getColorId(Context context, String name) {
		return get(context, name, "color");
	}

	private static int get(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
