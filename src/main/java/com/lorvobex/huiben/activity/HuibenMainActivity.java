/*
 * Configures the picture-book home screen with three tabs: ranking 0, featured 1 and all 2. It
 * supplies BaseXbMainActivity with the resource type, the tab indices, the title labels and one
 * adapter per tab. dealIntent stores the requested tab in page, and setupTitleUI hands it to the
 * title bar, so a tab chosen in the intent only shows if dealIntent runs first.
 */
package com.lorvobex.huiben.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.lorvobex.common.XbResourceType;

import com.lorvobex.huiben.adapter.HuibenAllAdapter;
import com.lorvobex.huiben.adapter.HuibenJXAdapter;
import com.lorvobex.huiben.adapter.HuibenPHAdapter;
import com.lorvobex.park.activity.BaseActivity;
import com.lorvobex.park.activity.BaseFragmentActivity;
import com.lorvobex.park.activity.BaseXbMainActivity;
import com.lorvobex.park.adapter.BaseAllAdapter;
import com.lorvobex.park.adapter.BaseJXAdapter;
import com.lorvobex.park.adapter.BasePHAdapter;
import com.lorvobex.park.common.ui.LoadingMoreUI;

public class HuibenMainActivity extends BaseXbMainActivity {

    /**
     * Optional int extra naming the tab to open on; it takes one of the TAG_INDEX values and falls
     * back to the all tab when absent.
     */
    public static final String EXTRA_PAGE = "com.lorvobex.huiben.activity.HuibenMainActivity.EXTRA_PAGE";

    private static final int TAG_INDEX_PH = 0;  //排行
    private static final int TAG_INDEX_JX = 1;  //精选
    private static final int TAG_INDEX_ALL = 2;  //全部

    private int resType = XbResourceType.XBRESTYPE_HUIBEN;
    /**
     * Tab selected when the screen opens; it starts as the all tab and is overwritten by
     * dealIntent.
     */
    private int page = TAG_INDEX_ALL;


    public static void startCurActivity(Context ctx) {
        Intent mIntent = new Intent(ctx, HuibenMainActivity.class);
        // A context that is not an Activity, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(ctx instanceof Activity)) mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The app's own base activities get the two-argument startActivity with the extra value 6;
        // any other context falls through to the plain platform call.
        if (ctx instanceof BaseActivity) ((BaseActivity) ctx).startActivity(mIntent, 6);
        else if (ctx instanceof BaseFragmentActivity)
            ((BaseFragmentActivity) ctx).startActivity(mIntent, 6);
        else ctx.startActivity(mIntent);
    }

    @Override
    public void dealIntent(Intent intent) {
        if (intent != null) {
            page = intent.getIntExtra(EXTRA_PAGE, TAG_INDEX_ALL);
        }
    }

    @Override
    public int getResType() {
        return resType;
    }

    @Override
    public void setupTitleUI() {
        // The labels are given in tab-index order, so their positions must stay matched to
        // TAG_INDEX_PH, TAG_INDEX_JX and TAG_INDEX_ALL.
        titleUI.setData("故事绘本", page, "排行", "精选", "全部");
    }

    @Override
    public boolean isAllTag(int type) {
        return TAG_INDEX_ALL == type;
    }

    @Override
    public boolean isPHTag(int type) {
        return TAG_INDEX_PH == type;
    }

    @Override
    public boolean isJXTag(int type) {
        return TAG_INDEX_JX == type;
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
        return new HuibenPHAdapter(this);
    }

    @Override
    public BaseJXAdapter createJXAdapter() {
        return new HuibenJXAdapter(this, blockTitleCallback);
    }

    @Override
    public BaseAllAdapter createAllAdapter() {
        return new HuibenAllAdapter(this, new LoadingMoreUI.Callback() {
            @Override
            public void loadMore() {
                // More data is fetched only while the all tab is selected, so a load-more trigger
                // that fires while another tab is showing does nothing.
                int index = titleUI.getSelectedIndex();
                if (isAllTag(index))
                    getMoreAllData();
            }
        });
    }

    @Override
    public String getTongjiPageName() {
        return "故事绘本-主页";
    }
}
