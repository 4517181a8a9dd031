/*
 * Builds the fixed-height top bar of a main screen: a centred white title, a rounded segmented row
 * of module tabs below it, a back icon on the left and a search icon on the right, all sized as
 * design pixels times uiScale. setData fills the segments and reports the initial choice through
 * Callback.clickItem with an animation time of 150, while taps and setSelected report later
 * choices with 0. selectedIndex and the items list hold the segment state these paths share. In
 * child-app mode the back and search icons are hidden and, for qualifying identities, a button is
 * added that sends the user to the app's store page or a download address.
 */
package com.lorvobex.park.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.common.Identify;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;
import com.lorvobex.park.common.Constant;
import com.lorvobex.park.ui.ParkUIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 功能：主界面标题栏
 */
public class CommonMainTitleUI extends RelativeLayout implements View.OnClickListener {
	private static final int BASE_HEIGHT = 170;
	private static final int COLOR_BG = 0xff506fa5;
	private static final int BASE_BACK_PH = 25;
	private static final int BASE_BACK_PV = 62;
	private static final int BASE_BACK_WIDTH = 82;
	private static final int BASE_BACK_HEIGHT = 170;
	private static final int BASE_SEARCH_PH = 25;
	private static final int BASE_SEARCH_PV = 61;
	private static final int BASE_SEARCH_WIDTH = 97;
	private static final int BASE_SEARCH_HEIGHT = 170;
	private static final int BASE_TITLE_TEXTSIZE = 40;
	private static final int BASE_TITLE_TOP=23;
	private static final int COLOR_TAG_NORMAL_TEXTCOLOR = 0xffffffff;
	/**
	 * The tab colours form two inverted pairs: a selected segment shows bar-coloured text on
	 * white, an unselected one white text on the bar colour; -1 as an ARGB int is opaque white.
	 */
	private static final int COLOR_TAG_SELECTED_TEXTCOLOR = COLOR_BG;
	private static final int COLOR_TAG_NORMAL_TEXTBG = COLOR_TAG_SELECTED_TEXTCOLOR;
	private static final int COLOR_TAG_SELECTED_TEXTBG = COLOR_TAG_NORMAL_TEXTCOLOR;
	private static final int COLOR_TAG_BG_COLOR = -1;
	private static final int BASE_TAG_WIDTH = 564;
	private static final int BASE_TAG_HEIGHT = 64;
	private static final int BASE_TAG_RADIUS = 15;
	private static final int BASE_TAG_BODER = 2;
	private static final int BASE_TAG_TOP = 82;
	private static final int BASE_TAG_TEXTSIZE = 30;
	private float uiScale;
	private Activity act;
	private TextView title;
	private LinearLayout tagLayout;
	private ImageView back;
	private ImageView search;
	private ArrayList<TextView> items;
	/**
	 * -1 means no segment is selected; setData resets it to -1 before rebuilding.
	 */
	private int selectedIndex = -1;
	private Callback callback;
	private boolean hideSearch = false;

