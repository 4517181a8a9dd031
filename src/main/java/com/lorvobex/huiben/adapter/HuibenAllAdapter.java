/*
 * Builds the item views for picture-book resources in catalogue lists. createHuibenUI picks the
 * view from the resource type and the needPaddingH flag: HuibenItemUI for a book shown in its own
 * row, or a BlockItemUI tile for a book inside a block. HuibenItemUI lays out its thumbnail, play
 * mark, name, brief and divider in code, with every size multiplied by uiScale. setData fills the
 * row, and a tap opens the book.
 */
package com.lorvobex.huiben.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.R;
import com.lorvobex.park.adapter.BaseAllAdapter;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.common.ui.IXbResUI;
import com.lorvobex.park.common.ui.LoadingMoreUI;
import com.lorvobex.park.common.ui.XbResBlockUIData;
import com.lorvobex.ui.item.BlockItemUI;

/**
 * The picture-book catalogue ("全部" tab): one book per list row. Books inside row blocks are shown
 * as tiles.
 */
public class HuibenAllAdapter extends BaseAllAdapter {

	/** Thumbnail size of the tiles in row blocks (base units). */
	private static final int BASE_TILE_SIZE = 224;

	public HuibenAllAdapter(Activity aAct, LoadingMoreUI.Callback aloadingMoreCallback) {
		super(aAct, aloadingMoreCallback);
	}

	@Override
	public IXbResUI getXbResUI(int aReserveID, boolean needPaddingH) {
		// The base adapter passes a resource type as aReserveID. act and uiScale are inherited
		// fields, and the choice of view is left to the shared static factory.
		return createHuibenUI(act, uiScale, aReserveID, needPaddingH);
	}

	/**
	 * The item view for a picture book: a list row when the book fills a row by itself, a tile
	 * inside a row block; null for other types and for picture-book series.
	 */
	static IXbResUI createHuibenUI(Activity act, float uiScale, int resType, boolean needPaddingH) {
		// Views are only made for the plain picture-book type. Series and every other type get
		// null.
		if (XbResourceType.getBaseType(resType) != XbResourceType.XBRESTYPE_HUIBEN || XbResourceType.isSeriesType(resType)) {
			return null;
		}
		// When needPaddingH is true the book gets a full-width row; when it is false it gets a
		// tile.
		if (needPaddingH) {
			return new HuibenItemUI(act, uiScale);
		}
		// The tile block only carries the thumbnail size: a square of 224 by 224 base units.
		XbResourceBlock tileBlock = new XbResourceBlock();
		tileBlock.imgWidth = BASE_TILE_SIZE;
		tileBlock.imgHeight = BASE_TILE_SIZE;
		return new BlockItemUI(act, uiScale, false, true, tileBlock);
	}

	/**
	 * List row of one picture book: thumbnail with a play mark, name and brief. A tap opens the
	 * book for reading.
	 */
	public static class HuibenItemUI extends RelativeLayout implements IXbResUI, View.OnClickListener {

		/**
		 * All sizes here are base units that the constructor multiplies by uiScale. For example, a
		 * uiScale of 1.5 gives a row height of 270 pixels.
		 */
		private static final int BASE_HEIGHT = 180;
		private static final int BASE_THUMB_WIDTH = 200;
		private static final int BASE_THUMB_HEIGHT = 150;
		private static final int BASE_PLAY_SIZE = 50;
		private static final float BASE_NAME_TEXTSIZE = 33.6f;
		private static final float BASE_BRIEF_TEXTSIZE = 26f;
		private static final int COLOR_NAME = 0xff333333;
		private static final int COLOR_BRIEF = 0xff999999;
		private static final int COLOR_LINE = 0xffcccccc;

		private Activity act;
		private XbResource huiben;
		private ImageView thumbView;
		private TextView nameView;
		private TextView briefView;

