/*
 * Builds one card of a daily block that shows a single book: a cover image across the top, a
 * rounded badge at the top right with an icon and a count, and a one-line brief below the image.
 * createContentLayout creates the views and keeps the image, badge text and brief in fields;
 * setData later fills them from the first item of a block and stores that item in book. A click on
 * the card reads book and opens the book itself when its download state is downloaded, or its
 * detail page otherwise. setData hides the whole item when the block has another type or no
 * contents.
 */
package com.lorvobex.park.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.bean.TodayBlock;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.xingbook.bean.XingBookStoreBean;

public class TodayXingbookItemUI extends TodayBaseBlockItemUI {

    /**
     * Filled by setData with the book's brief; kept to a single line and cut with an ellipsis at
     * the end.
     */
    private TextView briefText;
    /**
     * Badge label, set by setData to the book's like-count string followed by a fixed suffix.
     */
    private TextView recommendText;

    private static final int COLOR_OPTION_TEXTCOLOR = 0xffffffff;
    private static final int BASE_OPTION_TEXTSIZE = 25;
    private static final int BASE_OPTION_WIDTH = 160;
    private static final int BASE_OPTION_HEIGHT = 53;
    private ImageView img;
    private DatabaseHelper helper = Manager.getInstance().getDatabaseHelper();
    /**
     * Item shown in the card, assigned only by setData; the click handler reads it, so it always
     * reflects the last block that passed setData's checks.
     */
    private XingBookStoreBean book;

    public TodayXingbookItemUI(Context context, float uiScale, Callback callback) {
        super(context, uiScale, callback);
    }

