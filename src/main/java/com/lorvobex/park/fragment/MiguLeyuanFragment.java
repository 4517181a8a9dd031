package com.lorvobex.park.fragment;

/**
 * Home page "乐园": a blank page (see BlankHomeFragment).
 */
public class MiguLeyuanFragment extends BlankHomeFragment {

	@Override
	public String getTongjiPageName() {
		return "首页-乐园";
	}
}