		public HuibenItemUI(Activity act, float uiScale) {
			// Views are built with the application context, but the activity is kept so that
			// onClick can start the reader.
			super(act.getApplicationContext());
			this.act = act;
			Context context = act.getApplicationContext();
			setOnClickListener(this);
			int height = (int) (BASE_HEIGHT * uiScale);
			int margin = (int) (XbResBlockUIData.BASE_MARGINH * uiScale);

			RelativeLayout content = new RelativeLayout(context);
			// The content has a fixed height so that the divider can be placed at the bottom of
			// the row.
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, height));

			thumbView = new ImageView(context);
			thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			thumbView.setBackgroundColor(0xffeeeeee);
			// RelativeLayout needs this id so that the play mark and the info column can be placed
			// relative to the thumbnail.
			thumbView.setId(R.id.videoitemui_thumb);
			LayoutParams params = new LayoutParams((int) (BASE_THUMB_WIDTH * uiScale), (int) (BASE_THUMB_HEIGHT * uiScale));
			params.addRule(CENTER_VERTICAL);
			params.leftMargin = margin;
			content.addView(thumbView, params);

			View play = new View(context);
			play.setBackgroundResource(R.drawable.park_today_audio_play);
			int playSize = (int) (BASE_PLAY_SIZE * uiScale);
			params = new LayoutParams(playSize, playSize);
			params.addRule(ALIGN_RIGHT, R.id.videoitemui_thumb);
			params.addRule(ALIGN_BOTTOM, R.id.videoitemui_thumb);
			// Insets the play mark 8 base units from the thumbnail's bottom-right corner.
			params.rightMargin = params.bottomMargin = (int) (8 * uiScale);
			content.addView(play, params);

			LinearLayout info = new LinearLayout(context);
			info.setOrientation(LinearLayout.VERTICAL);
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_VERTICAL);
			params.addRule(RIGHT_OF, R.id.videoitemui_thumb);
			params.leftMargin = margin;
			params.rightMargin = margin;
			content.addView(info, params);

			nameView = new TextView(context);
			nameView.setTextColor(COLOR_NAME);
			// The size is already scaled to pixels, so it is set in pixels rather than sp.
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
			nameView.setSingleLine();
			nameView.setEllipsize(TextUtils.TruncateAt.END);
			info.addView(nameView);

			briefView = new TextView(context);
			briefView.setTextColor(COLOR_BRIEF);
			briefView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_BRIEF_TEXTSIZE * uiScale);
			briefView.setMaxLines(2);
			briefView.setEllipsize(TextUtils.TruncateAt.END);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = (int) (10 * uiScale);
			info.addView(briefView, lp);

			View line = new View(context);
			line.setBackgroundColor(COLOR_LINE);
			params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			// The divider is pushed down by a top margin to the last pixel of the content. With a
			// height of 270 it sits at 269.
			params.topMargin = height - 1;
			addView(line, params);
		}

		@Override
		public int getResType() {
			// Before any data is set, the row reports the base picture-book type.
			return huiben != null ? huiben.getResType() : XbResourceType.XBRESTYPE_HUIBEN;
		}

		@Override
		public void setData(XbResource xbResource, int indexInBlock, boolean hasMore) {
			huiben = xbResource;
			// A null resource hides the row instead of showing stale text.
			if (huiben == null) {
				setVisibility(GONE);
				return;
			}
			setVisibility(VISIBLE);
			nameView.setText(huiben.getName());
			String brief = huiben.getBrief();
			// An empty or null brief falls back to the summary, and a null summary shows as empty
			// text.
			if (brief == null || "".equals(brief)) {
				brief = huiben.getSummary();
			}
			briefView.setText(brief == null ? "" : brief);
			// Clears the old image first so that a reused row does not show the previous book
			// while the new thumbnail loads.
			thumbView.setImageDrawable(null);
			ImageHelper.setImageWithCache(huiben.getThumbUrl(false), thumbView, -1, false, true, 0);
		}

		@Override
		public void onClick(View v) {
			// A tap before setData, or after it was given null, does nothing.
			if (huiben != null) {
				XbResourceType.startResourceActivity(act, huiben);
			}
		}
	}
}
