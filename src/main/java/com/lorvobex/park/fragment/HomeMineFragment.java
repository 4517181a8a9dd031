package com.lorvobex.park.fragment;

/**
 * Home page "我的": a blank page (see BlankHomeFragment).
 */
public class HomeMineFragment extends BlankHomeFragment {

	@Override
	public String getTongjiPageName() {
		return "首页-我的";
	}
}
