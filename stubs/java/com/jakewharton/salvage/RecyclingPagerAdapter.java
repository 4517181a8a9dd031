/*
 * Small working replacement for com.jakewharton.salvage.RecyclingPagerAdapter (Jake Wharton's
 * "salvage" library, not served by any registry): a PagerAdapter whose pages are single views that
 * are kept when a page is destroyed and handed back to getView as convertView for a later page of
 * the same view type.
 */
package com.jakewharton.salvage;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/** Kept views by view type. */
	private final SparseArray<ArrayList<View>> scrap = new SparseArray<ArrayList<View>>();

	/**
	 * The view of the page at position; convertView is a kept view of the same type to reuse, or
	 * null.
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);

	/** Type of the view at position; kept views are reused only for the same type. */
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int type = getItemViewType(position);
		View convertView = null;
		ArrayList<View> views = scrap.get(type);
		if (views != null && !views.isEmpty()) {
			convertView = views.remove(views.size() - 1);
		}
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
		int viewType = getItemViewType(position);
		ArrayList<View> views = scrap.get(viewType);
		if (views == null) {
			views = new ArrayList<View>();
			scrap.put(viewType, views);
		}
		views.add(view);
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
