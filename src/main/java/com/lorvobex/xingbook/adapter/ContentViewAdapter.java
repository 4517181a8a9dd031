package com.lorvobex.xingbook.adapter;

import android.content.Context;

/**
 * Adapter of a package's content list. The package page creates it but never shows it.
 */
public class ContentViewAdapter {

	public ContentViewAdapter(Context context) {
	}
}