    /**
     * NewApi lint is suppressed because setBackground (API 16) is only called inside an SDK_INT >=
     * 16 check, with setBackgroundDrawable used on older versions.
     */
    @SuppressLint("NewApi")
    @Override
    public void createContentLayout() {
        Context context = getContext();
        contentLayout = new RelativeLayout(context);
        contentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no callback a click does nothing; the download state is checked at click
                // time, so a download finished after setData still opens the book directly.
                if (callback != null) {
                    if (book.getDownstate() == XbResource.DOWNSTATE_DOWNLOADED) {
                        callback.openXingbook(book);
                    } else
                        callback.openXingbookDetail(book);
                }
            }
        });

        // These locals are reused for each child in turn; every pixel value below is a base size
        // times uiScale, truncated to int.
        int width, height, margin_left, margin_top;
        int radius;
        // image background, rounded on the top corners only
        width = (int) (732 * uiScale);
        height = (int) (367 * uiScale);
        radius = (int) (25 * uiScale);
        float[] roundCorner = { radius, radius, radius, radius, 0, 0, 0, 0 };

        img = new ImageView(context);
        img.setScaleType(ScaleType.FIT_XY);

        if (Build.VERSION.SDK_INT >= 16) {
            img.setBackground(ParkUIUtils.getGradientDrawable(0, 0xffffff,
                    roundCorner, 0xffcccccc));
        } else
            img.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0,
                    0xffffff, roundCorner, 0xffcccccc));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
                height);
        img.setLayoutParams(lp);
        contentLayout.addView(img);

        // recommend
        RelativeLayout.LayoutParams lp5;
        int curPaddingH, curPaddingV;
        margin_top = (int) (24 * uiScale);
        margin_left = (int) (12 * uiScale);
        // -2 is WRAP_CONTENT, so the badge grows with its icon and text plus the padding set
        // below.
        height = width = -2;
        curPaddingH = (int) (29 * uiScale);
        curPaddingV = (int) (10 * uiScale);
        LinearLayout likeBackgroundLayout = new LinearLayout(context);
        likeBackgroundLayout.setPadding(curPaddingH, curPaddingV,
                curPaddingH, curPaddingV);
        likeBackgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
        likeBackgroundLayout.setGravity(Gravity.CENTER);
        lp5 = new RelativeLayout.LayoutParams(width, height);
        // The badge hugs the parent's right edge; the value held in margin_left is applied here as
        // the right margin.
        lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp5.topMargin = margin_top;
        lp5.rightMargin = margin_left;
        likeBackgroundLayout.setLayoutParams(lp5);
        // A 50-unit radius gives the badge a strongly rounded outline, with an orange fill
        // argument instead of the image's grey.
        radius = (int) (50 * uiScale);
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            likeBackgroundLayout.setBackground(ParkUIUtils
                    .getGradientDrawable(0, 0xffffff, radius, 0xffff8a00));
        } else
            likeBackgroundLayout.setBackgroundDrawable(ParkUIUtils
                    .getGradientDrawable(0, 0xffffff, radius, 0xffff8a00));

        contentLayout.addView(likeBackgroundLayout);
        int recomDrawable = R.drawable.park_today_recommend_white;
        int logoW_H = (int) (28 * uiScale);
        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
                logoW_H, logoW_H);
        View likeImg = new View(context);
        likeImg.setLayoutParams(lp6);
        likeImg.setBackgroundResource(recomDrawable);

        likeBackgroundLayout.addView(likeImg);

        recommendText = new TextView(context);
        // Sizes are in raw pixels, so the text follows uiScale rather than the system font scale.
        recommendText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27.6f * uiScale);
        recommendText.setTextColor(COLOR_OPTION_TEXTCOLOR);
        // The 8-unit left padding is the gap between the icon and the count text.
        recommendText.setPadding((int) (8 * uiScale), 0, 0, 0);
        likeBackgroundLayout.addView(recommendText);

        // text
        int rightPadding;
        // The brief band starts where the 367-unit image ends and runs to the 450-unit card
        // height: at uiScale 1 it is 450 - 367 = 83 px tall, at 0.5 it is 225 - 183 = 42 px
        // because each product is truncated separately.
        margin_top = (int) (367 * uiScale);
        height = (int) (450 * uiScale) - margin_top;
        // -1 is MATCH_PARENT; the 180-unit right margin keeps the text out of the card's right
        // part.
        width = -1;
        curPaddingH = (int) (13 * uiScale);
        rightPadding = (int) (180 * uiScale);
        briefText = new TextView(context);

        briefText.setGravity(Gravity.CENTER_VERTICAL);
        briefText.setPadding(curPaddingH, 0, curPaddingH, 0);
        briefText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * uiScale);
        briefText.setTextColor(0xff333333);
        briefText.setSingleLine();
        briefText.setEllipsize(TruncateAt.END);
        briefText.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(width,
                height);
        lp2.topMargin = margin_top;
        lp2.rightMargin = rightPadding;

        briefText.setLayoutParams(lp2);
        contentLayout.addView(briefText);

        // option sizes
        int flexWidth, flexHeight;
        flexWidth = (int) (BASE_OPTION_WIDTH * uiScale);
        flexHeight = (int) (BASE_OPTION_HEIGHT * uiScale);

        // base layout
        margin_left = (int) (382 * uiScale);
        margin_top = (int) (92 * uiScale);
        // The card is 732 by 450 units, the same width as the image, placed 92 units below the top
        // of this view and centred horizontally.
        width = (int) (732 * uiScale);
        height = (int) (450 * uiScale);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                width, height);
        lp1.topMargin = margin_top;
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLayout.setLayoutParams(lp1);
        this.addView(contentLayout);

        // The card uses the same 25-unit radius as the image's top corners so the two outlines
        // meet; its border width comes from the base class.
        radius = (int) (25 * uiScale);
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            contentLayout.setBackground(ParkUIUtils.getGradientDrawable(
                    getBorderWidth(), 0xffcccccc, radius,
                    0xffffffff));
        } else
            contentLayout.setBackgroundDrawable(ParkUIUtils
                    .getGradientDrawable(getBorderWidth(), 0xffcccccc,
                            radius, 0xffffffff));
    }

    @Override
    public void setData(TodayBlock todayBlock, boolean hasBottomLine) {
        // Only the first element of contents is shown; the cast assumes that element is a
        // XingBookStoreBean whenever the type check passes.
        if (todayBlock.getResType() == XbResourceType.XBRESTYPE_XINGBOOK
                && todayBlock.getContents() != null
                && todayBlock.getContents().size() > 0) {
            this.setVisibility(View.VISIBLE);
            XingBookStoreBean bookStoreBean = (XingBookStoreBean) todayBlock
                    .getContents().get(0);

            // Passes the block's type, name and first intel name plus the bottom-line flag to the
            // base class before this card's own views are filled.
            onDataChange(todayBlock.getResType(), todayBlock.getName(),
                    todayBlock.getFirstIntelName(), hasBottomLine);

            ImageHelper.setImageWithCache(bookStoreBean.getThumbUrl(true), img,
                    -1, false, true, 0);
            briefText.setText(bookStoreBean.getBrief());
            recommendText.setText(bookStoreBean.getLikeNumStr() + "推荐");
            book = bookStoreBean;
        } else {
            // GONE rather than INVISIBLE so the hidden block takes no space; book and the views
            // keep whatever they held before.
            this.setVisibility(View.GONE);
        }

    }

}
