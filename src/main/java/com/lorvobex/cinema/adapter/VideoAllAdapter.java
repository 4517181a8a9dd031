/*
 * Chooses the item view for each entry of a general video list from its reserve ID, using the same
 * series-first order as the other video adapters but passing no click callback to any tile. Only
 * three cases produce a view: series IDs, the small-video ID and the single-film ID; every other
 * ID, video or not, yields null. Views that also listen for downloads are held by weak reference
 * in the inherited downViewRefs list.
 */
package com.lorvobex.cinema.adapter;

import android.app.Activity;

import com.lorvobex.cinema.ui.BlockVideoItemUI_DianYing;
import com.lorvobex.cinema.ui.BlockVideoItemUI_Series;
import com.lorvobex.cinema.ui.BlockVideoItemUI_XiaoShiPin;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.adapter.BaseAllAdapter;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.LoadingMoreUI;
import com.lorvobex.service.download.ViewDownloadListener;

import java.lang.ref.WeakReference;

public class VideoAllAdapter extends BaseAllAdapter {


    public VideoAllAdapter(Activity aAct, LoadingMoreUI.Callback aloadingMoreCallback) {
        super(aAct, aloadingMoreCallback);
    }

    @Override
    public IXbResUI getXbResUI(int aReserveID, boolean needPaddingH) {
        IXbResUI vResUI = null;
        int vBaseType = XbResourceType.getBaseType(aReserveID);
        boolean vIsSeries = XbResourceType.isSeriesType(aReserveID);
        // 96: 视频类资源, 99: 小视频, 97: 电影
        if (vBaseType == XbResourceType.XBRESTYPE_VIDEO) {
            if (vIsSeries) {
                vResUI = new BlockVideoItemUI_Series(act, uiScale, needPaddingH);
            } else {
                if (aReserveID == XbResourceType.XBRESTYPE_VIDEO_SMALL) {
                    vResUI = new BlockVideoItemUI_XiaoShiPin(act, uiScale, needPaddingH);
                } else if (aReserveID == XbResourceType.XBRESTYPE_VIDEO_SINGLE) {
                    // A non-series video ID other than these two matches neither branch, so null
                    // is returned for it.
                    vResUI = new BlockVideoItemUI_DianYing(act, uiScale, needPaddingH);
                }
            }
        }
        if (vResUI != null && vResUI instanceof ViewDownloadListener) {
            downViewRefs.add(new WeakReference<ViewDownloadListener>((ViewDownloadListener) vResUI));
        }
        return vResUI;
    }
}
