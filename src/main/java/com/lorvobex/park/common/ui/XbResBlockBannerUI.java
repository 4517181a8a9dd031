/*
 * Shows a block's contents as an auto-scrolling image pager with a translucent bar laid over its
 * bottom edge. The bar holds a row of indicator dots on the right and a one-line title on the
 * left. The constructor hands the bar, the dot row and the title to an AutoViewPagerAdapter, which
 * fills them. setData sizes the pager, loads the contents into the adapter, attaches the adapter
 * as both pager adapter and page listener, and starts scrolling. onClick opens one of two
 * activities by view id.
 */
package com.lorvobex.park.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrolladapter.AutoViewPagerAdapter;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;
import com.lorvobex.park.activity.MiguLeyuanActivity;
import com.lorvobex.park.activity.MutilIntelActivity;
import com.lorvobex.park.bean.XbResourceBlock;

public class XbResBlockBannerUI extends RelativeLayout implements IBlockUI, View.OnClickListener {
	private LinearLayout pointLinear;

	private TextView guideTitle;

	private AutoScrollViewPager autoScrollView;
	private AutoViewPagerAdapter autoAdapter;
	private Activity act;
	/**
	 * View ids that onClick matches against.
	 */
	private static final int BTN_ID_GOTO_MY_LEYUAN = 1;
	private static final int BTN_ID_GOTO_CHENGGUO = 2;

	public XbResBlockBannerUI(Activity act, float uiScale) {
		super(act.getApplicationContext());
		this.act = act;
		Context context = act.getApplicationContext();

		autoScrollView = new AutoScrollViewPager(context);
		autoScrollView.setId(R.id.xbresblockturnui_gallery);
		setBackgroundColor(0xffffffff);
		addView(autoScrollView);

		// With uiScale 2 the bar gets 26 px of side padding and 13 px top and bottom.
		int paddingH = ((int) (13 * uiScale));

		RelativeLayout bottom = new RelativeLayout(context);
		bottom.setBackgroundColor(0x4d000000);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottom.setPadding(paddingH, paddingH / 2, paddingH, paddingH / 2);
		// Both views sit in this RelativeLayout, so aligning to the pager's id puts the bar on the
		// pager's bottom edge; the pager needs its id set first.
		params.addRule(ALIGN_BOTTOM, R.id.xbresblockturnui_gallery);
		bottom.setLayoutParams(params);
		addView(bottom);

		pointLinear = new LinearLayout(context);
		pointLinear.setId(R.id.xbresblockturnui_plinear);
		pointLinear.setOrientation(LinearLayout.HORIZONTAL);
		pointLinear.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(CENTER_VERTICAL);
		params2.addRule(ALIGN_PARENT_RIGHT);
		pointLinear.setLayoutParams(params2);

		bottom.addView(pointLinear);

		guideTitle = new TextView(context);
		guideTitle.setTextColor(0xffffffff);
		guideTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * uiScale);
		guideTitle.setSingleLine(true);
		guideTitle.setEllipsize(TextUtils.TruncateAt.END);
		// The wide right padding keeps the text clear of the dots placed to its right.
		guideTitle.setPadding(0, 0, paddingH * 5, 0);

		LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.addRule(CENTER_VERTICAL);
		params3.addRule(ALIGN_PARENT_LEFT);
		params3.addRule(LEFT_OF, R.id.xbresblockturnui_plinear);
		
		// Replaces WRAP_CONTENT with a fixed half-screen width.
		params3.width = Manager.getScreenWidth(act) / 2;
		guideTitle.setLayoutParams(params3);
		
		
		bottom.addView(guideTitle);
		
		// The adapter is created without content; setData supplies it later.
		autoAdapter = new AutoViewPagerAdapter(act, null, bottom, pointLinear, guideTitle);
		autoScrollView.setInterval(7000);
	}

	@Override
	public int getResType() {
		// Always 0, whatever block is set.
		return 0;
	}

	private XbResourceBlock block;

	@Override
	public void setData(XbResourceBlock block) {
		setData(block, false);
	}

	@Override
	public void setData(XbResourceBlock block,boolean needTopPadding) {
		this.block = block;
		// A null or empty block hides the banner with GONE and returns before the pager is
		// touched.
		if (block != null && block.getContents().size() > 0) {
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
			return;
		}

		int w = block.getImgWidth();

		int h = block.getImgHeight();
		
		final float uiScale = Manager.getUiScaleX(act);
		
		// Keep the image aspect ratio at full screen width when the block supplies its size
		if (block.isQuality() && block.getImgWidth() > 0 && block.getImgHeight() > 0) {
			w = LayoutParams.MATCH_PARENT;
			// Integer math multiplies before dividing; a 750x300 image on a 1080 px screen gives
			// 300*1080/750 = 432 px.
			h = h * Manager.getScreenWidth(act) / block.getImgWidth();
		} else {
			w = LayoutParams.MATCH_PARENT;
			// The fallback ignores the block's own size and uses the base banner height scaled by
			// X.
			h = (int) (XbResBlockUIData.BASE_BANNER_IMGHEIGHT * uiScale);
		}
		LayoutParams param = new LayoutParams(w, h);
		 autoScrollView.setLayoutParams(param);
	
		autoAdapter.setData(block.getContents());
		// Loops only when there is more than one item.
		autoAdapter.setInfiniteLoop(block.getContents() == null ? false : block.getContents().size() > 1 ? true : false);

		// Every call reattaches the adapter and restarts auto-scroll.
		autoScrollView.setAdapter(autoAdapter);
		autoScrollView.setOnPageChangeListener(autoAdapter);
		autoScrollView.startAutoScroll();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		Intent it;
		switch (viewId) {
		// Both ids open an activity with the same zoom transition.
		case BTN_ID_GOTO_MY_LEYUAN:
			it = new Intent(act,MiguLeyuanActivity.class);
			act.startActivity(it);
			act.overridePendingTransition(R.anim.zoom_in_enter, R.anim.zoom_in_exit);
			break;
		case BTN_ID_GOTO_CHENGGUO:
			it = new Intent(act,MutilIntelActivity.class);
			act.startActivity(it);
			act.overridePendingTransition(R.anim.zoom_in_enter, R.anim.zoom_in_exit);
			break;

		default:
			break;
		}
	}
}
