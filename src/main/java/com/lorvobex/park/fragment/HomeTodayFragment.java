package com.lorvobex.park.fragment;

/**
 * Home page "每日推荐": a blank page (see BlankHomeFragment).
 */
public class HomeTodayFragment extends BlankHomeFragment {

	@Override
	public String getTongjiPageName() {
		return "首页-每日推荐";
	}
}
