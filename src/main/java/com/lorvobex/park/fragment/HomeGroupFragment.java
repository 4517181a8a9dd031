package com.lorvobex.park.fragment;

/**
 * Home page "圈子": a blank page (see BlankHomeFragment).
 */
public class HomeGroupFragment extends BlankHomeFragment {

	@Override
	public String getTongjiPageName() {
		return "首页-圈子";
	}
}
