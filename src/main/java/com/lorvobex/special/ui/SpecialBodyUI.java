/*
 * Builds both pages once in the constructor and keeps them in the pages array, so the ViewPager
 * adapter hands out the same two scroll views every time. Tab highlighting is kept in step from
 * two sides: a tap on a tab moves the pager and highlights it, and a swipe reaches selectTab
 * through the page change listener. setData can be called again at any time; it refills the brief
 * page and rebuilds the content list from a mixed list, holding each block title back until the
 * first resource that is actually listed after it.
 */
package com.lorvobex.special.ui;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.bean.XbResourceBlockTitle;
import com.lorvobex.special.bean.SpecialBean;

import java.util.ArrayList;

/**
 * Body of the monthly package detail page: puts the two tabs "简介" (brief) / "内容" (content) into the
 * tab bar given by the UI, and two pages into the ViewPager: the brief page (SpecialBodyBriefUI) and
 * the content page (titles and resource lists of the package's blocks; tapping a resource opens it by
 * type).
 */
public class SpecialBodyUI extends LinearLayout {

	/**
	 * Base sizes in pixels at scale 1, multiplied by uiScale.
	 */
	private static final int BASE_TAB_HEIGHT = 100;
	private static final int BASE_TAB_TEXTSIZE = 30;
	private static final int BASE_INDICATOR_HEIGHT = 6;
	private static final int BASE_PADDING = 30;
	private static final int BASE_ICON_SIZE = 140;
	private static final int COLOR_SELECTED = 0xff506fa5;
	private static final int COLOR_NORMAL = 0xff333333;

	private Activity act;
	private float uiScale;
	private ViewPager viewPager;
	/**
	 * Filled by makeTab at index 0 and 1; they stay null when no tab bar is given, which selectTab
	 * skips.
	 */
	private TextView[] tabTexts = new TextView[2];
	private View[] tabIndicators = new View[2];
	private SpecialBodyBriefUI briefUI;
	private LinearLayout contentList;
	/**
	 * Index 0 wraps the brief page and index 1 the content list; the adapter's count and positions
	 * follow this array.
	 */
	private View[] pages = new View[2];

