/*
 * Draws one fixed-size poster tile for a single video: an optional top spacer, a scaled thumbnail,
 * and a centred title of up to two lines beneath it. setupView builds the child views once during
 * construction; setData then binds a VideoBean or hides the whole tile, and can be called again to
 * rebind it. A tap goes first to the optional BlockVideoItemUI_Callback and, unless that returns
 * true, opens the resource through XbResourceType.startResourceActivity.
 */
package com.lorvobex.cinema.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.cinema.bean.VideoBean;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.XbResBlockUIData;

public class BlockVideoItemUI_DianYing extends RelativeLayout implements IXbResUI, View.OnClickListener {

    /**
     * Base sizes are multiplied by uiScale and truncated to int; at uiScale 0.75 the thumbnail is
     * 165 by 249 pixels.
     */
    private static final int BASE_THUMB_WIDTH = 220;
    private static final int BASE_THUMB_HEIGHT = 332;
    private static final int BASE_INFO_TEXTSIZE = 28;
    private static final int BASE_INFO_PADDING = 6;
    private static final int COLOR_INFO_BGCOLOR = 0x4D000000;
    private static final int COLOR_INFO_TEXTCOLOR = 0xFFFFFFFF;
    private static final int BASE_NAME_TEXTSIZE = 28;
    private static final int BASE_NAME_PADDINGV = 24;
    private static final int COLOR_NAME_TEXTCOLOR = 0xff666666;

    /**************************************************************************************************************/

    private Context context;

    /**
     * Every size in this tile, text included, is a base value times this factor; text sizes are
     * set in raw pixels, so the factor alone controls them.
     */
    private float uiScale;

    /**
     * Null when built with the three-argument constructor, in which case every tap goes straight
     * to startResourceActivity.
     */
    private BlockVideoItemUI_Callback callback;

    public BlockVideoItemUI_DianYing(Context aContext, float aUIScale, boolean needPaddingH) {
        super(aContext);
        context = aContext;
        uiScale = aUIScale;
        this.setupView(needPaddingH);
    }

    public BlockVideoItemUI_DianYing(Context aContext, float aUIScale, BlockVideoItemUI_Callback aCallback, boolean needPaddingH) {
        super(aContext);
        context = aContext;
        uiScale = aUIScale;
        callback = aCallback;
        this.setupView(needPaddingH);
    }

    /**************************************************************************************************************/

    private ImageView thumbView;

    private TextView nameView;

    private View topPaddingView;


    /**************************************************************************************************************/

    public void setupView(boolean needPaddingH) {
        // The child views set no listeners of their own, so taps anywhere on the tile reach
        // onClick.
        setOnClickListener(this);
        // Only horizontal padding is applied; top and bottom stay 0.
        if (needPaddingH) {
            int vMarginH = (int) (XbResBlockUIData.BASE_MARGINH * uiScale);
            setPadding(vMarginH, 0, vMarginH, 0);
        }
        //顶部的padding
        topPaddingView = new View(context);
        // The ids are needed because the layout rules below anchor the thumbnail to this spacer
        // and the title to the thumbnail.
        topPaddingView.setId(R.id.blockui_toppadding);
        // Width is a single pixel because only the scaled height matters; while GONE the spacer
        // takes no space.
        LayoutParams vLayParams = new LayoutParams(1, (int) (XbResBlockUIData.BASE_MARGINV * uiScale));
        topPaddingView.setLayoutParams(vLayParams);
        topPaddingView.setVisibility(View.GONE);
        this.addView(topPaddingView);
        //大图，高度332，宽度是220
        thumbView = new ImageView(context);
        thumbView.setId(R.id.videoitemui_thumb);
        // FIT_XY stretches any image to the fixed box whatever its aspect ratio; the grey
        // background fills the box while no image is shown.
        thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
        thumbView.setBackgroundColor(0xFFCCCCCC);

        vLayParams = new LayoutParams((int) (BASE_THUMB_WIDTH * uiScale), (int) (BASE_THUMB_HEIGHT * uiScale));
        vLayParams.addRule(RelativeLayout.BELOW, R.id.blockui_toppadding);
        thumbView.setLayoutParams(vLayParams);
        this.addView(thumbView);

        //影片名称
        nameView = new TextView(context);
        nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
        int vPadding = (int) (BASE_NAME_PADDINGV * uiScale);
        nameView.setPadding(0, vPadding, 0, vPadding);
        // Long titles wrap to at most two lines and are cut off with an ellipsis.
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        vLayParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Aligning both edges to the thumbnail makes the title exactly as wide as the image, so
        // centring and wrapping happen within that width.
        vLayParams.addRule(RelativeLayout.BELOW, R.id.videoitemui_thumb);
        vLayParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.videoitemui_thumb);
        vLayParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
        nameView.setLayoutParams(vLayParams);
        this.addView(nameView);
    }

    /**************************************************************************************************************/

    @Override
    public int getResType() {
        // Before setData, or after a value that was not a VideoBean, the single-film type is
        // reported.
        if (video != null) {
            return video.getResType();
        }
        // 97: 电影
        return XbResourceType.XBRESTYPE_VIDEO_SINGLE;
    }

    /**
     * Written only by setData and read by getResType and onClick; null means the tile is hidden
     * and taps do nothing.
     */
    private VideoBean video;

    @Override
    public void setData(XbResource aItem, int aParentResType, boolean needLeftPadding) {
        try {
            // A non-VideoBean item throws here and is caught, leaving video null; a null item
            // casts without error and also leaves it null.
            video = (VideoBean) aItem;
        } catch (Exception e) {
            e.printStackTrace();
            video = null;
        }
        if (video == null) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
             // The needLeftPadding flag controls the top spacer's visibility here, not any left
             // padding.
             if (needLeftPadding) {
            	 topPaddingView.setVisibility(View.VISIBLE);
             } else {
            	 topPaddingView.setVisibility(View.GONE);
             }
            //显示图片
            String vImageFile = video.getThumbUrl(false);
            ImageHelper.setImageWithCache(vImageFile, thumbView, -1, false, true, 0);
            nameView.setText(video.getName());
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on an unbound tile are ignored.
        if (video != null) {
            boolean vProcess = false;
            if (callback != null) {
                vProcess = callback.clickVideo(video);
            }
            // A false return, or no callback at all, falls back to opening the resource page.
            if (!vProcess) {
                XbResourceType.startResourceActivity(context, video);
            }
        }
    }
}
