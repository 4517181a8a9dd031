/*
 * Builds a card for a video series item. It has a thumbnail with a dark strip across its bottom
 * edge holding an icon and a point text, a rounded badge in its top-right corner showing the
 * series total, and up to two lines of name below. The constructor creates every child once,
 * sizing each by multiplying a base size by uiScale. setData then only fills the text and image,
 * or hides the whole card when the resource is not a video series. A click opens the resource held
 * from the last accepted setData call.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.bean.XbResourceSeries;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.XbResBlockUIData;
import com.lorvobex.park.ui.ParkUIUtils;

public class BlockVideoItemUI_Series extends RelativeLayout implements IXbResUI, View.OnClickListener {

    /**
     * Base sizes are pixels at uiScale 1. Every use multiplies by uiScale and truncates with an
     * int cast, so at uiScale 1.5 the thumbnail is 330 by 498 pixels.
     */
    private static final int BASE_THUMB_WIDTH = 220;
    private static final int BASE_THUMB_HEIGHT = 332;
    private static final int BASE_INFO_TEXTSIZE = 28;
    private static final int BASE_INFO_PADDING = 6;
    private static final int BASE_NAME_TEXTSIZE = 28;
    private static final int BASE_NAME_PADDINGV = 24;

    private static final int COLOR_TOTAL_BGCOLOR = 0xff2ed482;
    private static final int COLOR_NAME_TEXTCOLOR = 0xff666666;
    private static final int COLOR_INFO_TEXTCOLOR = 0xFFFFFFFF;
    private static final int COLOR_INFO_BGCOLOR = 0x4d000000;

    @SuppressLint("NewApi")
    public BlockVideoItemUI_Series(Context context, float uiScale, boolean needPaddingH) {
        super(context);
        this.context = context;
        setOnClickListener(this);
        if (needPaddingH) {
            // Only horizontal padding is set on the card itself; vertical spacing comes from the
            // separate top spacer view.
            int tmpPaddingH = (int) (XbResBlockUIData.BASE_MARGINH * uiScale);
            setPadding(tmpPaddingH, 0, tmpPaddingH, 0);
        }

        // Top padding
        topPaddingView = new View(context);
        topPaddingView.setId(R.id.blockui_toppadding);
        // The spacer is 1 pixel wide and BASE_MARGINV*uiScale tall, and starts GONE. It has an id
        // so the thumbnail can sit BELOW it, which lets setData push the whole card down or not by
        // toggling its visibility.
        RelativeLayout.LayoutParams topPaddingLayoutParams = new RelativeLayout.LayoutParams(1,
                (int) (XbResBlockUIData.BASE_MARGINV * uiScale));
        topPaddingView.setLayoutParams(topPaddingLayoutParams);
        topPaddingView.setVisibility(GONE);
        addView(topPaddingView);

        // Thumb
        thumbView = new ImageView(context);
        thumbView.setId(R.id.videoitemui_thumb);
        thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
        thumbView.setBackgroundColor(0xffcccccc);
        RelativeLayout.LayoutParams thumbLayoutParams = new RelativeLayout.LayoutParams((int) (BASE_THUMB_WIDTH * uiScale),
                (int) (BASE_THUMB_HEIGHT * uiScale));
        thumbLayoutParams.addRule(RelativeLayout.BELOW, R.id.blockui_toppadding);
        thumbView.setLayoutParams(thumbLayoutParams);
        addView(thumbView);

        // Info - recommend, count
        RelativeLayout bottomLayout = new RelativeLayout(context);
        int tmpPadding = (int) (BASE_INFO_PADDING * uiScale);
        bottomLayout.setPadding(tmpPadding, tmpPadding, tmpPadding, tmpPadding);
        bottomLayout.setBackgroundColor(COLOR_INFO_BGCOLOR);
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Aligning left, right and bottom to the thumbnail makes the strip exactly as wide as the
        // thumbnail and lays it over the thumbnail's bottom edge. Because it is added after the
        // thumbnail, it is drawn on top.
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.videoitemui_thumb);
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.videoitemui_thumb);
        bottomLayout.setLayoutParams(bottomLayoutParams);
        addView(bottomLayout);
        View recommendView = new View(context);
        recommendView.setId(R.id.videoitemui_recommend);
        // The icon is a square whose side equals the info text size, so it matches the point text
        // beside it; at uiScale 1 both are 28 pixels.
        RelativeLayout.LayoutParams recommendLayoutParams = new RelativeLayout.LayoutParams(
                (int) (BASE_INFO_TEXTSIZE * uiScale), (int) (BASE_INFO_TEXTSIZE * uiScale));
        recommendLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        recommendView.setLayoutParams(recommendLayoutParams);
        recommendView.setBackgroundResource(R.drawable.park_today_recommend_white);
        bottomLayout.addView(recommendView);
        pointView = new TextView(context);
        pointView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_INFO_TEXTSIZE * uiScale);
        pointView.setTextColor(COLOR_INFO_TEXTCOLOR);
        RelativeLayout.LayoutParams pointLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pointLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.videoitemui_recommend);
        pointLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        pointView.setLayoutParams(pointLayoutParams);
        bottomLayout.addView(pointView);

        // Info - total
        totalView = new TextView(context);
        totalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_INFO_TEXTSIZE * uiScale);
        totalView.setTextColor(COLOR_INFO_TEXTCOLOR);
        totalView.setBackgroundColor(COLOR_INFO_BGCOLOR);
        tmpPadding = (int) (8 * uiScale);
        totalView.setPadding(tmpPadding, tmpPadding, tmpPadding, tmpPadding);
        RelativeLayout.LayoutParams totalLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        totalLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.videoitemui_thumb);
        totalLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
        totalLayoutParams.topMargin = totalLayoutParams.rightMargin = (int) (8 * uiScale);
        // setBackground exists only from API 16 (JELLY_BEAN), so older devices get the same
        // drawable through the deprecated setBackgroundDrawable. That branch is why the
        // constructor carries the NewApi lint suppression.
        if (Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
            totalView.setBackground(ParkUIUtils.getGradientDrawable(Color.TRANSPARENT, 0x00ffffff, (int) (10 * uiScale), COLOR_TOTAL_BGCOLOR));
        } else {
            totalView.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(Color.TRANSPARENT, 0x00ffffff, (int) (10 * uiScale), COLOR_TOTAL_BGCOLOR));
        }
        totalView.setLayoutParams(totalLayoutParams);
        addView(totalView);

        // Name - video name
        nameView = new TextView(context);
        nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
        tmpPadding = (int) (BASE_NAME_PADDINGV * uiScale);
        nameView.setPadding(0, tmpPadding, 0, tmpPadding);
        // Names are capped at two lines ending in an ellipsis. The name is pinned under the
        // thumbnail between its left and right edges, so it wraps at the thumbnail width.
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
    // Info
    private TextView pointView;
    private TextView totalView;
    // Name
    private TextView nameView;

    @Override
    public int getResType() {
        // With no accepted data, it still reports the video series type built by
        // XbResourceType.getSeriesType.
        return cinema != null ? cinema.getResType() : XbResourceType.getSeriesType(XbResourceType.XBRESTYPE_VIDEO);
    }

    private Context context;
    /**
     * Holds the last resource accepted by setData and is null when none was accepted; both onClick
     * and getResType read it.
     */
    private XbResourceSeries cinema;
    @Override
    public void setData(XbResource data, int blockResType, boolean needTopPadding) {
        int resType = data.getResType();
        int subResType = XbResourceType.getBaseType(resType);
        // Data is accepted only when its type is a series type whose base type is video. Any other
        // type clears cinema and hides the card, and so does a failed cast, which is caught and
        // logged.
        if (XbResourceType.isSeriesType(resType) && subResType == XbResourceType.XBRESTYPE_VIDEO) {
            try {
                cinema = (XbResourceSeries) data;
            } catch (Exception e) {
                e.printStackTrace();
                cinema = null;
            }
        } else {
            cinema = null;
        }
        if (cinema == null) {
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
        // Thumb
        ImageHelper.setImageWithCache(cinema.getThumbUrl(false), thumbView, -1, false, true, 0);
        // Info
        pointView.setText(cinema.getPointStr());
        // The badge shows getTotal() between a fixed prefix and suffix, so a total of 12 shows the
        // prefix, then 12, then the suffix.
        totalView.setText("共" + cinema.getTotal() + "集");
        // Name
        nameView.setText(cinema.getName());
    }

    @Override
    public void onClick(View v) {
        // Clicks before any accepted setData, or after a rejected one, do nothing because cinema
        // is null.
        if (cinema != null) {
            XbResourceType.startResourceActivity(context, cinema);
        }
    }
}
