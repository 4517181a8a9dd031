package com.lorvobex.park.ui;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.bean.TodayBlock;
import com.lorvobex.xingbook.bean.XingBookBean;

/**
 * One block of the "today" page: a header row (type icon, block name and the intelligence the
 * block trains) of 92 base units, then the card that the subclass builds in createContentLayout()
 * (placed with a top margin of 92 base units), then an optional divider at the bottom.
 */
public abstract class TodayBaseBlockItemUI extends RelativeLayout {

	/**
	 * What the cards of the today page can ask their host to do.
	 */
	public interface Callback {
		/** Opens a downloaded book for reading. */
		public void openXingbook(XingBookBean book);

		/** Opens the detail page of a book. */
		public void openXingbookDetail(XingBookBean book);
	}

	private static final int BASE_HEADER_HEIGHT = 92;
	private static final int BASE_ICON_SIZE = 48;
	private static final int BASE_MARGINH = 26;
	private static final float BASE_NAME_TEXTSIZE = 34f;
	private static final float BASE_INTEL_TEXTSIZE = 26f;
	private static final int BASE_BOTTOM_SPACE = 26;

	protected float uiScale;
	protected Callback callback;
	/** The card; created by createContentLayout() and added by it to this view. */
	protected RelativeLayout contentLayout;

	private ImageView typeIcon;
	private TextView nameText;
	private TextView intelText;
	private View bottomLine;

	public TodayBaseBlockItemUI(Context context, float uiScale, Callback callback) {
		super(context);
		this.uiScale = uiScale;
		this.callback = callback;
		setBackgroundColor(0xffffffff);

		int headerHeight = (int) (BASE_HEADER_HEIGHT * uiScale);
		int marginH = (int) (BASE_MARGINH * uiScale);

		RelativeLayout header = new RelativeLayout(context);
		header.setPadding(marginH, 0, marginH, 0);
		header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		addView(header);

		int iconSize = (int) (BASE_ICON_SIZE * uiScale);
		typeIcon = new ImageView(context);
		typeIcon.setId(View.generateViewId());
		typeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
		iconParams.addRule(CENTER_VERTICAL);
		typeIcon.setLayoutParams(iconParams);
		header.addView(typeIcon);

		intelText = new TextView(context);
		intelText.setId(View.generateViewId());
		intelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_INTEL_TEXTSIZE * uiScale);
		intelText.setTextColor(0xff999999);
		intelText.setSingleLine();
		LayoutParams intelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		intelParams.addRule(ALIGN_PARENT_RIGHT);
		intelParams.addRule(CENTER_VERTICAL);
		intelText.setLayoutParams(intelParams);
		header.addView(intelText);

		nameText = new TextView(context);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
		nameText.setTextColor(0xff333333);
		nameText.setSingleLine();
		nameText.setEllipsize(TruncateAt.END);
		nameText.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameParams.addRule(RIGHT_OF, typeIcon.getId());
		nameParams.addRule(LEFT_OF, intelText.getId());
		nameParams.addRule(CENTER_VERTICAL);
		nameParams.leftMargin = (int) (12 * uiScale);
		nameText.setLayoutParams(nameParams);
		header.addView(nameText);

		createContentLayout();

		// Bottom space and divider under the card.
		if (contentLayout != null) {
			if (contentLayout.getId() == View.NO_ID) {
				contentLayout.setId(View.generateViewId());
			}
			bottomLine = new View(context);
			bottomLine.setBackgroundColor(0xffe5e5e5);
			LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) (2 * uiScale)));
			lineParams.addRule(BELOW, contentLayout.getId());
			lineParams.topMargin = (int) (BASE_BOTTOM_SPACE * uiScale);
			bottomLine.setLayoutParams(lineParams);
			addView(bottomLine);
		}
	}

	/**
	 * Builds the card into contentLayout and adds it to this view.
	 */
	public abstract void createContentLayout();

	/**
	 * Shows a block; hides this view when the block does not suit the card.
	 */
	public abstract void setData(TodayBlock todayBlock, boolean hasBottomLine);

	/**
	 * Fills the header for the block now shown.
	 */
	protected void onDataChange(int resType, String name, String firstIntelName, boolean hasBottomLine) {
		typeIcon.setImageResource(XbResourceType.getIconResId(resType));
		nameText.setText(name == null ? XbResourceType.getTypeName(resType) : name);
		if (firstIntelName == null || firstIntelName.length() == 0) {
			intelText.setVisibility(View.GONE);
		} else {
			intelText.setVisibility(View.VISIBLE);
			intelText.setText("培养" + firstIntelName);
		}
		if (bottomLine != null) {
			bottomLine.setVisibility(hasBottomLine ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Width of the card's border in pixels: 2 base units, at least one pixel.
	 */
	protected int getBorderWidth() {
		return Math.max(1, (int) (2 * uiScale));
	}
}
