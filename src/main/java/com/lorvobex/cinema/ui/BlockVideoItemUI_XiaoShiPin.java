/*
 * Builds a card for a single short video: a thumbnail inside a vertical LinearLayout container,
 * with up to two lines of name beneath it. Either constructor runs setupView once to create the
 * children. setData then fills the image and name, hides the card for data that is not a
 * VideoBean, and resizes the container according to the block type. A click goes first to an
 * optional BlockVideoItemUI_Callback and otherwise opens the video through
 * XbResourceType.startResourceActivity.
 */
package com.lorvobex.cinema.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.cinema.bean.VideoBean;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.XbResBlockUIData;
import com.lorvobex.park.ui.ParkUIUtils;

public class BlockVideoItemUI_XiaoShiPin extends RelativeLayout implements IXbResUI, View.OnClickListener {

    // Thumb height when the block type is 99
    private static final int BASE_THUMB_HEIGHT = 128;
    // Thumb height for other block types
    private static final int BASE_THUMB_VIDEO_HEIGHT = 332;

    private static final int BASE_THUMB_WIDTH = 220;

    private static final int BASE_NAME_TEXTSIZE = 28;
    private static final int BASE_NAME_PADDINGV = 24;

    private static final int COLOR_NAME_TEXTCOLOR = 0xff666666;
    private BlockVideoItemUI_Callback callback;
    private float uiScale;

    /**
     * This constructor leaves callback null, so clicks on a filled card open the video directly.
     */
    public BlockVideoItemUI_XiaoShiPin(Context context, float uiScale, boolean needPaddingH) {
        super(context);
        this.context = context;
        this.uiScale = uiScale;
        // setupView reads context and uiScale, so both are assigned before it runs.
        setupView(needPaddingH);
    }


    @SuppressLint("NewApi")
    public void setupView(boolean needPaddingH) {
        setOnClickListener(this);
        if (needPaddingH) {
            int tmpPaddingH = (int) (XbResBlockUIData.BASE_MARGINH * uiScale);
            setPadding(tmpPaddingH, 0, tmpPaddingH, 0);
        }

        // Top padding
        topPaddingView = new View(context);
        topPaddingView.setId(R.id.blockui_toppadding);
        RelativeLayout.LayoutParams topPaddingLayoutParams = new RelativeLayout.LayoutParams(1,
                (int) (XbResBlockUIData.BASE_MARGINV * uiScale));
        topPaddingView.setLayoutParams(topPaddingLayoutParams);
        topPaddingView.setVisibility(GONE);
        addView(topPaddingView);


        // The container, not the ImageView, carries the thumb id, so the name's BELOW and ALIGN
        // rules and the size set in setData all apply to the container. It is added with no
        // RelativeLayout rules until setData gives it some.
        LinearLayout thumbLilyout = new LinearLayout(context);
        thumbLilyout.setOrientation(LinearLayout.VERTICAL);
        thumbLilyout.setGravity(Gravity.CENTER);
        thumbLilyout.setId(R.id.videoitemui_thumb);
        addView(thumbLilyout);
        thumbLayout = thumbLilyout;

        // Thumb
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.FIT_XY);

        if (Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
            thumbView.setBackground(ParkUIUtils.getGradientDrawable(Color.TRANSPARENT, 0x00ffffff, (int) (10 * uiScale), 0xffcccccc));
        } else {
            thumbView.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(Color.TRANSPARENT, 0x00ffffff, (int) (10 * uiScale), 0xffcccccc));
        }
        // The image stays BASE_THUMB_WIDTH by BASE_THUMB_HEIGHT scaled. When setData makes the
        // container taller, CENTER gravity keeps the image vertically centred; at uiScale 1, a
        // 128-pixel image sits in a 332-pixel container.
        LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams((int) (BASE_THUMB_WIDTH * uiScale), (int) (BASE_THUMB_HEIGHT * uiScale));
        thumbLayout.addView(thumbView, thumbParams);

        // Name - video name
        nameView = new TextView(context);
        nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
        int tmpPadding = (int) (BASE_NAME_PADDINGV * uiScale);
        nameView.setPadding(0, tmpPadding, 0, tmpPadding);
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams bodyLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyLayoutParams.addRule(RelativeLayout.BELOW, R.id.videoitemui_thumb);
        bodyLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.videoitemui_thumb);
        bodyLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
        nameView.setLayoutParams(bodyLayoutParams);
        addView(nameView);
    }

    // Top padding
    private View topPaddingView;
    // Thumb
    private ImageView thumbView;
    private TextView nameView;
    private int blockResType;

    @Override
    public int getResType() {
        return video != null ? video.getResType() : XbResourceType.XBRESTYPE_VIDEO_SMALL;
    }

    private Context context;
    private VideoBean video;
    private LinearLayout thumbLayout;

    @Override
    public void setData(XbResource data, int blockType, boolean needTopPadding) {
        // Data that is not a VideoBean fails the cast, which is caught and logged, leaving video
        // null. Null data also leaves it null, and either way the card is hidden.
        try {
            video = (VideoBean) data;
        } catch (Exception e) {
            e.printStackTrace();
            video = null;
        }
        if (video == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Top padding
        if (needTopPadding) {
            topPaddingView.setVisibility(VISIBLE);
        } else {
            topPaddingView.setVisibility(GONE);
        }

        // The container's params are rebuilt whenever blockType differs from the blockResType
        // field, and the new params add the BELOW rule on the top spacer. At uiScale 1.5, a
        // small-video block gives 330 by 192 pixels and any other block gives 330 by 498.
        if (blockResType != blockType) {
            RelativeLayout.LayoutParams thumbLayoutParam;
            if (blockType == XbResourceType.XBRESTYPE_VIDEO_SMALL)
                thumbLayoutParam = new RelativeLayout.LayoutParams((int) (BASE_THUMB_WIDTH * uiScale), (int) (BASE_THUMB_HEIGHT * uiScale));
            else
                thumbLayoutParam = new RelativeLayout.LayoutParams((int) (BASE_THUMB_WIDTH * uiScale), (int) (BASE_THUMB_VIDEO_HEIGHT * uiScale));
            thumbLayoutParam.addRule(RelativeLayout.BELOW, R.id.blockui_toppadding);
            thumbLayout.setLayoutParams(thumbLayoutParam);
        }
        // Thumb
        ImageHelper.setImageWithCache(video.getThumbUrl(false), thumbView, -1, false, true, 10 * uiScale);

        // Name
        nameView.setText(video.getName());
    }

    @Override
    public void onClick(View v) {
        if (video != null) {
            // A callback returning true from clickVideo takes over the click and skips the default
            // launch. A false result, or no callback, falls through to startResourceActivity.
            if (callback != null && callback.clickVideo(video))
                return;
            XbResourceType.startResourceActivity(context, video);
        }
    }

    /**
     * Same as the first constructor, but it stores the click callback before setupView runs.
     */
    public BlockVideoItemUI_XiaoShiPin(Context context, float uiScale, BlockVideoItemUI_Callback callback, boolean needPaddingH) {
        super(context);
        this.context = context;
        this.uiScale = uiScale;
        this.callback = callback;
        setupView(needPaddingH);
    }
}
