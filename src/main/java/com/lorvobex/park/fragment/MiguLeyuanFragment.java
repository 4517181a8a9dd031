package com.lorvobex.park.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Home page "乐园". HomeActivity only tells it apart by type (title and statistics); it has no
 * content of its own and nothing to load.
 */
public class MiguLeyuanFragment extends BaseFragment implements IHomeFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xffffffff);
		return view;
	}

	@Override
	public void relaod() {
	}

	@Override
	public String getTongjiPageName() {
		return "首页-乐园";
	}
}
