package com.lorvobex.park.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A home page with no content of its own and nothing to load: a white page. HomeActivity tells
 * the pages apart by their type (title and statistics), so each page is a subclass naming itself.
 */
public abstract class BlankHomeFragment extends BaseFragment implements IHomeFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xffffffff);
		return view;
	}

	@Override
	public void relaod() {
	}
}
