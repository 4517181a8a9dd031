/*
 * Base fragment that reports page visibility to Umeng analytics, starting the page in onResume and
 * ending it in onPause under the name from getTongjiPageName.
 */
package com.lorvobex.park.fragment;

import android.support.v4.app.Fragment;

import com.lorvobex.common.XbTongjiInterface;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements XbTongjiInterface {

	@Override
	public void onResume() {
		super.onResume();
		String pageName = getTongjiPageName();
		// A null page name skips tracking, and the same check in onPause keeps start and end calls
		// paired.
		if (pageName!=null) {
			MobclickAgent.onPageStart(pageName); // 统计界面
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
        String pageName = getTongjiPageName();
        if(pageName!=null)
        	MobclickAgent.onPageEnd(pageName);
	}
}
