/*
 * Chooses the item view for each entry of a collected-video list from its reserve ID: series IDs
 * get the series tile, the small-video ID gets the small-video tile, and every other video ID gets
 * the single-film poster tile. Non-video IDs return null, and onDataChange does nothing here.
 * Views that also listen for downloads are recorded by weak reference in the inherited
 * downViewRefs list.
 */
package com.lorvobex.cinema.adapter;

import android.app.Activity;

import com.lorvobex.cinema.ui.BlockVideoItemUI_DianYing;
import com.lorvobex.cinema.ui.BlockVideoItemUI_Series;
import com.lorvobex.cinema.ui.BlockVideoItemUI_XiaoShiPin;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.adapter.BasePHAdapter;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.LoadingMoreUI;
import com.lorvobex.service.download.ViewDownloadListener;

import java.lang.ref.WeakReference;

public class VideoCollectAdapter extends BasePHAdapter {


    public VideoCollectAdapter(Activity aAct, LoadingMoreUI.Callback aloadingMoreCallback) {
        super(aAct, aloadingMoreCallback);
    }

    @Override
    public void onDataChange() {

    }

    @Override
    public IXbResUI getXbResUI(int aReserveID, boolean needPaddingH) {
        IXbResUI vResUI = null;
        int vBaseType = XbResourceType.getBaseType(aReserveID);
        boolean vIsSeries = XbResourceType.isSeriesType(aReserveID);
        // 96: 视频类资源, 99: 小视频
        if (vBaseType == XbResourceType.XBRESTYPE_VIDEO) {
            if (vIsSeries) {
                vResUI = new BlockVideoItemUI_Series(act, uiScale, needPaddingH);
            } else {
                if (aReserveID == XbResourceType.XBRESTYPE_VIDEO_SMALL) {
                    vResUI = new BlockVideoItemUI_XiaoShiPin(act, uiScale, needPaddingH);
                } else {
                    // Unlike VideoAllAdapter, an unrecognised non-series video ID still gets a
                    // view here.
                    vResUI = new BlockVideoItemUI_DianYing(act, uiScale, needPaddingH);
                }
            }
        }
        if (vResUI != null && vResUI instanceof ViewDownloadListener) {
            // Weak, so the list never keeps a view alive by itself.
            downViewRefs.add(new WeakReference<ViewDownloadListener>((ViewDownloadListener) vResUI));
        }
        return vResUI;
    }
}
