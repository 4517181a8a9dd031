/*
 * Builds the item view for each video entry in a series list, choosing the view class from the
 * entry's reserve ID. The constructor wraps the activity, child type and series key in a single
 * click callback that starts playback through XbResourceType.startVideo and returns true, so tiles
 * that receive it skip their own default navigation. Small-video and fallback tiles get that
 * callback; series and single-film tiles are built without it. Any created view that also listens
 * for downloads is tracked in the inherited downViewRefs list.
 */
package com.lorvobex.cinema.adapter;

import android.app.Activity;

import com.lorvobex.cinema.bean.VideoBean;
import com.lorvobex.cinema.ui.BlockVideoItemUI_Callback;
import com.lorvobex.cinema.ui.BlockVideoItemUI_DianYing;
import com.lorvobex.cinema.ui.BlockVideoItemUI_Lianxuju;
import com.lorvobex.cinema.ui.BlockVideoItemUI_Series;
import com.lorvobex.cinema.ui.BlockVideoItemUI_XiaoShiPin;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.adapter.BaseAllAdapter;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.LoadingMoreUI;
import com.lorvobex.service.download.ViewDownloadListener;

import java.lang.ref.WeakReference;

public class SeriesVideoAdapter extends BaseAllAdapter {


    /**
     * Built once in the constructor and shared by every small-video and fallback tile this adapter
     * creates.
     */
    private BlockVideoItemUI_Callback callback;

    /**
     * aChildType and aSeriesKey are captured by the callback and passed unchanged to every
     * playback start.
     */
    public SeriesVideoAdapter(final Activity aAct, final int aChildType,
                              final String aSeriesKey, final LoadingMoreUI.Callback aloadingMoreCallback) {
        super(aAct, aloadingMoreCallback);
        callback = new BlockVideoItemUI_Callback() {
            @Override
            public boolean clickVideo(VideoBean aVideo) {
                XbResourceType.startVideo(aAct, aVideo, aChildType, aSeriesKey);
                return true;
            }
        };

    }

    @Override
    public IXbResUI getXbResUI(int aReserveID, boolean needPaddingH) {
        // Stays null, and null is returned, for any ID whose base type is not video.
        IXbResUI vResUI = null;
        int vBaseType = XbResourceType.getBaseType(aReserveID);
        boolean vIsSeries = XbResourceType.isSeriesType(aReserveID);
        // 96: 视频类资源, 99: 小视频, 97: 电影
        if (vBaseType == XbResourceType.XBRESTYPE_VIDEO) {
            // Series IDs are tested first, so a series ID never reaches the small-video or
            // single-film branches.
            if (vIsSeries) {
                vResUI = new BlockVideoItemUI_Series(act, uiScale, needPaddingH);
            } else {
                if (aReserveID == XbResourceType.XBRESTYPE_VIDEO_SMALL) {
                    vResUI = new BlockVideoItemUI_XiaoShiPin(act, uiScale, callback, needPaddingH);
                } else if (aReserveID == XbResourceType.XBRESTYPE_VIDEO_SINGLE) {
                    vResUI = new BlockVideoItemUI_DianYing(act, uiScale, needPaddingH);
                } else {
                    // Any other non-series video ID falls back to the wide tile with the play
                    // callback.
                    vResUI = new BlockVideoItemUI_Lianxuju(act, uiScale, callback, needPaddingH);
                }
            }
        }
        if (vResUI != null && vResUI instanceof ViewDownloadListener) {
            // The reference is weak, so this list alone does not keep a discarded view alive.
            downViewRefs.add(new WeakReference<ViewDownloadListener>((ViewDownloadListener) vResUI));
        }
        return vResUI;
    }
}
