package com.lorvobex.park.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.common.ImageHelper;
import com.lorvobex.migu.R;

/**
 * Title bar of the "每日推荐" page: the child's head icon, name and age on the left (a tap opens
 * the account), a "学习成果" button and the search icon on the right.
 */
public class TodayTitleUI extends RelativeLayout implements View.OnClickListener {

	public interface Callback {
		/** Opens the learning results (多元智能). */
		public void openTeachResult();

		/** Opens the search page. */
		public void openSearch();

		/** Opens the account / family page. */
		public void openAccount();
	}

	private static final int BASE_HEIGHT = 130;
	private static final int BASE_HEAD_SIZE = 90;
	private static final int BASE_MARGINH = 24;
	private static final float BASE_NAME_TEXTSIZE = 34f;
	private static final float BASE_INFO_TEXTSIZE = 26f;
	private static final float BASE_BTN_TEXTSIZE = 28f;
	private static final int BASE_SEARCH_SIZE = 110;
	private static final int BASE_SEARCH_PADDING = 31;
	private static final int COLOR_BG = 0xff506fa5;

	private Callback callback;
	private int realHeight;

	private LinearLayout accountLayout;
	private ImageView headView;
	private TextView nameView;
	private TextView infoView;
	private TextView resultView;
	private ImageView searchView;

	/**
	 * @param hideSearch true hides the search icon
	 */
	public TodayTitleUI(Context context, float uiScale, Callback callback, boolean hideSearch) {
		super(context);
		this.callback = callback;
		setBackgroundColor(COLOR_BG);
		realHeight = (int) (BASE_HEIGHT * uiScale);
		int marginH = (int) (BASE_MARGINH * uiScale);

		// Right side: search icon
		int searchSize = (int) (BASE_SEARCH_SIZE * uiScale);
		int searchPadding = (int) (BASE_SEARCH_PADDING * uiScale);
		searchView = new ImageView(context);
		searchView.setId(View.generateViewId());
		searchView.setScaleType(ImageView.ScaleType.FIT_XY);
		searchView.setPadding(searchPadding, searchPadding, searchPadding, searchPadding);
		searchView.setImageResource(R.drawable.park_title_search);
		LayoutParams searchParams = new LayoutParams(searchSize, searchSize);
		searchParams.addRule(ALIGN_PARENT_RIGHT);
		searchParams.addRule(CENTER_VERTICAL);
		searchView.setLayoutParams(searchParams);
		searchView.setOnClickListener(this);
		searchView.setVisibility(hideSearch ? View.GONE : View.VISIBLE);
		addView(searchView);

		// Right side: learning results
		resultView = new TextView(context);
		resultView.setId(View.generateViewId());
		resultView.setText("学习成果");
		resultView.setTextColor(0xffffffff);
		resultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_BTN_TEXTSIZE * uiScale);
		resultView.setGravity(Gravity.CENTER);
		int padH = (int) (20 * uiScale);
		int padV = (int) (10 * uiScale);
		resultView.setPadding(padH, padV, padH, padV);
		GradientDrawable resultBg = new GradientDrawable();
		resultBg.setCornerRadius(30 * uiScale);
		resultBg.setStroke(Math.max(1, (int) (2 * uiScale)), 0xffffffff);
		resultBg.setColor(0x00ffffff);
		resultView.setBackground(resultBg);
		LayoutParams resultParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		resultParams.addRule(CENTER_VERTICAL);
		if (hideSearch) {
			resultParams.addRule(ALIGN_PARENT_RIGHT);
			resultParams.rightMargin = marginH;
		} else {
			resultParams.addRule(LEFT_OF, searchView.getId());
		}
		resultView.setLayoutParams(resultParams);
		resultView.setOnClickListener(this);
		addView(resultView);

		// Left side: account
		accountLayout = new LinearLayout(context);
		accountLayout.setOrientation(LinearLayout.HORIZONTAL);
		accountLayout.setGravity(Gravity.CENTER_VERTICAL);
		accountLayout.setPadding(marginH, 0, marginH, 0);
		LayoutParams accountParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		accountParams.addRule(ALIGN_PARENT_LEFT);
		accountParams.addRule(LEFT_OF, resultView.getId());
		accountLayout.setLayoutParams(accountParams);
		accountLayout.setOnClickListener(this);
		addView(accountLayout);

		int headSize = (int) (BASE_HEAD_SIZE * uiScale);
		headView = new ImageView(context);
		headView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		headView.setImageResource(R.drawable.user_head_default_child);
		headView.setLayoutParams(new LinearLayout.LayoutParams(headSize, headSize));
		accountLayout.addView(headView);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textsParams.leftMargin = (int) (16 * uiScale);
		texts.setLayoutParams(textsParams);
		accountLayout.addView(texts);

		nameView = new TextView(context);
		nameView.setTextColor(0xffffffff);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
		nameView.setSingleLine();
		nameView.setEllipsize(TruncateAt.END);
		texts.addView(nameView);

		infoView = new TextView(context);
		infoView.setTextColor(0xccffffff);
		infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_INFO_TEXTSIZE * uiScale);
		infoView.setSingleLine();
		infoView.setEllipsize(TruncateAt.END);
		texts.addView(infoView);
	}

	/**
	 * Height of the bar in pixels.
	 */
	public int getRealHeight() {
		return realHeight;
	}

	/**
	 * @param name account name
	 * @param childInfo e.g. "男宝-3岁"
	 * @param headUrl address of the child's head icon; null or "" keeps the default icon
	 */
	public void setData(String name, String childInfo, String headUrl) {
		nameView.setText(name == null ? "" : name);
		infoView.setText(childInfo == null ? "" : childInfo);
		headView.setImageResource(R.drawable.user_head_default_child);
		if (headUrl != null && headUrl.length() > 0 && !headUrl.contains("${orid}") && !headUrl.endsWith("/null.png")) {
			ImageHelper.setImageWithCache(headUrl, headView, R.drawable.user_head_default_child, false, true, 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (callback == null) {
			return;
		}
		if (v == searchView) {
			callback.openSearch();
		} else if (v == resultView) {
			callback.openTeachResult();
		} else if (v == accountLayout) {
			callback.openAccount();
		}
	}
}
