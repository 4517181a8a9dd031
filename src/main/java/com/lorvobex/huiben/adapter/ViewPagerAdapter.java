package com.lorvobex.huiben.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvobex.common.ImageHelper;
import com.lorvobex.migu.R;

import java.util.ArrayList;

/**
 * Pages of a picture book. The list is kept by reference, so pages the reader adds after
 * construction (the trailing padding page) are shown too. A page whose tag
 * R.id.huiben_imgview_data_tag holds an image address loads that image when it is instantiated.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private ArrayList<ImageView> views;

	public ViewPagerAdapter(ArrayList<ImageView> views) {
		this.views = views == null ? new ArrayList<ImageView>() : views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = views.get(position);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		Object uri = view.getTag(R.id.huiben_imgview_data_tag);
		if (uri instanceof String && view.getDrawable() == null) {
			ImageHelper.setImageWithCache((String) uri, view, -1, false, true, 0);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
