package com.lorvobex.park.fragment;

/**
 * Home page "成长天地": a blank page (see BlankHomeFragment).
 */
public class HomeLeyuanFragment extends BlankHomeFragment {

	@Override
	public String getTongjiPageName() {
		return "首页-成长天地";
	}
}
