/*
 * Builds one scaled tile for an audio album and fills it from data. The tile shows a square
 * thumbnail with overlays for a download tag, a selection marker, a translucent strip holding an
 * icon and the album's point string, and a play icon, with the name below. The constructor calls
 * setupView once to create every child, sizing each from a base pixel value times uiScale; setData
 * later fills them from an XbResource that must be an AudioAlbum, and hides the whole tile
 * otherwise. When an ISelectInterface is supplied, the tile can run in select mode, where a click
 * toggles the album's selection by orid instead of opening it.
 */
package com.lorvobex.audio.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.bean.XbResource;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.XbResBlockUIData;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.park.ui.ISelectInterface;

public class BlockAudioItemUI_Series extends RelativeLayout implements
		IXbResUI, View.OnClickListener {
	/**
	 * Stays null with the three-argument constructor; null disables select mode everywhere, so
	 * clicks always open the album and setData controls the download tag.
	 */
	private ISelectInterface selectInterface = null;

	/**
	 * Base sizes are unscaled pixels; each is multiplied by uiScale and truncated to int, so a
	 * uiScale of 1.5 gives a 330 by 330 thumbnail.
	 */
	private final static int BASE_THUMB_WIDTH = 220;
	private final static int BASE_THUMB_HEIGHT = 220;
	private final static int BASE_NAME_PADDINGV = 24;

	private final static int BASE_INFO_PADDING = 6;
	/**
	 * ARGB color whose alpha is 0x4d out of 0xff, a black that is roughly 30 percent opaque, so
	 * the thumbnail shows through the info strip.
	 */
	private final static int COLOR_INFO_BGCOLOR = 0x4d000000;

	private final static int BASE_PLAYICON_MARGIN = 8;

	private final static int BASE_SELECTER_SIZE = 42;

	private final static int BASE_DOWNTAG_SIZE = 60;

	private final static int BASE_NAME_TEXTSIZE = 28;
	private final static int COLOR_NAME_TEXTCOLOR = 0xff666666;
	private final static int BASE_INFO_TEXTSIZE = 28;
	private final static int COLOR_INFO_TEXTCOLOR = 0xffffffff;

	private final static int BASE_PLAYICON_SIZE = 60;

	private Context context = null;
	private View topPaddingView = null;
	private ImageView thumbView = null;
	private View downTag = null;
	private View selectorView = null;
	private TextView nameView = null;
	private TextView pointView = null;

	/**
	 * Set only by setData; while it is null, onClick does nothing.
	 */
	private AudioAlbum album = null;

	public BlockAudioItemUI_Series(Context context, float uiScale,
			boolean needPaddingH) {
		super(context);

		this.context = context;

		// setupView must run after the fields are assigned, because it reads context and
		// selectInterface; this is why the four-argument constructor assigns selectInterface
		// first.
		setupView(uiScale, needPaddingH);
	}

	public BlockAudioItemUI_Series(Context context, float uiScale,
			boolean needPaddingH, ISelectInterface selectInterface) {
		super(context);

		this.context = context;
		this.selectInterface = selectInterface;

		setupView(uiScale, needPaddingH);
	}

	/**
	 * Each call adds another full set of child views, so it is meant to run once, from a
	 * constructor.
	 */
	public void setupView(float uiScale, boolean needPaddingH) {
		this.setOnClickListener(this);

		if (needPaddingH) {
			int paddingH = (int) (XbResBlockUIData.BASE_MARGINH * uiScale);
			setPadding(paddingH, 0, paddingH, 0);
		}

		LayoutParams params;

		// This spacer is 1 px wide and BASE_MARGINV * uiScale high, and it starts GONE; the
		// thumbnail is laid out below it, so setData can push the whole tile down by showing it.
		topPaddingView = new View(context);
		topPaddingView.setId(R.id.blockui_toppadding);
		params = new LayoutParams(1,
				(int) (XbResBlockUIData.BASE_MARGINV * uiScale));
		topPaddingView.setLayoutParams(params);
		topPaddingView.setVisibility(View.GONE);
		addView(topPaddingView);

		// Its id is the anchor for every overlay and for the name. FIT_XY stretches the image to
		// the square, and the gray background shows until the image arrives.
		thumbView = new ImageView(context);
		thumbView.setId(R.id.videoitemui_thumb);
		thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
		thumbView.setBackgroundColor(Color.LTGRAY);
		params = new LayoutParams((int) (BASE_THUMB_WIDTH * uiScale),
				(int) (BASE_THUMB_HEIGHT * uiScale));
		params.addRule(RelativeLayout.BELOW, R.id.blockui_toppadding);
		thumbView.setLayoutParams(params);
		addView(thumbView);

		// The download tag is pinned to the thumbnail's top-right corner and starts hidden.
		int downTagSize = (int) (BASE_DOWNTAG_SIZE * uiScale);
		downTag = new View(context);
		downTag.setBackgroundResource(R.drawable.park_audio_series_downtag);
		params = new LayoutParams(downTagSize, downTagSize);
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.videoitemui_thumb);
		params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
		downTag.setLayoutParams(params);
		downTag.setVisibility(View.GONE);
		addView(downTag);

		// The selection marker sits at the top-left, inset by 10 * uiScale; setData decides
		// whether it is visible.
		selectorView = new View(context);
		selectorView
				.setBackgroundResource(R.drawable.park_mydownload_selector_icon);
		int selectorSize = (int) (BASE_SELECTER_SIZE * uiScale);
		params = new LayoutParams(selectorSize, selectorSize);
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.videoitemui_thumb);
		params.addRule(RelativeLayout.ALIGN_LEFT, R.id.videoitemui_thumb);
		params.leftMargin = params.topMargin = (int) (10 * uiScale);
		selectorView.setLayoutParams(params);
		addView(selectorView);

		// The strip spans the thumbnail's width along its bottom edge and holds the icon and the
		// point text.
		RelativeLayout infoLayout = new RelativeLayout(context);
		int padding = (int) (BASE_INFO_PADDING * uiScale);
		infoLayout.setPadding(padding, padding, padding, padding);
		infoLayout.setBackgroundColor(COLOR_INFO_BGCOLOR);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_LEFT, R.id.videoitemui_thumb);
		params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.videoitemui_thumb);
		infoLayout.setLayoutParams(params);
		addView(infoLayout);

		View recommendIcon = new View(context);
		recommendIcon.setId(R.id.videoitemui_recommend);
		// The icon's side equals the scaled info text size, so it matches the height of the point
		// text beside it.
		int recommendSize = (int) (BASE_INFO_TEXTSIZE * uiScale);
		params = new LayoutParams(recommendSize, recommendSize);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		recommendIcon.setLayoutParams(params);
		recommendIcon
				.setBackgroundResource(R.drawable.park_today_recommend_white);
		infoLayout.addView(recommendIcon);

		pointView = new TextView(context);
		pointView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				BASE_INFO_TEXTSIZE * uiScale);
		pointView.setTextColor(COLOR_INFO_TEXTCOLOR);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.videoitemui_recommend);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		pointView.setLayoutParams(params);
		infoLayout.addView(pointView);

		// The play icon is added after the strip, so it is drawn on top of the strip at the
		// bottom-right corner, inset by BASE_PLAYICON_MARGIN * uiScale.
		View icon = new View(context);
		icon.setBackgroundResource(R.drawable.park_audio_series_playicon);
		int iconSize = (int) (BASE_PLAYICON_SIZE * uiScale);
		params = new LayoutParams(iconSize, iconSize);
		params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.videoitemui_thumb);
		params.bottomMargin = params.rightMargin = (int) (BASE_PLAYICON_MARGIN
				* uiScale);
		icon.setLayoutParams(params);
		addView(icon);

		// The name is kept as wide as the thumbnail and is cut to two lines, ending with an
		// ellipsis.
		nameView = new TextView(context);
		nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, uiScale
				* BASE_NAME_TEXTSIZE);
		nameView.setGravity(Gravity.CENTER);
		padding = (int) (BASE_NAME_PADDINGV * uiScale);
		nameView.setPadding(0, padding, 0, padding);
		nameView.setMaxLines(2);
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.videoitemui_thumb);
		params.addRule(RelativeLayout.ALIGN_LEFT, R.id.videoitemui_thumb);
		params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
		nameView.setLayoutParams(params);
		addView(nameView);

		// The strip and the play icon are held only in local variables, so in select-capable tiles
		// they stay hidden for good.
		if (selectInterface != null) {
			infoLayout.setVisibility(View.GONE);
			icon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// With a selectInterface, each click asks isSelectMode; in select mode the marker takes
		// the new state that changeSelected returns for the orid, and otherwise the album's
		// activity is started.
		if (album != null) {
			boolean isSelectMode = false;
			if (selectInterface != null) {
				isSelectMode = selectInterface.isSelectMode();
			}

			if (isSelectMode) {
				if (selectInterface != null) {
					selectorView.setSelected(selectInterface
							.changeSelected(album.getOrid()));
				}
			} else {
				XbResourceType.startResourceActivity(context, album);
			}
		}
	}

	@Override
	public int getResType() {
		// Without an album, it reports the series type derived from XBRESTYPE_TINGTING.
		return album != null ? album.getResType() : XbResourceType
				.getSeriesType(XbResourceType.XBRESTYPE_TINGTING);
	}

	@Override
	public void setData(XbResource res, int blockResType, boolean needTopPadding) {
		// A null res, or one that is not an AudioAlbum (the cast exception is caught), leaves
		// album null, and the tile is hidden.
		try {
			album = (AudioAlbum) res;
		} catch (Exception ex) {
			ex.printStackTrace();
			album = null;
		}
		if (album == null) {
			this.setVisibility(View.GONE);
		} else {
			// The stored mark is looked up by orid and type. Any exception, including one from a
			// missing Manager or DatabaseHelper, is swallowed, and the album keeps its current
			// mark.
			try {
				Manager manager = Manager.getInstance();
				DatabaseHelper databaseHelper = manager == null ? null
						: manager.getDatabaseHelper();
				album.setMark(databaseHelper.getAudioAlbumMark(album.getOrid(),
						album.getResType()));
			} catch (Exception e) {
			}

			this.setVisibility(View.VISIBLE);

			// The top spacer is set both ways on each call, so an earlier call leaves no padding
			// behind.
			if (needTopPadding) {
				topPaddingView.setVisibility(View.VISIBLE);
			} else {
				topPaddingView.setVisibility(View.GONE);
			}

			ImageHelper.setImageWithCache(album.getThumbUrl(false), thumbView,
					-1, false, true, 0);
			pointView.setText(album.getPointStr());
			nameView.setText(album.getName());

			// Select-capable tiles never show the download tag, because it stays GONE from
			// setupView.
			if (selectInterface == null) {
				downTag.setVisibility(album.isDownload() ? View.VISIBLE
						: View.GONE);
			}

			// The marker's visibility and its selected state are reread on every call from
			// selectInterface, keyed by orid.
			if (selectInterface != null && selectInterface.isSelectMode()) {
				selectorView.setVisibility(View.VISIBLE);
				selectorView.setSelected(selectInterface.isSelected(album
						.getOrid()));
			} else {
				selectorView.setVisibility(View.GONE);
			}
		}
	}
}
