/*
 * Builds a series tile in code, scaled by uiScale: a hidden top spacer, a fixed-size thumbnail,
 * and below it either a name label or a blank spacer, chosen once by hasName in the constructor.
 * setData binds a XingBookSeries, hides the whole tile when the resource is not one, and sets the
 * top spacer for each call. A click opens the bound series through
 * XbResourceType.startResourceActivity.
 */
package com.lorvobex.xingbook.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.XbResBlockUIData;
import com.lorvobex.park.ui.ParkUIUtils;
import com.lorvobex.xingbook.bean.XingBookSeries;

/**
 * 星书系列条目，可选显示名称，点击打开系列。
 */
public class BlockXingBookItemUI_Series extends RelativeLayout implements IXbResUI, View.OnClickListener {

	/**
	 * Base sizes are pixel values at uiScale 1; at 2 the thumbnail becomes 652 x 320 px.
	 */
	private static final int COLOR_NAME_TEXTCOLOR = 0xff666666;
	private static final int BASE_NAME_PADDINGV = 24;
	private static final int BASE_NAME_TEXTSIZE = 28;
	private static final int BASE_THUMB_WIDTH = 326;
	private static final int BASE_THUMB_HEIGHT = 160;

	private Context context;
	private ImageView thumbView;
	private TextView nameView;// 可选，用于显示文字名称
	private View topPaddingView;
	private XingBookSeries series;
	
	@SuppressLint("NewApi")
	public BlockXingBookItemUI_Series(Context context,float uiScale,boolean needPaddingH,boolean hasName) {
		super(context);
		this.context = context;
		setOnClickListener(this);
		if (needPaddingH) {
			// Horizontal padding is applied only on request, using the shared block margin.
			int paddingH = (int) (XbResBlockUIData.BASE_MARGINH*uiScale);
			setPadding(paddingH, 0, paddingH, 0);
		}
		// top margin view
		topPaddingView = new View(context);
		topPaddingView.setId(R.id.blockui_toppadding);
		// A 1 px wide spacer of the scaled block margin; when shown it pushes the thumbnail down
		// by its height.
		topPaddingView.setLayoutParams(new RelativeLayout.LayoutParams(1, (int) (XbResBlockUIData.BASE_MARGINV*uiScale)));
		topPaddingView.setVisibility(View.GONE);
		addView(topPaddingView);
		// series icon
		thumbView = new ImageView(context);
		thumbView.setId(R.id.videoitemui_thumb);// 用同一个id吧，反正不共存
		thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) { thumbView.setBackground(ParkUIUtils.getXingbookIconBg(uiScale)); }
		else { thumbView.setBackgroundDrawable(ParkUIUtils.getXingbookIconBg(uiScale)); }
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(BASE_THUMB_WIDTH*uiScale), (int)(BASE_THUMB_HEIGHT*uiScale));
		params.addRule(RelativeLayout.BELOW, R.id.blockui_toppadding);
		thumbView.setLayoutParams(params);
		addView(thumbView);
		// When hasName is false, nameView stays null, and setData checks for that.
		if (hasName) {
			// Series name
			nameView = new TextView(context);
			nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE*uiScale);
			int paddingV = (int)(BASE_NAME_PADDINGV*uiScale);
			nameView.setPadding(0, paddingV, 0, paddingV);// margintop之类放在padding里好使
			// At most two lines, with longer names ending in an ellipsis.
			nameView.setMaxLines(2);
			nameView.setEllipsize(TextUtils.TruncateAt.END);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW,R.id.videoitemui_thumb);
			// Aligning both edges to the thumbnail makes the name wrap within the thumbnail width.
			params.addRule(RelativeLayout.ALIGN_LEFT,R.id.videoitemui_thumb);
			params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
			nameView.setLayoutParams(params);
			addView(nameView);
		}
		else {
			// Without a name, a blank 24 * uiScale spacer keeps the same gap under the thumbnail.
			View v = new View(context);
			params = new RelativeLayout.LayoutParams(1, (int)(24*uiScale));
			params.addRule(RelativeLayout.BELOW,R.id.videoitemui_thumb);
			v.setLayoutParams(params);
			addView(v);
		}
	}
	
	@Override
	public int getResType() {
		return series!=null ? series.getResType() : 97;
	}

	@Override
	public void setData(XbResource resource, int blockResourceType, boolean needTopPadding) {
		// A resource of another type throws ClassCastException here and leaves series null, and a
		// null resource also gives null; both hide the tile.
		try {
			series = (XingBookSeries) resource;
		} catch (Exception e) {
			e.printStackTrace();
			series = null;
		}
		if(null==series){
			setVisibility(View.GONE);
		}else {
			setVisibility(View.VISIBLE);
			// Set on every call so that a reused tile matches the padding its current position
			// asks for.
			if (needTopPadding) { topPaddingView.setVisibility(View.VISIBLE); }
			else { topPaddingView.setVisibility(View.GONE); }
			ImageHelper.setImageWithCache(series.getThumbUrl(false), thumbView, -1, false, true, 0);
			// Only tiles built with hasName have a label to fill.
			if (nameView!=null) {
				nameView.setText(series.getName());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A click does nothing while no valid series is bound.
		if (null!=series){
			XbResourceType.startResourceActivity(context, series);
		}
	}

}
