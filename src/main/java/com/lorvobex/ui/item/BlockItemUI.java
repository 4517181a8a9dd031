/*
 * Builds one resource cell: a thumbnail with overlays (center play icon, vip view, a point row
 * with a recommend icon, a series count and a series play icon) and an optional single-line name
 * below. Both constructors store scale and options and call initUI, which creates every child view
 * once. setData then binds an XbResource through setXbResource and turns each overlay on or off by
 * the resource's base type and series flag. A click logs an analytics event and opens the resource
 * through XbResourceType. The exception is a type 304 resource with specialState 0 and nonzero
 * sprice while no account is logged in: it starts a sign-on request instead, and UIHandler passes
 * the result to UserService.
 */
package com.lorvobex.ui.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.baike.bean.BaikeBean;
import com.lorvobex.bean.XbResource;
import com.lorvobex.bean.XbResourceSeries;
import com.lorvobex.cinema.bean.VideoBean;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.huiben.bean.HuibenBean;
import com.lorvobex.migu.R;
import com.lorvobex.parentclass.Bean.ParentClassBean;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.XbResBlockUIData;
import com.lorvobex.park.service.UserService;
import com.lorvobex.park.ui.ParkUIUtils;
import com.lorvobex.special.bean.SpecialBean;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.bean.XingBookSeries;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BlockItemUI extends RelativeLayout implements IXbResUI, View.OnClickListener {

    /**
     * Colors are ARGB ints; the info background 0x4D000000 is black at alpha 77 of 255, about 30
     * percent.
     */
    private static final int COLOR_TOTAL_BGCOLOR = 0XFF2ED482;
    private static final int COLOR_NAME_TEXTCOLOR = 0XFF666666;
    private static final int COLOR_INFO_TEXTCOLOR = 0XFFFFFFFF;
    private static final int COLOR_INFO_BGCOLOR = 0X4D000000;
    /**
     * Base sizes are design units multiplied by uiScale and cast to int; with uiScale 1.5 the
     * 60-unit play icon becomes 90 pixels.
     */
    private static final int BASE_PLAYICON_MARGIN = 8;
    private static final int BASE_PLAYICON_SIZE = 60;
    private static final int BASE_NAME_PADDINGV = 24;
    private static final int BASE_INFO_PADDING = 6;
    private static final int BASE_NAME_TEXTSIZE = 28;
    private static final int BASE_INFO_TEXTSIZE = 28;
    private static final int BASE_VIP_SIZE = 68;
    private static final int BASE_THUMB_WIDTH_THREE = 224;
    private static final int BASE_THUMB_HEIGHT_THREE = 224;
    private static final int BASE_THUMB_WIDTH_FOUR = 162;
    private static final int BASE_THUMB_HEIGHT_FOUR = 162;

    /**
     * Selects the thumbnail URL variant that setData asks getThumbUrl for; the block constructor
     * always sets it false.
     */
    private boolean isBigImage = false;
    /**
     * When set, its imgWidth and imgHeight replace the width and height passed to initUI.
     */
    private XbResourceBlock block;
    private float uiScale;
    /**
     * Adds scaled BASE_MARGINH padding on both sides; only the block constructor can set it.
     */
    private boolean needPaddingH;
    /**
     * Decides in initUI whether nameView is created; nameView stays null otherwise, which setData
     * checks before setting text.
     */
    private boolean hasName;

    private TextView nameView;
    private ImageView thumbView;
    private RelativeLayout infoLayout;
    private View gushiIcon;
    private View vipView;

    private TextView totalView;
    private TextView pointView;
    /**
     * The bound resource, or null when nothing is bound or binding failed; getResType and onClick
     * read it.
     */
    private XbResource xbResource;
    private Context context;

    private View topPaddingView;
    private View icon;

    /**
     * Both fields belong to this instance. act is set by initUI.
     * authnHelper keeps the activity it was first built with.
     */
    private Activity act;
    private AuthnHelper authnHelper;
    private UIHandler uiHandler = new UIHandler(this);
    /**
     * Static with a WeakReference, so a queued message does not keep the cell reachable; if the
     * cell was collected, the message is dropped.
     */
    public static class UIHandler extends Handler{
        private WeakReference<BlockItemUI> ref;
        UIHandler(BlockItemUI view){
            this.ref = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            final BlockItemUI ui = ref.get();
            if (ui == null) {
                return;
            }
            //处理是否登陆成功
            UserService.doMiguSSOHandler(msg, ui.authnHelper, ui.act);
        }
    }

    /**
     * For use without a block: the thumbnail size comes from width and height, and there is no
     * name row and no horizontal padding.
     */
    public BlockItemUI(Context context, float uiScale, boolean isBigImage, final int width, int height) {
        super(context);
        this.context = context;
        this.setOnClickListener(this);
        this.block = null;
        this.hasName = false;
        this.uiScale = uiScale;
        this.needPaddingH = false;
        this.isBigImage = isBigImage;
        initUI(width, height);
    }

    /**
     * The thumbnail takes the block's image size when block is set, and 162 by 162 only when block
     * is null.
     */
    public BlockItemUI(final Context context, final float uiScale, final boolean needPaddingH, boolean hasName, final XbResourceBlock block) {
        super(context);
        this.context = context;
        this.setOnClickListener(this);
        this.block = block;
        this.hasName = hasName;
        this.uiScale = uiScale;
        this.needPaddingH = needPaddingH;
        this.isBigImage = false;
        initUI(BASE_THUMB_WIDTH_FOUR, BASE_THUMB_HEIGHT_FOUR);
    }
    public void initUI(final int width, int height) {
        // The context must be an Activity, or this cast throws; act is later handed to the sign-on
        // helper and the analytics call.
        act = (Activity) context;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        if(this.needPaddingH){
            int paddingH = (int) (XbResBlockUIData.BASE_MARGINH * this.uiScale);
            this.setPadding(paddingH, 0, paddingH, 0);
        }

        // A 1-pixel-wide spacer of scaled BASE_MARGINV height that the thumbnail sits below; it
        // starts GONE, and setData shows it when needTopPadding is true.
        this.topPaddingView = new View(context);
        this.topPaddingView.setId(R.id.blockui_toppadding);
        this.topPaddingView.setLayoutParams(new LayoutParams(1, (int) (XbResBlockUIData.BASE_MARGINV * this.uiScale)));
        this.topPaddingView.setVisibility(GONE);
        this.addView(this.topPaddingView);


        this.thumbView = new ImageView(context);
        this.thumbView.setId(R.id.videoitemui_thumb);
        this.thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
        // setBackground exists only from Jelly Bean; older versions get the same drawable through
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.thumbView.setBackground(ParkUIUtils.getXingbookIconBg(uiScale));
        } else {
            this.thumbView.setBackgroundDrawable(ParkUIUtils.getXingbookIconBg(uiScale));
        }
        LayoutParams params2;
        // Example: width 224 and uiScale 1.5 give a 336-pixel thumbnail side; a block's imgWidth
        // and imgHeight are scaled the same way.
        if(block == null) {
            params2 = new LayoutParams((int) (width * this.uiScale), (int) (height * this.uiScale));
        }else{
            params2 = new LayoutParams((int) (block.imgWidth * this.uiScale), (int) (block.imgHeight * this.uiScale));
        }
        params2.addRule(BELOW, R.id.blockui_toppadding);
        this.thumbView.setLayoutParams(params2);
        this.addView(thumbView);

        // The vip view and totalView share the thumbnail's top-right corner; each branch of
        // setData leaves at most one of them visible.
        this.vipView = new View(context);
        this.vipView.setBackgroundResource(R.drawable.park_book_vip);
        LayoutParams params1VIP = new LayoutParams((int) (BASE_VIP_SIZE * this.uiScale), (int) (BASE_VIP_SIZE * this.uiScale));
        params1VIP.addRule(ALIGN_RIGHT, R.id.videoitemui_thumb);
        params1VIP.addRule(ALIGN_TOP, R.id.videoitemui_thumb);
        this.vipView.setLayoutParams(params1VIP);
        this.addView(vipView);

        this.icon = new View(context);
        this.icon.setBackgroundResource(R.drawable.park_today_audio_play);
        this.icon.setId(0X000008AE);
        int iconSize = (int) (BASE_PLAYICON_SIZE * this.uiScale);
        LayoutParams params1 = new LayoutParams(iconSize, iconSize);
        // Any nonzero subject turns on the boolean CENTER_HORIZONTAL rule, so the icon is centered
        // horizontally in this layout.
        params1.addRule(CENTER_HORIZONTAL, 0X000008AE);
        // The top margin puts the icon's center at half the thumbnail height: height 224 at
        // uiScale 1.0 gives 112 - 30 = 82. height / 2 is integer division before scaling, so 225
        // also yields 112.
        if(block == null){
            params1.topMargin = (int) (height / 2 * this.uiScale) - iconSize / 2;
        }else {
            params1.topMargin = (int) (block.imgHeight / 2 * this.uiScale) - iconSize / 2;
        }
        this.icon.setLayoutParams(params1);
        this.addView(icon);

        // A translucent strip tied to the thumbnail's left, right and bottom edges that holds the
        // recommend icon and pointView.
        this.infoLayout = new RelativeLayout(context);
        int padding = (int) (BASE_INFO_PADDING * this.uiScale);
        this.infoLayout.setPadding(padding, padding, padding, padding);
        this.infoLayout.setBackgroundColor(COLOR_INFO_BGCOLOR);
        LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.addRule(ALIGN_LEFT, R.id.videoitemui_thumb);
        params3.addRule(ALIGN_RIGHT, R.id.videoitemui_thumb);
        params3.addRule(ALIGN_BOTTOM, R.id.videoitemui_thumb);
        this.infoLayout.setLayoutParams(params3);
        this.addView(infoLayout);

        View recommendIcon = new View(context);
        recommendIcon.setId(R.id.videoitemui_recommend);
        int infoTextSize = (int) (BASE_INFO_TEXTSIZE * this.uiScale);
        // The recommend icon is a square whose side equals the scaled 28-unit info text size.
        LayoutParams params4 = new LayoutParams(infoTextSize, infoTextSize);
        params4.addRule(CENTER_VERTICAL);
        recommendIcon.setLayoutParams(params4);
        recommendIcon.setBackgroundResource(R.drawable.park_today_recommend_white);
        this.infoLayout.addView(recommendIcon);

        this.pointView = new TextView(context);
        this.pointView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_INFO_TEXTSIZE * this.uiScale);
        this.pointView.setTextColor(COLOR_INFO_TEXTCOLOR);
        LayoutParams params5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params5.addRule(RIGHT_OF, R.id.videoitemui_recommend);
        params5.addRule(CENTER_VERTICAL);
        this.pointView.setLayoutParams(params5);
        this.infoLayout.addView(pointView);

        // Series play icon at the thumbnail's bottom-right, inset by the scaled 8-unit margin on
        // both sides.
        this.gushiIcon = new View(context);
        this.gushiIcon.setBackgroundResource(R.drawable.park_audio_series_playicon);
        int gushiSize = (int) (BASE_PLAYICON_SIZE * this.uiScale);
        LayoutParams params6 = new LayoutParams(gushiSize, gushiSize);
        params6.addRule(ALIGN_RIGHT, R.id.videoitemui_thumb);
        params6.addRule(ALIGN_BOTTOM, R.id.videoitemui_thumb);
        params6.rightMargin = params6.bottomMargin = (int) (BASE_PLAYICON_MARGIN * this.uiScale);
        this.gushiIcon.setLayoutParams(params6);
        this.addView(gushiIcon);

        this.totalView = new TextView(context);
        this.totalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_INFO_TEXTSIZE * this.uiScale);
        this.totalView.setTextColor(COLOR_INFO_TEXTCOLOR);
        this.totalView.setBackgroundColor(COLOR_INFO_BGCOLOR);
        // padding is reused with a new value of 8 units for totalView.
        padding = (int) (8 * this.uiScale);
        this.totalView.setPadding(padding, padding, padding, padding);
        LayoutParams params7 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params7.addRule(ALIGN_TOP, R.id.videoitemui_thumb);
        params7.addRule(ALIGN_RIGHT, R.id.videoitemui_thumb);
        params7.topMargin = params7.rightMargin = (int) (8 * this.uiScale);
        // This rounded gradient drawable replaces the plain background color set on totalView
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.totalView.setBackground(ParkUIUtils.getGradientDrawable(Color.TRANSPARENT, 0x00FFFFFF, (int) (10 * this.uiScale), COLOR_TOTAL_BGCOLOR));
        } else {
            this.totalView.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(Color.TRANSPARENT, 0x00FFFFFF, (int) (10 * this.uiScale), COLOR_TOTAL_BGCOLOR));
        }
        this.totalView.setLayoutParams(params7);
        this.addView(totalView);

        // With a name, a centered single-line label as wide as the thumbnail, ellipsized at the
        // end, with 15-unit margins above and below. Without one, a 1-pixel-wide spacer of 24
        // scaled units leaves a gap under the thumbnail.
        if (hasName) {
            this.nameView = new TextView(context);
            this.nameView.setGravity(Gravity.CENTER);
            this.nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
            this.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * this.uiScale);
            this.nameView.setSingleLine();
            this.nameView.setEllipsize(TextUtils.TruncateAt.END);
            LayoutParams params8 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params8.addRule(BELOW, R.id.videoitemui_thumb);
            params8.addRule(ALIGN_LEFT, R.id.videoitemui_thumb);
            params8.addRule(ALIGN_RIGHT, R.id.videoitemui_thumb);
            params8.topMargin = params8.bottomMargin = (int) (15 * this.uiScale);
            this.nameView.setLayoutParams(params8);
            this.addView(nameView);
        } else {
            View v = new View(context);
            LayoutParams params8 = new LayoutParams(1, (int) (BASE_NAME_PADDINGV * this.uiScale));
            params8.addRule(BELOW, R.id.videoitemui_thumb);
            v.setLayoutParams(params8);
            this.addView(v);
        }
    }

    @Override
    public int getResType() {
        // -1 means no resource is bound.
        return xbResource != null ? xbResource.getResType() : -1;
    }

    @Override
    public void setData(final XbResource res, final int blockResType, boolean needTopPadding) {
        // setXbResource throws when res is null or its class does not match its type code; the
        // catch clears the resource, so the cell is hidden instead of failing.
        try{
            setXbResource(res);
        } catch (Exception e) {
            xbResource = null;
        }
        // GONE also frees the cell's space in its parent, and all the binding below is skipped.
        if (xbResource == null) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);
            if(needTopPadding){
                this.topPaddingView.setVisibility(VISIBLE);
            }else{
                this.topPaddingView.setVisibility(GONE);
            }
            // Loads the thumbnail through ImageHelper's cache, using the URL variant chosen by
            // isBigImage.
            ImageHelper.setImageWithCache(xbResource.getThumbUrl(this.isBigImage), this.thumbView, -1, false, true, 0.0f);
            if (this.nameView != null)
                this.nameView.setText(xbResource.getName());

            // Each branch below sets all five overlays (infoLayout, totalView, gushiIcon, icon,
            // vipView), so a reused cell keeps none of the previous resource's overlays.
            int restype = xbResource.getResType();
            boolean isSeries = XbResourceType.isSeriesType(restype);
            int baseType = XbResourceType.getBaseType(restype);
            switch (baseType) {
                case XbResourceType.XBRESTYPE_VIDEO:
                    // Video series: the point row and the episode count are shown; a total of 12
                    // displays 共12集.
                    if(isSeries) {
                        // The argument is cast here, not the stored field. Both refer to the same
                        // object.
                        XbResourceSeries seriesBean = (XbResourceSeries) res;
                        this.pointView.setText(seriesBean.getPointStr());
                        this.totalView.setText("共" + seriesBean.getTotal() + "集");
                        this.infoLayout.setVisibility(VISIBLE);
                        this.totalView.setVisibility(VISIBLE);
                        this.gushiIcon.setVisibility(GONE);
                        this.icon.setVisibility(GONE);
                        this.vipView.setVisibility(GONE);
                    }else{
                        this.infoLayout.setVisibility(GONE);
                        this.totalView.setVisibility(GONE);
                        this.gushiIcon.setVisibility(GONE);
                        this.icon.setVisibility(GONE);
                        this.vipView.setVisibility(GONE);
                    }
                    break;
                case XbResourceType.XBRESTYPE_ERGE:
                case XbResourceType.XBRESTYPE_TINGTING:
                    // Audio series of either base type: the point row plus the series play icon,
                    // with no count.
                    if(isSeries) {
                        this.pointView.setText(res.getPointStr());
                        this.infoLayout.setVisibility(VISIBLE);
                        this.gushiIcon.setVisibility(VISIBLE);
                        this.icon.setVisibility(GONE);
                        this.vipView.setVisibility(GONE);
                        this.totalView.setVisibility(GONE);
                    }else{
                        this.infoLayout.setVisibility(GONE);
                        this.totalView.setVisibility(GONE);
                        this.gushiIcon.setVisibility(GONE);
                        this.icon.setVisibility(GONE);
                        this.vipView.setVisibility(GONE);
                    }
                    break;
                case XbResourceType.XBRESTYPE_XINGBOOK:
                    this.infoLayout.setVisibility(GONE);
                    this.icon.setVisibility(GONE);
                    this.gushiIcon.setVisibility(GONE);
                    this.totalView.setVisibility(GONE);
                    // The vip view shows for any nonzero sprice; a price of 0 hides it.
                    if (xbResource.getSprice() != 0) {
                        this.vipView.setVisibility(VISIBLE);
                    }else
                        this.vipView.setVisibility(GONE);
                    break;
                case XbResourceType.XBRESTYPE_HUIBEN:
                    // Only the center play icon shows for this type.
                    this.icon.setVisibility(VISIBLE);
                    this.vipView.setVisibility(GONE);
                    this.gushiIcon.setVisibility(GONE);
                    this.infoLayout.setVisibility(GONE);
                    this.totalView.setVisibility(GONE);
                    break;
                default:
                    this.infoLayout.setVisibility(GONE);
                    this.totalView.setVisibility(GONE);
                    this.gushiIcon.setVisibility(GONE);
                    this.icon.setVisibility(GONE);
                    this.vipView.setVisibility(GONE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Stays true unless the login check below starts sign-on instead of opening the resource.
        boolean canContinue = true;
        if(xbResource != null) {
            // A type 304 resource must be a ParentClassBean or the cast throws. It is blocked only
            // when specialState is 0, sprice is nonzero and no account is logged in, all three at
            // once.
            if (xbResource.getResType() == 304){
                ParentClassBean bean = (ParentClassBean) xbResource;
                if(bean.getSpecialState() == 0 && bean.getSprice() != 0 && !(Manager.accountInfo.isLogin())){
                    canContinue = false;
                    // The helper is created on the first blocked click with the current activity
                    // and reused afterwards; the sign-on result comes back through uiHandler.
                    if(authnHelper == null){
                        authnHelper = new AuthnHelper(act);
                    }
                    UserService.getInstance().doMiguSSO(authnHelper, uiHandler);
                }
            }
            if(canContinue){
                // Reports the click with the orid and the type as a string, so restype 304 becomes
                // "304", then starts the activity for the resource.
                HashMap<String, String> map_value = new HashMap<String, String>();
                map_value.put("orid", this.xbResource.getOrid());
                map_value.put("restype", this.xbResource.getResType() + "");
                MobclickAgent.onEventValue(act, "clickKidpakageXbookIcon", map_value, 1);

                XbResourceType.startResourceActivity(context, this.xbResource);
            }
        }
    }

    /**
     * The casts check that each type code arrives with the expected subclass and throw
     * ClassCastException otherwise. Types 48, 80 and 64 are matched by base type before the exact
     * codes. Type 32 clears the current resource, so the cell is hidden.
     */
    public void setXbResource(XbResource xbResource) {
        // For the four base types that have both forms, isSeries chooses between the series class
        // and the single-item class in the cast.
        int restype = xbResource.getResType();
        boolean isSeries = XbResourceType.isSeriesType(restype);
        int baseType = XbResourceType.getBaseType(restype);
        if(baseType == XbResourceType.XBRESTYPE_XINGBOOK) {
            if(isSeries){
                this.xbResource = ((XingBookSeries) xbResource);
            }else{
                this.xbResource = (XingBookBean) xbResource;
            }
        }else if (baseType == XbResourceType.XBRESTYPE_TINGTING) {
            if(isSeries){
                this.xbResource = (AudioAlbum) xbResource;
            }else{
                this.xbResource = (AudioBean) xbResource;
            }
        }else if (baseType == XbResourceType.XBRESTYPE_ERGE) {
            if(isSeries){
                this.xbResource = (AudioAlbum) xbResource;
            }else{
                this.xbResource = (AudioBean) xbResource;
            }
        }else if (restype == XbResourceType.XBRESTYPE_BAIKE) {
            this.xbResource = (BaikeBean) xbResource;
        }else if (baseType == XbResourceType.XBRESTYPE_VIDEO) {
            if(isSeries){
                this.xbResource = (XbResourceSeries) xbResource;
            }else{
                this.xbResource = (VideoBean) xbResource;
            }
        }else if(restype == XbResourceType.XBRESTYPE_HUIBEN){
            this.xbResource = (HuibenBean) xbResource;
        }else if(restype == XbResourceType.XBRESTYPE_IMAGE) {
            // 此类型不绑定资源
            this.xbResource = null;
        }else if(restype == XbResourceType.XBRESTYPE_SPECIAL){
            this.xbResource = (SpecialBean) xbResource;
        }else if(restype == XbResourceType.XBRESTYPE_CLASS){
            this.xbResource = (ParentClassBean) xbResource;
        }else {
            // Any other type code is stored without a cast.
            this.xbResource = xbResource;
        }
    }

}
