/*
 * Configures the shared main screen for video resources. Three tabs (ranking, featured and all)
 * get fixed indices. The overrides answer which index is which tab and supply a video adapter for
 * each. The starting tab comes from the EXTRA_PAGE intent extra read in dealIntent and is handed
 * to the title bar in setupTitleUI.
 */
package com.lorvobex.cinema.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorvobex.cinema.adapter.VideoAllAdapter;
import com.lorvobex.cinema.adapter.VideoJXAdapter;
import com.lorvobex.cinema.adapter.VideoPhAdapter;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.activity.BaseFragmentActivity;
import com.lorvobex.park.activity.BaseXbMainActivity;
import com.lorvobex.park.adapter.BaseAllAdapter;
import com.lorvobex.park.adapter.BaseJXAdapter;
import com.lorvobex.park.adapter.BasePHAdapter;
import com.lorvobex.park.common.ui.LoadingMoreUI;

/**
 * 故事影院主页
 */
public class XingVideoMainActivity extends BaseXbMainActivity {
	public static final String EXTRA_PAGE = "com.lorvobex.cinema.activity.XingVideoMainActivity.EXTRA_PAGE";
	/**
	 * These indices follow the label order in setupTitleUI: 0 is ranking, 1 is featured and 2 is
	 * all.
	 */
	private static final int TAG_INDEX_PH = 0;
	private static final int TAG_INDEX_JX = 1;
	private static final int TAG_INDEX_ALL = 2;
	// ---------------------------------------
	private int resType = XbResourceType.XBRESTYPE_VIDEO;
	private int page = TAG_INDEX_ALL;

	@Override
	public String getTongjiPageName() {
		return "故事影院-主页";
	}

	/**
	 * 根据意图intent参数，确定影院展示的具体页面
	 * 
	 * @param intent
	 */
	@Override
	public void dealIntent(final Intent intent) {
		if (intent != null) {
			// A missing extra opens the All tab; a null intent keeps the current page.
			page = intent.getIntExtra(EXTRA_PAGE, TAG_INDEX_ALL);
		}
	}

	@Override
	public int getResType() {
		return resType;
	}

	// ---------------------------------------------------------------------------------------------
	// 差异化设置
	// ---------------------------------------------------------------------------------------------
	@Override
	public void setupTitleUI() {
		// The labels must stay in the same order as the TAG_INDEX constants, because the selected
		// index is compared against them.
		titleUI.setData("故事影院", page, "排行", "精选", "全部");
	}

	@Override
	public boolean isAllTag(int index) {
		return index == TAG_INDEX_ALL;
	}

	@Override
	public boolean isPHTag(int index) {
		return index == TAG_INDEX_PH;
	}

	@Override
	public boolean isJXTag(int index) {
		return index == TAG_INDEX_JX;
	}

	@Override
	public int getAllTagIndex() {
		return TAG_INDEX_ALL;
	}

	@Override
	public int getJXTagIndex() {
		return TAG_INDEX_JX;
	}

	@Override
	public int getPHTagIndex() {
		return TAG_INDEX_PH;
	}

	@Override
	public BasePHAdapter createPHAdapter() {
		return new VideoPhAdapter(this);
	}

	@Override
	public BaseJXAdapter createJXAdapter() {
		return new VideoJXAdapter(this, blockTitleCallback);
	}

	@Override
	public BaseAllAdapter createAllAdapter() {
		return new VideoAllAdapter(this, new LoadingMoreUI.Callback() {
			@Override
			public void loadMore() {
				// Only the All tab pages its data; a load-more while another tab is selected does
				// nothing.
				int index = titleUI.getSelectedIndex();
				if (isAllTag(index)) {
					getMoreAllData();
				}
			}
		});
	}

	public static void startCurActivity(Context context) {
		Intent intent = new Intent(context, XingVideoMainActivity.class);
		// Uses the same launch rules as MyVideoActivity.startCurActivity: a new task for
		// non-Activity contexts, and the two-argument startActivity for the base activity types.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (context instanceof BaseActivity) {
			((BaseActivity) context).startActivity(intent, 6);
		} else if (context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context).startActivity(intent, 6);
		} else {
			context.startActivity(intent);
		}
	}
}
