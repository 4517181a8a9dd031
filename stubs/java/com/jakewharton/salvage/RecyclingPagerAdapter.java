/*
 * Small working replacement for com.jakewharton.salvage.RecyclingPagerAdapter (Jake Wharton's
 * "salvage" library, not served by any registry): a PagerAdapter whose pages are single views that
 * are kept when a page is destroyed and handed back to getView as convertView for a later page.
 */
package com.jakewharton.salvage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/** Kept views. */
	private final ArrayList<View> scrap = new ArrayList<View>();

	/** The view of the page at position; convertView is a kept view to reuse, or null. */
	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
		View view = getView(position, convertView, container);
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		scrap.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Every page is rebuilt after notifyDataSetChanged, so changed data shows on the pages already
	 * made (their views are reused through the scrap).
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
