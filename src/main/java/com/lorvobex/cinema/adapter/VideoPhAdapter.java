/*
 * Chooses the item view for each entry of a PH list from its reserve ID, built from the activity
 * alone with no loading-more callback. Series IDs get the series tile, the small-video ID the
 * small-video tile, and any other video ID the single-film tile; non-video IDs give null.
 * Download-listening views are kept by weak reference in the inherited downViewRefs list.
 */
package com.lorvobex.cinema.adapter;

import android.app.Activity;

import com.lorvobex.cinema.ui.BlockVideoItemUI_DianYing;
import com.lorvobex.cinema.ui.BlockVideoItemUI_Series;
import com.lorvobex.cinema.ui.BlockVideoItemUI_XiaoShiPin;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.adapter.BasePHAdapter;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.service.download.ViewDownloadListener;

import java.lang.ref.WeakReference;

public class VideoPhAdapter extends BasePHAdapter {


    public VideoPhAdapter(Activity aAct) {
        super(aAct);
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
                    // Every non-series, non-small video ID, known or not, lands here.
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