	public SpecialBodyUI(Activity act, float uiScale, ViewPager viewPager, LinearLayout tabView) {
		super(act);
		this.act = act;
		this.uiScale = uiScale;
		this.viewPager = viewPager;
		setOrientation(VERTICAL);

		// Tabs
		if (tabView != null) {
			tabView.setOrientation(LinearLayout.VERTICAL);
			tabView.setBackgroundColor(Color.WHITE);
			// The tabs share one row of fixed height, e.g. 100 px at scale 1.
			LinearLayout tabRow = new LinearLayout(act);
			tabRow.setOrientation(HORIZONTAL);
			tabRow.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (BASE_TAB_HEIGHT * uiScale)));
			tabRow.addView(makeTab(0, "简介"));
			tabRow.addView(makeTab(1, "内容"));
			tabView.addView(tabRow);
		}

		// The two pages
		briefUI = new SpecialBodyBriefUI(act, uiScale);
		// Each page is wrapped in its own scroll view so it scrolls independently of the other.
		pages[0] = wrapInScroll(briefUI);
		contentList = new LinearLayout(act);
		contentList.setOrientation(VERTICAL);
		int padding = (int) (BASE_PADDING * uiScale);
		contentList.setPadding(padding, 0, padding, padding);
		pages[1] = wrapInScroll(contentList);

		// Without a pager the pages are still built and setData still fills them, but nothing
		// shows them.
		if (viewPager != null) {
			viewPager.setAdapter(new PagerAdapter() {
				@Override
				public int getCount() {
					return pages.length;
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					// Pages are reused, so a page is added only when it has no parent; adding a
					// view that already has a parent throws.
					View page = pages[position];
					if (page.getParent() == null) {
						container.addView(page);
					}
					return page;
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					// Removing the view here lets instantiateItem add the same instance again
					// later.
					container.removeView((View) object);
				}

				@Override
				public CharSequence getPageTitle(int position) {
					return position == 0 ? "简介" : "内容";
				}
			});
			// Swipes reach selectTab only through this listener; a tap calls it directly as well,
			// which sets the same colours twice.
			viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					selectTab(position);
				}
			});
		}
		// Starts with the first tab highlighted, matching the pager's initial item 0.
		selectTab(0);
	}

	private View wrapInScroll(View child) {
		NestedScrollView scroll = new NestedScrollView(act);
		// fillViewport stretches a short child to the full page height so the white background
		// covers the page.
		scroll.setFillViewport(true);
		scroll.setBackgroundColor(Color.WHITE);
		scroll.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The child wraps its height so it can grow taller than the scroll view and be scrolled.
		scroll.addView(child, new NestedScrollView.LayoutParams(
				NestedScrollView.LayoutParams.MATCH_PARENT, NestedScrollView.LayoutParams.WRAP_CONTENT));
		return scroll;
	}

	private View makeTab(final int index, String text) {
		LinearLayout tab = new LinearLayout(act);
		tab.setOrientation(VERTICAL);
		tab.setGravity(Gravity.CENTER_HORIZONTAL);
		// Width 0 with weight 1 splits the row evenly between the two tabs.
		tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewPager != null) {
					viewPager.setCurrentItem(index);
				}
				selectTab(index);
			}
		});

		TextView tv = new TextView(act);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TAB_TEXTSIZE * uiScale);
		// The text takes the height left above the indicator (height 0, weight 1) and is centered
		// in it.
		tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		tab.addView(tv);

		View indicator = new View(act);
		// The indicator is a 120 x 6 px bar at scale 1 under the text; selectTab toggles its
		// visibility.
		LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(
				(int) (120 * uiScale), (int) (BASE_INDICATOR_HEIGHT * uiScale));
		indicator.setLayoutParams(ip);
		indicator.setBackgroundColor(COLOR_SELECTED);
		tab.addView(indicator);

		tabTexts[index] = tv;
		tabIndicators[index] = indicator;
		return tab;
	}

	private void selectTab(int index) {
		for (int i = 0; i < tabTexts.length; i++) {
			if (tabTexts[i] == null) {
				continue;
			}
			tabTexts[i].setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
			// INVISIBLE rather than GONE keeps the bar's space, so the text does not shift when
			// the selection changes.
			tabIndicators[i].setVisibility(i == index ? VISIBLE : INVISIBLE);
		}
	}

	/**
	 * @param data detail data: block titles (XbResourceBlockTitle), blocks (XbResourceBlock) or resources
	 * @param special the monthly package itself; only shown in the brief, not listed in the content
	 */
	public void setData(ArrayList<Object> data, SpecialBean special) {
		// The brief page gets the package itself; the content list is then rebuilt from scratch.
		briefUI.setData(special);
		contentList.removeAllViews();
		// A title waits here until a resource is actually added, and a later title replaces a
		// pending one; e.g. [title A, SpecialBean, title B, book] shows only B above the book.
		String pendingTitle = null;
		int count = 0;
		if (data != null) {
			for (Object obj : data) {
				if (obj instanceof XbResourceBlockTitle) {
					pendingTitle = ((XbResourceBlockTitle) obj).getTitle();
				} else if (obj instanceof XbResourceBlock) {
					for (XbResource res : ((XbResourceBlock) obj).getContents()) {
						if (addResource(res, pendingTitle)) {
							pendingTitle = null;
							count++;
						}
					}
				} else if (obj instanceof XbResource) {
					if (addResource((XbResource) obj, pendingTitle)) {
						pendingTitle = null;
						count++;
					}
				}
			}
		}
		// count rises only for resources that were added, so a list holding just titles or
		// SpecialBeans also shows the empty text.
		if (count == 0) {
			TextView empty = new TextView(act);
			empty.setText("暂无内容");
			empty.setTextColor(0xff999999);
			empty.setGravity(Gravity.CENTER);
			empty.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * uiScale);
			int p = (int) (BASE_PADDING * uiScale);
			empty.setPadding(0, p * 2, 0, p * 2);
			contentList.addView(empty);
		}
	}

	/**
	 * Appends one resource (and the group title not yet shown); the monthly package itself is not appended
	 */
	private boolean addResource(final XbResource res, String title) {
		// Packages are skipped because the package is shown on the brief page; returning false
		// keeps the pending title for the next resource.
		if (res == null || res instanceof SpecialBean) {
			return false;
		}
		int padding = (int) (BASE_PADDING * uiScale);
		// An empty title adds no heading, but it is still cleared by the caller once this resource
		// is added.
		if (title != null && title.length() > 0) {
			TextView titleView = new TextView(act);
			titleView.setText(title);
			titleView.setTextColor(0xff333333);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * uiScale);
			titleView.getPaint().setFakeBoldText(true);
			titleView.setPadding(0, padding, 0, padding / 3);
			contentList.addView(titleView);
		}

		LinearLayout row = new LinearLayout(act);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(0, padding / 3, 0, padding / 3);
		// The listener captures res, so a tap opens this resource through XbResourceType according
		// to its type.
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				XbResourceType.startResourceActivity(act, res);
			}
		});

		ImageView icon = new ImageView(act);
		icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		icon.setBackgroundColor(0xffeeeeee);
		int iconSize = (int) (BASE_ICON_SIZE * uiScale);
		icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
		row.addView(icon);
		// The icon is loaded only for resources with an orid; others keep the grey background.
		if (res.getOrid() != null) {
			ImageHelper.setImageWithCache(res.getThumbUrl(false), icon, -1, false, true, 0);
		}

		LinearLayout texts = new LinearLayout(act);
		texts.setOrientation(VERTICAL);
		// Width 0 with weight 1 gives the texts all the width left after the icon and margin, so a
		// long name ellipsizes inside the row.
		LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		tp.leftMargin = padding / 2;
		texts.setLayoutParams(tp);
		row.addView(texts);

		TextView name = new TextView(act);
		name.setText(res.getName() == null ? "" : res.getName());
		name.setTextColor(0xff333333);
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * uiScale);
		name.setSingleLine();
		name.setEllipsize(TextUtils.TruncateAt.END);
		texts.addView(name);

		String brief = res.getBrief();
		// Null, empty and "-" briefs add no line, leaving the name alone in the row.
		if (brief != null && brief.length() > 0 && !"-".equals(brief)) {
			TextView briefView = new TextView(act);
			briefView.setText(brief);
			briefView.setTextColor(0xff999999);
			briefView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * uiScale);
			briefView.setMaxLines(2);
			briefView.setEllipsize(TextUtils.TruncateAt.END);
			texts.addView(briefView);
		}
		contentList.addView(row);

		// A 1 px divider follows every row, the last one included.
		View line = new View(act);
		line.setBackgroundColor(0xffedebec);
		line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		contentList.addView(line);
		return true;
	}
}
