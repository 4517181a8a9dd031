package com.lorvobex.park.fragment;

/**
 * Home page "我的乐园": a blank page (see BlankHomeFragment).
 */
public class MyLeyuanFragment extends BlankHomeFragment {

	@Override
	public String getTongjiPageName() {
		return "首页-我的乐园";
	}
}