	@SuppressLint("NewApi")
	public CommonMainTitleUI(Activity act, float uiScale, Callback callback,
			boolean hideSearch) {
		// Child views use the application context, while act is kept for starting activities, the
		// package manager and analytics.
		super(act.getApplicationContext());
		this.act = act;
		this.uiScale = uiScale;
		this.callback = callback;
		this.hideSearch = hideSearch;
		setBackgroundColor(COLOR_BG);
		items = new ArrayList<TextView>();
		// 布局
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (BASE_HEIGHT * uiScale));
		params.addRule(ALIGN_PARENT_TOP);
		// Pins the bar to the top when the parent is a RelativeLayout; setup adds the view with
		// exactly these params.
		setLayoutParams(params);
		// 内容
		Context context = act.getApplicationContext();
		// 标题
		int top=(int) (BASE_TITLE_TOP*uiScale);
		int width=LayoutParams.WRAP_CONTENT;
		int height=LayoutParams.WRAP_CONTENT;
		float textSize=BASE_TITLE_TEXTSIZE*uiScale;
		title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		title.setTextColor(0xFFFFFFFF);
		LayoutParams params1 = new LayoutParams(width, height);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.topMargin=top;
		title.setLayoutParams(params1);
		addView(title);
		// 模块标签栏
		width=(int) (BASE_TAG_WIDTH*uiScale);
		height=(int) (BASE_TAG_HEIGHT*uiScale);
		top=(int) (BASE_TAG_TOP*uiScale);
		int border=(int) (BASE_TAG_BODER*uiScale);
		// The segment border is at least 2 px; it serves as the container padding and as the gap
		// between segments, where the white container background shows through as dividers.
		if(border<BASE_TAG_BODER)
			border=BASE_TAG_BODER;
		int defaultRadius= (int) (BASE_TAG_RADIUS*uiScale);
		tagLayout = new LinearLayout(context);
		tagLayout.setOrientation(LinearLayout.HORIZONTAL);
		tagLayout.setPadding(border, border, border, border);
		// View.setBackground exists only from API 16, so older devices get the same drawable
		// through the deprecated setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			tagLayout.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0,
					0x00ffffff, defaultRadius, COLOR_TAG_BG_COLOR));
		else
			tagLayout.setBackground(ParkUIUtils.getGradientDrawable(0, 0x00ffffff,
					defaultRadius, COLOR_TAG_BG_COLOR));
		params1= new LayoutParams(width, height);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.topMargin=top;
		tagLayout.setLayoutParams(params1);
		addView(tagLayout);
		// 标题按钮
		// 返回键
		width=(int) (BASE_BACK_WIDTH*uiScale);
		height=(int) (BASE_BACK_HEIGHT*uiScale);
		int padH=(int) (BASE_BACK_PH*uiScale);
		int padV=(int) (BASE_BACK_PV*uiScale);
		back=new ImageView(context);
		back.setScaleType(ImageView.ScaleType.FIT_XY);
		back.setPadding(padH, padV, padH, padV);
		back.setImageResource(R.drawable.park_title_back);
		params1= new LayoutParams(width, height);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		back.setLayoutParams(params1);
		back.setOnClickListener(this);
		addView(back);
		// 搜索键
		width=(int) (BASE_SEARCH_WIDTH*uiScale);
		height=(int) (BASE_SEARCH_HEIGHT*uiScale);
		padH=(int) (BASE_SEARCH_PH*uiScale);
		padV=(int) (BASE_SEARCH_PV*uiScale);
		search=new ImageView(context);
		search.setScaleType(ImageView.ScaleType.FIT_XY);
		search.setPadding(padH, padV, padH, padV);
		search.setImageResource(R.drawable.park_title_search);
		params1= new LayoutParams(width, height);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		search.setLayoutParams(params1);
		search.setOnClickListener(this);
		addView(search);
		if(hideSearch)
			search.setVisibility(View.GONE);
		if (Constant.isChildApp()) {
			back.setVisibility(View.GONE);
			search.setVisibility(View.GONE);
			Identify id=Manager.getIdentify();
			// The extra button appears only when an identity is present and its mini version is
			// above the fixed threshold written here.
			boolean showBut = id != null && id.getVersion().getVersionMini() > 20160811;
			if (showBut) {
				ImageView loginOut = new ImageView(context);
				width = (int) (97 * uiScale);
				height = (int) (170 * uiScale);
				padH = (int) (18 * uiScale);
				padV = (int) (55 * uiScale);
				loginOut.setScaleType(ImageView.ScaleType.FIT_XY);
				loginOut.setPadding(padH, padV, padH, padV);
				loginOut.setImageResource(R.drawable.park_title_downpark);
				params1 = new LayoutParams(width, height);
				params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				loginOut.setLayoutParams(params1);
				loginOut.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// First tries the store details page for this app's package; if no app
						// handles that intent or the package lookup fails, it builds a download
						// address from the app's ids and version code, opens it with any app that
						// views it, and gives up quietly if that fails too.
						try {
							PackageManager manager = act.getPackageManager();
							PackageInfo info = manager.getPackageInfo(
									act.getPackageName(), 0);
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id="
											+ info.packageName));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							act.startActivity(intent);
							act.overridePendingTransition(
									R.anim.slidein_rtl,
									R.anim.slideout_rtl);
						} catch (ActivityNotFoundException e) {
							String url = Constant.APK_URL + "?pid="
									+ Constant.PID + "&suberId="
									+ Manager.getIdentify().getUid() + "&versionCode="
									+ Manager.getIdentify().getVersion().getVersionCode()
									+ "&did=" + Manager.getIdentify().getDid()
									+ "&appId=" + 100;
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							try {
								act.startActivity(intent);
							} catch (ActivityNotFoundException e1) {
							}
						} catch (PackageManager.NameNotFoundException e) {
							String url = Constant.APK_URL + "?pid="
									+ Constant.PID + "&suberId="
									+ Manager.getIdentify().getUid() + "&versionCode="
									+ Manager.getIdentify().getVersion().getVersionCode()
									+ "&did=" + Manager.getIdentify().getDid()
									+ "&appId=" + 100;
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							try {
								act.startActivity(intent);
							} catch (ActivityNotFoundException e1) {
							}
						}
					}
				});
				addView(loginOut);
			}
		}
	}

	/**
	 * Creates a bare bar: no child views are built, and fields such as items and callback stay
	 * unset.
	 */
	public CommonMainTitleUI(Context context) {
		super(context);
	}

	/**
	 * 添加显示在右边的view，仅在隐藏搜索键时可用
	 */
	public boolean addOptionView(View view) {
		// Allowed only while search is hidden, since the search icon also aligns to the right
		// edge; a view with RelativeLayout params keeps its size and gains the right-alignment
		// rule, any other view gets wrap-content width and full bar height.
		if (hideSearch) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp instanceof LayoutParams) {
				((LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				view.setLayoutParams(params);
			}
			addView(view);
			return true;
		}
		System.err
				.println("CommonMainTitleUI.addOptionView can't add this view when hideSearch=false");
		return false;
	}

	/**
	 * 设置标题和模块
	 * 
	 * @param title
	 * @param selectedIndex
	 * @param modules
	 */
	@SuppressLint("NewApi")
	public void setData(String title, int selectedIndex, String... modules) {
		this.title.setText(title);
		int tagSize = modules != null ? modules.length : 0;
		// Selection and old segments are cleared first, so an empty modules list leaves the new
		// title, no segments and selectedIndex at -1, with no callback.
		this.selectedIndex = -1;
		items.clear();
		tagLayout.removeAllViews();
		if (tagSize == 0)
			return;
		float textSize = BASE_TAG_TEXTSIZE * uiScale;
		int border=(int) (BASE_TAG_BODER*uiScale);
		if(border<BASE_TAG_BODER)
			border=BASE_TAG_BODER;
		int defaultRaduis=(int) (BASE_TAG_RADIUS*uiScale);
		// With weightSum equal to the count, width 0 and weight 1, every segment gets the same
		// share of the row.
		tagLayout.setWeightSum(tagSize);
		int tagH=(int) (BASE_TAG_HEIGHT*uiScale);
		// tag样式
		int[][] states = new int[][] { new int[] { android.R.attr.state_selected }, new int[] { }};
		ColorStateList colorlist=new ColorStateList(states, new int[] { COLOR_TAG_SELECTED_TEXTCOLOR,COLOR_TAG_NORMAL_TEXTCOLOR });
		for (int i = 0; i < tagSize; i++) {
			TextView tv = new TextView(getContext());
			items.add(tv);
			tv.setTag(i);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tv.setTextColor(colorlist);
			StateListDrawable drawable=new StateListDrawable();
			// Only the end segments get non-zero corner radii, placed on each one's outer side to
			// match the rounded container; a single segment takes this first branch.
			if(i==0){
				float[] radius=new float[]{defaultRaduis,defaultRaduis,0,0,0,0,defaultRaduis,defaultRaduis};
				drawable.addState(new int[]{ android.R.attr.state_selected }, ParkUIUtils.getGradientDrawable(0, 0x00ffffff, radius, COLOR_TAG_BG_COLOR));
				drawable.addState(new int[]{ }, ParkUIUtils.getGradientDrawable(0, 0x00ffffff, radius, COLOR_TAG_NORMAL_TEXTBG));
			}else if(i==tagSize-1){
				float[] radius=new float[]{0,0,defaultRaduis,defaultRaduis,defaultRaduis,defaultRaduis,0,0};
				drawable.addState(new int[]{ android.R.attr.state_selected }, ParkUIUtils.getGradientDrawable(0, 0x00ffffff, radius, COLOR_TAG_BG_COLOR));
				drawable.addState(new int[]{ }, ParkUIUtils.getGradientDrawable(0, 0x00ffffff, radius, COLOR_TAG_NORMAL_TEXTBG));
			}else{
				int radius=0;
				drawable.addState(new int[]{ android.R.attr.state_selected }, ParkUIUtils.getGradientDrawable(0, 0x00ffffff, radius, COLOR_TAG_BG_COLOR));
				drawable.addState(new int[]{ }, ParkUIUtils.getGradientDrawable(0, 0x00ffffff, radius, COLOR_TAG_NORMAL_TEXTBG));
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
				tv.setBackgroundDrawable(drawable);
			else
				tv.setBackground(drawable);
			// The height subtracts the top and bottom padding so segments fit inside the border:
			// at uiScale 1 that is 64 - 2*2 = 60 px.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,tagH-border*2);
			params.weight = 1;
			if(i>0)
				params.leftMargin=border;
			tv.setLayoutParams(params);
			tagLayout.addView(tv);
			tv.setOnClickListener(this);
		}
		// Text and selection are applied once every segment exists; an out-of-range selectedIndex
		// leaves all segments unselected but is still stored and reported.
		for(int i=0;i<tagSize;i++){
			items.get(i).setText(modules[i]);
			items.get(i).setSelected(selectedIndex==i);
		}
		this.selectedIndex=selectedIndex;
		// The initial report passes 150 as the animation time, unlike the 0 used for taps and
		// setSelected.
		callback.clickItem(selectedIndex,150);
	}

	/**
	 * 快速搭建
	 * 
	 * @param act
	 * @param parent
	 * @param uiScale
	 */
	public static CommonMainTitleUI setup(Activity act, RelativeLayout parent,
			float uiScale, Callback callback) {
		// Adds the bar to parent using the layout params set in the constructor, with the search
		// icon shown.
		CommonMainTitleUI ui = new CommonMainTitleUI(act, uiScale, callback,
				false);
		parent.addView(ui);
		return ui;
	}

	/**
	 * 快速搭建+是否需要search隐藏
	 * 
	 * @param act
	 * @param parent
	 * @param uiScale
	 * @param hideSearch
	 *            true隐藏搜索 | false 显示搜索
	 */
	public static CommonMainTitleUI setup(Activity act, RelativeLayout parent,
			float uiScale, Callback callback, boolean hideSearch) {
		CommonMainTitleUI ui = new CommonMainTitleUI(act, uiScale, callback,
				hideSearch);
		parent.addView(ui);
		return ui;
	}

	@Override
	public void onClick(View v) {
		// Back and search are told apart by identity; any other view is treated as a segment only
		// if its tag is an Integer index.
		if (v.equals(back)) {
			callback.clickBack();
		} else if (v.equals(search)) {
			MobclickAgent.onEvent(act, "clickMybookSearch");
			callback.clickSearch();
		} else {
			Object tag = v.getTag();
			if (tag == null || !(tag instanceof Integer)) {
				return;
			}

			if (items != null) {
				int len = items.size();
				int index = (Integer) tag;
				if (index < len) {
					// The first three segment positions each log their own MobclickAgent event;
					// later positions log nothing.
					switch (index) {
					case 0:
						MobclickAgent.onEvent(act, "clickMybookSpecial");
						break;
					case 1:
						MobclickAgent.onEvent(act, "clickMybookFeatured");
						break;
					case 2:
						MobclickAgent.onEvent(act, "clickMybookAll");
						break;
					}
					// The callback runs before selectedIndex changes, so getSelectedIndex inside
					// it still returns the previous choice; tapping the current segment reports it
					// again.
					callback.clickItem(index,0);
					selectedIndex = index;
					for (int i = 0; i < len; i++)
						items.get(i).setSelected(i == index);
				}
			}
		}
	}

	/**
	 * 获取当前选中index
	 * 
	 * @return
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * 更改选中index
	 * 
	 * @param index
	 */
	public void setSelected(int index) {
		int len = items.size();
		// Unlike a tap, an out-of-range index or the current one is ignored and reports nothing.
		if (index < 0 || index >= len || index == selectedIndex)
			return;
		callback.clickItem(index,0);
		selectedIndex = index;
		for (int i = 0; i < len; i++)
			items.get(i).setSelected(i == index);
	}

	public static interface Callback {
		/**
		 * 返回键
		 */
		public void clickBack();

		/**
		 * 搜索键
		 */
		public void clickSearch();

		/**
		 * item的点击事件
		 * 
		 * @param index
		 *            对应的index
		 * @param animT
		 *            0代表无动画执行,大于0代表动画执行时间
		 */
		public void clickItem(int index,int animT);
	}
}
